package gedi;

import android.os.RemoteException;

/** The contact chip card and SAM reader: detect, open/close, reset (ATR) and APDU. */
public interface PinService {
    int readPinInfo(int cardType, byte[] atr, int[] atrLength) throws RemoteException;

    int execPinCommand(int cardMode, int operation) throws RemoteException;

    int execPinCipher(int cardMode, byte[] apdu, int apduLength, byte[] response, int[] responseLength) throws RemoteException;

    int getPinState() throws RemoteException;
}

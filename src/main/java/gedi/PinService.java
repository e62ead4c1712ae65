package gedi;

import android.os.RemoteException;

/** The contact chip card and SAM reader: detect, open/close, reset (ATR) and APDU. */
public interface PinService {
    /**
     * This fills atr with the ATR bytes and puts their count in atrLength[0].
     */
    int resetCard(int cardType, byte[] atr, int[] atrLength) throws RemoteException;

    int openCloseCardReader(int cardMode, int operation) throws RemoteException;

    /**
     * Only the first apduLength bytes of apdu are sent.
     */
    int sendApdu(int cardMode, byte[] apdu, int apduLength, byte[] response, int[] responseLength) throws RemoteException;

    int detectCard() throws RemoteException;
}

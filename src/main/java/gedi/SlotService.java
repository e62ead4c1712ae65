package gedi;

import android.os.RemoteException;

/**
 * The chip-card slots: the user slot and the SAM slots, addressed by CardOperation modes.
 */
public interface SlotService {

    int getStatus() throws RemoteException;

    boolean isPresent(int slot) throws RemoteException;

    int control(int mode, int command) throws RemoteException;

    /**
     * The answer-to-reset is copied into atr and its length is put in atrLen[0].
     */
    int powerOn(int mode, byte[] atr, int[] atrLen) throws RemoteException;

    /**
     * The card's answer goes to out, and its length is reported through outLen[0].
     */
    int exchange(int mode, byte[] apdu, int apduLen, byte[] out, int[] outLen) throws RemoteException;
}

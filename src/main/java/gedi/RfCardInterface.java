package gedi;

import android.os.RemoteException;

/**
 * Length values are passed as one-element int arrays so the callee can report how many bytes it
 * wrote back.
 */
public interface RfCardInterface {
    int cardCommand(byte cardStat, int command, int mode, byte[] data, int[] dataLength, String extra) throws RemoteException;

    int getCardStatus(byte[] status, int[] statusLength) throws RemoteException;

    int getSerialInfo(byte[] serial, int[] serialLength) throws RemoteException;

    int cardRead(byte[] command, int commandLength, byte[] response, int[] responseLength) throws RemoteException;

    /**
     * Unlike the other calls, outputLength here is a plain int, so no length can be returned
     * through it.
     */
    int authenticateM1Key(int slot, byte[] input, int offset, int length, byte[] output, int outputLength) throws RemoteException;

    int readM1BlockData(int mode, byte[] response, int[] responseLength) throws RemoteException;

    int writeM1BlockData(int slot, int length, byte[] data) throws RemoteException;

    int m1ValueOperation(int slot, int mode, int option, int value) throws RemoteException;

    int ultralightValueOperation(int slot, int mode, int option, int value) throws RemoteException;

    int readNfcTagBlock(int command, byte[] response, int[] responseLength) throws RemoteException;

    int writeNfcTagBlock(int mode, byte[] data) throws RemoteException;

    int getM0SignData(int block, byte[] data, int[] length) throws RemoteException;

    int sendClApdu(int slot, byte[] command, int commandLength, byte[] response, int[] responseLength) throws RemoteException;

    /**
     * Returns the card type as an enum rather than a status code.
     */
    MifareType getMifareType() throws RemoteException;
}

package gedi;

import android.os.RemoteException;

/**
 * Length values are passed as one-element int arrays so the callee can report how many bytes it
 * wrote back.
 */
public interface RfCardInterface {
    int cardCommand(byte cardStat, int command, int mode, byte[] data, int[] dataLength, String extra) throws RemoteException;

    int cardStatus(byte[] status, int[] statusLength) throws RemoteException;

    int getSerialInfo(byte[] serial, int[] serialLength) throws RemoteException;

    int cardRead(byte[] command, int commandLength, byte[] response, int[] responseLength) throws RemoteException;

    /**
     * Unlike the other calls, outputLength here is a plain int, so no length can be returned
     * through it.
     */
    int transferBlock(int slot, byte[] input, int offset, int length, byte[] output, int outputLength) throws RemoteException;

    int cardRequest(int mode, byte[] response, int[] responseLength) throws RemoteException;

    int cardSend(int slot, int length, byte[] data) throws RemoteException;

    int cardReset(int slot, int mode, int option, int value) throws RemoteException;

    int cardSetMode(int slot, int mode, int option, int value) throws RemoteException;

    int cardControl(int command, byte[] response, int[] responseLength) throws RemoteException;

    int cardInit(int mode, byte[] data) throws RemoteException;

    int cardWrite(int block, byte[] data, int[] length) throws RemoteException;

    int cardTransfer(int slot, byte[] command, int commandLength, byte[] response, int[] responseLength) throws RemoteException;

    /**
     * Returns the card type as an enum rather than a status code.
     */
    MifareType getMifareType() throws RemoteException;
}

/*
 * Declares the contactless card calls of a remote service: reading cards, serial numbers and card
 * info, authenticating with keys, reading and writing blocks, value operations, NFC tag blocks and
 * raw APDU exchange. Every method may throw RemoteException. All but the last return an int, and
 * many fill caller-supplied byte arrays paired with an int array for the length.
 */
package gedi;

import android.os.RemoteException;

public interface RfCardInterface {
    int readCard(byte cardType, int cardMode, int timeout, byte[] data, int[] dataLength, String packageName) throws RemoteException;

    int getCardSerialNumber(byte[] serial, int[] serialLength) throws RemoteException;

    int readContactlessInfo(byte[] info, int[] infoLength) throws RemoteException;

    int authenticateM0Key(byte[] key, int keyLength, byte[] pack, int[] packLength) throws RemoteException;

    /**
     * Unlike the other calls, serialLength here is a plain int, so no length can be returned
     * through it.
     */
    int authenticateM1Key(int keyMode, byte[] key, int keyLength, int blockIndex, byte[] serial, int serialLength) throws RemoteException;

    int readM1BlockData(int block, byte[] data, int[] dataLength) throws RemoteException;

    int writeM1BlockData(int block, int length, byte[] data) throws RemoteException;

    int m1ValueOperation(int mode, int block, int value, int cacheBlock) throws RemoteException;

    int ultralightValueOperation(int mode, int block, int value, int cacheBlock) throws RemoteException;

    int readNfcTagBlock(int block, byte[] data, int[] dataLength) throws RemoteException;

    int writeNfcTagBlock(int block, byte[] data) throws RemoteException;

    int getM0SignData(int mode, byte[] signature, int[] signatureLength) throws RemoteException;

    int sendClApdu(int cardMode, byte[] apdu, int apduLength, byte[] response, int[] responseLength) throws RemoteException;

    /**
     * This call returns a MifareType object directly instead of an int status.
     */
    MifareType getMifareType() throws RemoteException;
}

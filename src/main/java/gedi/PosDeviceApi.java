/*
 * Declares twelve operations that exchange raw byte buffers with a device and return an int status
 * code. Output lengths come back through the first element of an int array, as with uidLen in
 * getUid, while input lengths are passed as plain ints. RemoteException is the only checked
 * exception that any method declares.
 */
package gedi;

import android.os.RemoteException;

public interface PosDeviceApi {

    int pollCard(byte type, int mode, int timeout, byte[] out, int[] outLen, String caller) throws RemoteException;

    int getUid(byte[] uid, int[] uidLen) throws RemoteException;

    int getCardInfo(byte[] info, int[] infoLen) throws RemoteException;

    int exchangeData(byte[] dataIn, int dataInLen, byte[] dataOut, int[] dataOutLen) throws RemoteException;

    int authenticate(int keyType, byte[] key, int keyLen, int block, byte[] uid, int uidLen) throws RemoteException;

    int readInfo(int index, byte[] data, int[] dataLen) throws RemoteException;

    int writeInfo(int index, int length, byte[] info) throws RemoteException;

    int valueOperation(int operation, int block, int value, int destBlock) throws RemoteException;

    int queryInfo(int index, byte[] data, int[] dataLen) throws RemoteException;

    int sendCommand(int index, byte[] info) throws RemoteException;

    int sendApdu(int mode, byte[] apdu, int apduLen, byte[] out, int[] outLen) throws RemoteException;

    int fetchInfo(int index, byte[] out, int[] outLen) throws RemoteException;
}

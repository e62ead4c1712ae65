package gedi;

import android.app.Activity;
import android.os.RemoteException;
import android.widget.Button;

/**
 * Key storage and cipher operations on the secure element. GediClient treats a result of 0 as
 * success and any other int as an error code.
 */
public interface SecurityService {

    int getKeyCount() throws RemoteException;

    int setKeyIndex(String name, int index) throws RemoteException;

    int listKeys(int type, String[] names) throws RemoteException;

    int getKeyData(String tag, int index, int mode, byte[] data, int[] dataLength) throws RemoteException;

    /**
     * The ksn array receives the bytes and ksnLength[0] receives their count. GediClient passes a
     * 16-byte buffer here.
     */
    int getKsn(String index, byte[] ksn, int[] ksnLength) throws RemoteException;

    /**
     * GediClient maps a result of 165 to an invalid-key error and any other nonzero result to a
     * general key error.
     */
    int updateKeyWithAlgorithm(int masterKey, int sessionKey, int algorithm, byte[] sourceKey, byte[] destinationKey, boolean blocking, int preset, byte[] aad, String callback, int ptid, int cryptoMode, byte[] ksn) throws RemoteException;

    int verifyKeyName(String name) throws RemoteException;

    int dataEnDecryptForIpek(int algorithm, int operation, String sourceKey, int destinationKey, int databyte, byte[] datain, int keyNum, byte[] indata, int outlen, byte[] pddMode, int[] encryptMode) throws RemoteException;

    int dataEnDecryptEx(int algorithmFlag, int operationmode, String pkPath, int encryptmode, int vectorlen, byte[] vectordata, int datalen, byte[] datain, int pddmode, byte[] random, byte[] abSK, int[] sourceKey) throws RemoteException;

    int dataDecrypt(int source, String sourcePath, int destination, int input, int output, int mode, byte[] data, int dataLength, byte[] result, ICallbackListener2 callback) throws RemoteException;

    /**
     * The buttons are handed to the service, which uses them as the on-screen keypad for the given
     * activity.
     */
    int showKeypad( byte[] uid, Button passwd, Button atr, Button card, Button param, Button program, Button key, Button enter, Button ret, Button keyA, Button input, Button keyB, Button output, Button access, Activity activity) throws RemoteException;

    int dataEncrypt(int sourceType, String sourcePath, int destType, int algorithmFlag, int padMode, int operationmode, byte[] pkPath, int sourceSize, byte[] destPath, ICallbackListener2 callback) throws RemoteException;

}

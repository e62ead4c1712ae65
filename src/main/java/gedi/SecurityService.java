/*
 * Declares the key-management and PIN operations that GediClient forwards to, one method per call.
 * Each method returns an int status. GediClient treats 0 as success and, for the key update and
 * encryption calls, turns other values into exceptions. Output buffers and length holders come
 * from the caller to be filled, as getKsn shows with its buffer and one-element length array. The
 * interface holds no state; whatever object the service locator returns supplies the behaviour.
 */
package gedi;

import android.app.Activity;
import android.os.RemoteException;
import android.widget.Button;

public interface SecurityService {

    int erasePed() throws RemoteException;

    int checkKeyExists(String keyName, int keyType) throws RemoteException;

    int listKeys(int keyType, String[] names) throws RemoteException;

    int getKeyKcv(String keyName, int keyType, int algorithm, byte[] kcv, int[] kcvLength) throws RemoteException;

    int getKsn(String index, byte[] ksn, int[] ksnLength) throws RemoteException;

    int updateKeyWithAlgorithm(int keyType, int algorithm, int protection, byte[] varData, byte[] key, boolean check, int sn, byte[] snData, String keyName, int keyLen, int ksnLength, byte[] ksn) throws RemoteException;

    int increaseKsn(String keyName) throws RemoteException;

    int dataEnDecryptForIpek(int dataType, int mode, String keyName, int blockMode, int ivLength, byte[] iv, int dataLength, byte[] data, int padMode, byte[] out, int[] outLength) throws RemoteException;

    int dataEnDecryptEx(int algorithmFlag, int mode, String keyName, int blockMode, int ivLength, byte[] iv, int dataLength, byte[] data, int padMode, byte[] sessionKey, byte[] out, int[] outLength) throws RemoteException;

    int startPinInput(int timeout, String keyName, int mode, int minLength, int maxLength, int blockFormat, byte[] pinData, int panLength, byte[] pan, ICallbackListener2 callback) throws RemoteException;

    /**
     * The only method here that takes platform UI objects: thirteen buttons and the hosting
     * Activity, alongside a public key.
     */
    int showKeypad( byte[] publicKey, Button btnB1, Button btnB2, Button btnB3, Button btnB4, Button btnB5, Button btnB6, Button btnB7, Button btnB8, Button btnB9, Button btnB0, Button btnCancel, Button btnConfirm, Button btnClean, Activity activity) throws RemoteException;

    int startPinInputForIpek(int timeout, String keyName, int mode, int minLength, int maxLength, int blockFormat, byte[] pinData, int panLength, byte[] pan, ICallbackListener2 callback) throws RemoteException;

}

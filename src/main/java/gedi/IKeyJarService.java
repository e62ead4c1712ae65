/*
 * Binder interface of the key store. It covers key loading, erasing, existence checks, DUKPT KSN
 * reading and incrementing, KCVs and listing key names by category. Calls return int status codes,
 * and the read calls fill caller-supplied arrays. The Stub resolves only local objects.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The terminal's key store, handed out by the key manager pool under code -1. */
public interface IKeyJarService extends IInterface {
    int getLogState(int which) throws RemoteException;
    void registerPackage(String packageName) throws RemoteException;
    int updateKeyWithAlgorithm(int keyType, int algorithm, int protectKeyType, byte[] certData, byte[] key, boolean check, int checkLen, byte[] checkValue, String packageName, int pinKeyIdx) throws RemoteException;
    int erasePED() throws RemoteException;
    int checkKeyExist(String packageName, int keyCategory) throws RemoteException;
    int injectIksn(String packageName, int keyIndex, byte[] ksn) throws RemoteException;
    /**
     * The KSN is written into ksn, with its length in len[0]; increaseKsn is a separate call.
     */
    int getKsn(String packageName, byte[] ksn, int[] len) throws RemoteException;
    int increaseKsn(String packageName) throws RemoteException;
    int getKeyKcv(String packageName, int keyType, int keyIndex, byte[] kcv, int[] len) throws RemoteException;
    /**
     * Fills names with the key names of that category; the int result is a status.
     */
    int queryKeys(int keyCategory, String[] names) throws RemoteException;

    abstract class Stub extends Binder implements IKeyJarService {
        static final String DESCRIPTOR = "gedi.IKeyJarService";

        static IKeyJarService asInterface(IBinder binder) {
            IInterface iin = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IKeyJarService ? (IKeyJarService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

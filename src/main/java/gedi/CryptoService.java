package gedi;

import android.os.RemoteException;

/**
 * Installs and removes what the terminal runs: apps, system updates, certificates and the
 * debug key, the default launcher, and the names of the installed certificates.
 */
public interface CryptoService {

    /**
     * In CryptoServiceProvider the three name calls return a single space, never null, when no
     * certificate is held.
     */
    String getFactoryCertName() throws RemoteException;

    String getEnhancedCertName() throws RemoteException;

    String getCustomerCertName() throws RemoteException;

    /**
     * The four install calls hand over only a path, and each returns the int result of the system
     * manager's install unchanged.
     */
    int installPackage(String path) throws RemoteException;

    int updateSystem(String path) throws RemoteException;

    int installCertificate(String path) throws RemoteException;

    int installAdbKey(String path) throws RemoteException;

    boolean uninstallPackage(String packageName) throws RemoteException;

    boolean setDefaultLauncher(String packageName, String activity) throws RemoteException;
}

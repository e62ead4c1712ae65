package gedi;

import android.os.RemoteException;

import java.security.cert.X509Certificate;

/**
 * The terminal's package manager and key certificates. Each call may throw RemoteException,
 * so implementations are expected to sit behind a remote service. The int results are codes whose
 * meaning is defined by the implementation.
 */
public interface CertificateManager {

	int install(String apkPath) throws RemoteException;

	boolean update(String otaPath) throws RemoteException;

	int uninstall(String packageName) throws RemoteException;

	boolean setDefaultLauncher(String packageName, String activityName) throws RemoteException;

	int setEnhancedKey(String path) throws RemoteException;

	int setCustomerKey(String path) throws RemoteException;

	int setFactoryKey(String path) throws RemoteException;

	X509Certificate getFactoryKey() throws RemoteException;

	X509Certificate getEnhancedKey() throws RemoteException;

	X509Certificate getCustomerKey() throws RemoteException;

	AccessLevel getAccessLevel(String packageName) throws RemoteException;

}

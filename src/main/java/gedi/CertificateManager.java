package gedi;

import android.os.RemoteException;

import java.security.cert.X509Certificate;

/**
 * Certificate operations addressed by a certificate string. Each call may throw RemoteException,
 * so implementations are expected to sit behind a remote service. The int results are codes whose
 * meaning is defined by the implementation.
 */
public interface CertificateManager {

	int storeCertificate(String certificate) throws RemoteException;

	boolean hasCertificate(String certificate) throws RemoteException;

	int removeCertificate(String certificate) throws RemoteException;

	boolean verifySignature(String certificate, String data) throws RemoteException;

	int getCertificateStatus(String certificate) throws RemoteException;

	int getCertificateVersion(String certificate) throws RemoteException;

	int getCertificateSize(String certificate) throws RemoteException;

	X509Certificate getRootCertificate() throws RemoteException;

	X509Certificate getDeviceCertificate() throws RemoteException;

	X509Certificate getIssuerCertificate() throws RemoteException;

	AccessLevel getKeyEntry(String keyAlias) throws RemoteException;

}

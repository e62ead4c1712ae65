/*
 * Answers the CryptoService calls by handing them to SystemManagerImpl. Every install-type call
 * passes its path to the same install method, and uninstall and launcher calls map onto the system
 * manager's own. The three certificate-name calls fetch a PEM key for their level and reduce it to
 * the subject's common name.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Hands installs to the system service's application manager (through SystemManagerImpl) and
 * reads the certificate names from the keys the system manager holds.
 */
public class CryptoServiceProvider implements CryptoService {
    private static CryptoServiceProvider instance;
    private Context appContext;

    private CryptoServiceProvider(Context context) {
        // Keeps the application context, so the shared instance does not hold the context of
        // whichever component first asked for it.
        appContext = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the single instance; contexts passed later are ignored.
     */
    protected static CryptoServiceProvider getInstance(Context context) {
        synchronized (CryptoServiceProvider.class) {
            if (instance == null) {
                instance = new CryptoServiceProvider(context);
            }
            return instance;
        }
    }

    private SystemManagerImpl system() {
        return SystemManagerImpl.getInstance(appContext);
    }

    /**
     * The subject's common name of the PEM certificate the system holds at that level, or a
     * single space when there is none.
     */
    private static String commonName(String pem) {
        if (pem == null || pem.trim().isEmpty()) {
            return " ";
        }
        try {
            // The PEM text is read as US-ASCII bytes and parsed as an X.509 certificate; a parse
            // failure goes to the catch and yields the single space.
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
            for (String part : certificate.getSubjectX500Principal().getName().split(",")) {
                if (part.startsWith("CN=")) {
                    // Drops the three characters of "CN=", so a first such part "CN=Terminal"
                    // gives "Terminal"; with no CN part the method returns a space.
                    return part.substring(3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return " ";
    }

    @Override
    public String getFactoryCertName() throws RemoteException {
        return commonName(system().getKey(SystemManagerImpl.FACTORY));
    }

    @Override
    public String getEnhancedCertName() throws RemoteException {
        return commonName(system().getKey(SystemManagerImpl.ENHANCED));
    }

    @Override
    public String getCustomerCertName() throws RemoteException {
        return commonName(system().getKey(SystemManagerImpl.CUSTOMER));
    }

    @Override
    public int installPackage(String path) throws RemoteException {
        // Package, system update, certificate and debug-key installs all use the same install
        // call, and its result code is returned unchanged.
        return system().install(path);
    }

    @Override
    public int updateSystem(String path) throws RemoteException {
        return system().install(path);
    }

    @Override
    public int installCertificate(String path) throws RemoteException {
        return system().install(path);
    }

    @Override
    public int installAdbKey(String path) throws RemoteException {
        return system().install(path);
    }

    @Override
    public boolean uninstallPackage(String packageName) throws RemoteException {
        // The system manager reports success as 0, which becomes true here.
        return system().uninstall(packageName) == 0;
    }

    @Override
    public boolean setDefaultLauncher(String packageName, String activity) throws RemoteException {
        // The launcher is named as a component string: package and activity joined by a slash.
        return system().setLauncher(packageName + "/" + activity);
    }
}

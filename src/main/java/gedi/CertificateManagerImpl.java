/*
 * Each method calls checkAccess with a feature name and the customer level before doing anything
 * else. It then forwards to pmService and returns the service's result. The certificate getters
 * decode the DER bytes the service returns into an X509Certificate. getInstance keeps one shared
 * instance, built with the first service passed in.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The terminal's package and key-certificate manager, over the device's PM service: silent
 * install, system update, uninstall, default launcher, the factory/enhanced/customer certificates
 * and the access level of an app's signature.
 */
public class CertificateManagerImpl extends DalModule implements CertificateManager {
    private static CertificateManagerImpl instance;

    private CertificateManagerImpl(AidlDeviceService service) {
        super(service);
    }

    /**
     * Synchronized so that two first calls cannot both build an instance. Later calls ignore their
     * service argument but still overwrite the static appContext.
     */
    public static synchronized CertificateManagerImpl getInstance(Context context, AidlDeviceService service) {
        appContext = context;
        if (instance == null) {
            instance = new CertificateManagerImpl(service);
        }
        return instance;
    }

    /**
     * Shared by the three getters. Null bytes from the service give null. Bytes that fail to parse
     * come out as a RemoteException carrying the parse error's text, because these methods declare
     * only RemoteException.
     */
    private X509Certificate certificate(String feature, AccessLevel level) throws RemoteException {
        checkAccess(feature, "customer");
        byte[] der = pmService.getCertificate(level.getLevel());
        if (der == null) {
            return null;
        }
        try {
            // The cast holds because an X.509 CertificateFactory yields X509Certificate objects.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (CertificateException e) {
            throw new RemoteException(e.toString());
        }
    }

    @Override
    public int install(String apkPath) throws RemoteException {
        checkAccess("silentInstallKeepUserdata", "customer");
        return pmService.install(apkPath);
    }

    @Override
    public boolean update(String otaPath) throws RemoteException {
        checkAccess("systemUpdate", "customer");
        return pmService.update(otaPath);
    }

    @Override
    public int uninstall(String packageName) throws RemoteException {
        checkAccess("silentUninstall", "customer");
        return pmService.uninstall(packageName);
    }

    @Override
    public boolean setDefaultLauncher(String packageName, String activityName) throws RemoteException {
        checkAccess("setDefaultLauncher", "customer");
        return pmService.setDefaultLauncher(packageName, activityName);
    }

    /**
     * The three key setters differ only in the level they pass, and the path goes to the service
     * unchanged.
     */
    @Override
    public int setEnhancedKey(String path) throws RemoteException {
        checkAccess("setEnhancedKey", "customer");
        return pmService.installCertificate(AccessLevel.ENHANCED.getLevel(), path);
    }

    @Override
    public int setCustomerKey(String path) throws RemoteException {
        checkAccess("setCustomerKey", "customer");
        return pmService.installCertificate(AccessLevel.CUSTOMER.getLevel(), path);
    }

    @Override
    public int setFactoryKey(String path) throws RemoteException {
        checkAccess("setFactoryKey", "customer");
        return pmService.installCertificate(AccessLevel.FACTORY.getLevel(), path);
    }

    @Override
    public X509Certificate getFactoryKey() throws RemoteException {
        return certificate("getFactoryKey", AccessLevel.FACTORY);
    }

    @Override
    public X509Certificate getEnhancedKey() throws RemoteException {
        return certificate("getEnhancedKey", AccessLevel.ENHANCED);
    }

    @Override
    public X509Certificate getCustomerKey() throws RemoteException {
        return certificate("getCustomerKey", AccessLevel.CUSTOMER);
    }

    @Override
    public AccessLevel getAccessLevel(String packageName) throws RemoteException {
        checkAccess("getAppSignature", "customer");
        // The service's number is compared with every AccessLevel, and a number with no match
        // gives UNKNOWN rather than an error.
        int level = pmService.getAccessLevel(packageName);
        for (AccessLevel accessLevel : AccessLevel.values()) {
            if (accessLevel.getLevel() == level) {
                return accessLevel;
            }
        }
        return AccessLevel.UNKNOWN;
    }
}

package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The terminal's package manager, handed out by AidlDeviceService.getPM(). The DAL classes ask it
 * whether a package holds a role such as "customer" or "factory"; it also installs packages and
 * the terminal's key certificates.
 */
public interface PmService extends IInterface {
    /**
     * The permission is a role name such as "customer" or "factory". The result is true when the
     * package holds that role.
     */
    boolean checkPermission(String packageName, String permission) throws RemoteException;

    /**
     * install and uninstall report through an int code, while update reports success as a boolean.
     */
    int install(String apkPath) throws RemoteException;

    /**
     * The argument is the path of the system update file.
     */
    boolean update(String otaPath) throws RemoteException;

    int uninstall(String packageName) throws RemoteException;

    boolean setDefaultLauncher(String packageName, String activityName) throws RemoteException;

    /** Installs the certificate file as the key of an AccessLevel level; 0 when done. */
    int installCertificate(int level, String path) throws RemoteException;

    /** The DER bytes of the certificate installed for an AccessLevel level, or null. */
    byte[] getCertificate(int level) throws RemoteException;

    /** The AccessLevel level of the certificate the package is signed with. */
    int getAccessLevel(String packageName) throws RemoteException;

    /** The service attaches itself under DESCRIPTOR, and asInterface returns it. */
    abstract class PmStub extends Binder implements PmService {
        static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.pm.AidlPM";

        public PmStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * This returns null for a null binder, or for one with no local PmService attached under
         * DESCRIPTOR.
         */
        public static PmService asInterface(IBinder binder) {
            IInterface iin = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof PmService ? (PmService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

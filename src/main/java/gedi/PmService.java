package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The terminal's package manager, handed out by AidlDeviceService.getPM(). The DAL classes ask it
 * whether a package holds a role such as "customer" or "factory"; it also installs packages and
 * the terminal's key certificates.
 */
public interface PmService extends IInterface {
    boolean checkPermission(String packageName, String permission) throws RemoteException;

    int install(String apkPath) throws RemoteException;

    boolean update(String otaPath) throws RemoteException;

    int uninstall(String packageName) throws RemoteException;

    boolean setDefaultLauncher(String packageName, String activityName) throws RemoteException;

    /** Installs the certificate file as the key of an AccessLevel level; 0 when done. */
    int installCertificate(int level, String path) throws RemoteException;

    /** The DER bytes of the certificate installed for an AccessLevel level, or null. */
    byte[] getCertificate(int level) throws RemoteException;

    /** The AccessLevel level of the certificate the package is signed with. */
    int getAccessLevel(String packageName) throws RemoteException;

    /**
     * A service in the same process is attached under DESCRIPTOR and asInterface returns it; a
     * binder from another process is called through a Proxy, one code per method in declaration
     * order.
     */
    abstract class PmStub extends Binder implements PmService {
        static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.pm.AidlPM";

        public PmStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PmService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof PmService ? (PmService) iin : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements PmService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends the token and the written arguments under the code; returns the reply with its
             * exception header read, for the caller to read and recycle.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel token() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private int readInt(Parcel reply) {
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            private boolean readBoolean(Parcel reply) {
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public boolean checkPermission(String packageName, String permission) throws RemoteException {
                Parcel data = token();
                data.writeString(packageName);
                data.writeString(permission);
                return readBoolean(call(1, data));
            }

            @Override
            public int install(String apkPath) throws RemoteException {
                Parcel data = token();
                data.writeString(apkPath);
                return readInt(call(2, data));
            }

            @Override
            public boolean update(String otaPath) throws RemoteException {
                Parcel data = token();
                data.writeString(otaPath);
                return readBoolean(call(3, data));
            }

            @Override
            public int uninstall(String packageName) throws RemoteException {
                Parcel data = token();
                data.writeString(packageName);
                return readInt(call(4, data));
            }

            @Override
            public boolean setDefaultLauncher(String packageName, String activityName) throws RemoteException {
                Parcel data = token();
                data.writeString(packageName);
                data.writeString(activityName);
                return readBoolean(call(5, data));
            }

            @Override
            public int installCertificate(int level, String path) throws RemoteException {
                Parcel data = token();
                data.writeInt(level);
                data.writeString(path);
                return readInt(call(6, data));
            }

            @Override
            public byte[] getCertificate(int level) throws RemoteException {
                Parcel data = token();
                data.writeInt(level);
                Parcel reply = call(7, data);
                byte[] result = reply.createByteArray();
                reply.recycle();
                return result;
            }

            @Override
            public int getAccessLevel(String packageName) throws RemoteException {
                Parcel data = token();
                data.writeString(packageName);
                return readInt(call(8, data));
            }
        }
    }
}

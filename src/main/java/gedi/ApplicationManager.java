/*
 * Defines a Binder interface for installing from a file path and uninstalling a package, each with
 * a callback. asInterface returns the same-process implementation when one is registered under the
 * interface descriptor, and otherwise wraps the binder in a Proxy. Each Proxy call writes the
 * token, the string argument and the callback's binder into a Parcel, then makes a blocking
 * transact. If transact reports failure and a default implementation exists, the call is repeated
 * on it; otherwise any exception in the reply is rethrown.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ApplicationManager extends IInterface {

    /**
     * The callback may be null; the proxy then sends a null binder in its place.
     */
    void install(String path, InstallCallback callback) throws RemoteException;

    void uninstall(String packageName, IUnInstallCallback callbackUnStall) throws RemoteException;

    public static abstract class Stub extends Binder implements ApplicationManager {

        public static ApplicationManager getDefault() {
            return ApplicationManager.Stub.Proxy.defaultImpl;
        }

        /**
         * Returns null for a null binder; otherwise the caller gets either the local
         * implementation or a Proxy and uses both the same way.
         */
        public static ApplicationManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface("com.ft.possystemapi.server.application.IApplicationManager");
                return (ApplicationManager)(iin != null && iin instanceof ApplicationManager?(ApplicationManager)iin:new ApplicationManager.Stub.Proxy(binder));
            }
        }


        private static class Proxy implements ApplicationManager {

            public IBinder remote;

            /**
             * May be null; install and uninstall check it before using it as a fallback.
             */
            public static ApplicationManager defaultImpl;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void install(String path, InstallCallback callback) throws RemoteException {
                android.os.Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token, then the string, then the binder must be written in the order the
                    // receiving side reads them; the token lets it reject a call meant for another
                    // interface.
                    _data.writeInterfaceToken("com.ft.possystemapi.server.application.IApplicationManager");
                    _data.writeString(path);
                    IBinder binder= null;
                    IInterface iface= null;
                    if (callback != null) {
                        iface = ((IInterface) callback);
                        binder = iface.asBinder();
                    }
                    _data.writeStrongBinder(binder);
                    // Flags 0 make this a blocking two-way call; the first argument selects which
                    // remote method runs and must match the server's numbering.
                    boolean _status = this.remote.transact(28, _data, _reply, 0);
                    if (!_status && ApplicationManager.Stub.getDefault() != null) {
                        Stub.getDefault().install(path, callback);
                    } else {
                        // Rethrows any exception the remote side wrote into the reply, so remote
                        // failures surface here as exceptions.
                        _reply.readException();
                    }
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }



            @Override
            public void uninstall(String packageName, IUnInstallCallback callbackUnStall) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.ft.possystemapi.server.application.IApplicationManager");
                    _data.writeString(packageName);
                    IBinder binder= null;
                    IInterface iface= null;
                    if (callbackUnStall != null) {
                        iface = ((IInterface) callbackUnStall);
                        binder = iface.asBinder();
                    }
                    _data.writeStrongBinder(binder);
                    boolean _status = this.remote.transact(32, _data, _reply, 0);
                    if (!_status && ApplicationManager.Stub.getDefault() != null) {
                        Stub.getDefault().uninstall(packageName, callbackUnStall);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }


    }
}

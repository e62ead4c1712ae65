/*
 * Defines the client side of a Binder interface whose calls each hand back an IBinder for one
 * device service, plus a listener registration call. Stub.asInterface turns a raw binder into a
 * ServiceManager, reusing a local object in the same process and otherwise wrapping it in a Proxy.
 * Every Proxy method writes the interface descriptor, sends a transaction with its own fixed code,
 * and reads either a remote exception or the returned binder. If the transaction is not handled
 * and a default implementation is set, the call is forwarded to that instead.
 * SdkKeyManager.setLeds uses getLedBinder this way.
 */
package gedi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceManager extends IInterface {

    /**
     * Each getter returns a binder, possibly null, that the caller must still wrap in that
     * service's own interface, as setLeds does with getLedBinder's result.
     */
    IBinder getIcReaderBinder() throws RemoteException;

    IBinder getRandomBinder() throws RemoteException;

    IBinder getDeviceInfoBinder() throws RemoteException;

    IBinder getSecureBinder() throws RemoteException;

    IBinder getKeyBinder() throws RemoteException;

    IBinder getLedBinder() throws RemoteException;

    IBinder getNfcReaderBinder() throws RemoteException;

    IBinder getPrinterBinder() throws RemoteException;

    IBinder getBuzzerBinder() throws RemoteException;

    IBinder getFeatureBinder() throws RemoteException;

    IBinder getRtcBinder() throws RemoteException;

    /**
     * The bundle may be null; the Proxy encodes that with a leading flag.
     */
    void registerListener(Bundle bundle, IBinder binder) throws RemoteException;

    /**
     * Abstract Binder subclass: a service implements the interface methods by extending it, while
     * clients reach it through the static helpers.
     */
    public abstract static class Stub extends Binder implements ServiceManager {

        public Stub() {
        }

        /**
         * Returns null for a null binder. A new Proxy is built on every call that finds no local
         * object.
         */
        public static ServiceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // The descriptor must match the token each Proxy method writes and the one the
                // service checks; an object found under it in this process is used directly, with
                // no parceling.
                IInterface iin = obj.queryLocalInterface("com.ftpos.apiservice.aidl.IServiceManager");
                return (ServiceManager)(iin != null && iin instanceof ServiceManager ? (ServiceManager)iin : new Proxy(obj));
            }
        }

        /**
         * Returns the Proxy's shared defaultImpl; while it is null, unhandled transactions fall
         * through to reading the reply.
         */
        public static ServiceManager getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements ServiceManager {

            /**
             * Binder for the remote service; every call is sent through it, and asBinder returns
             * it.
             */
            private IBinder remote;
            /**
             * Shared by all Proxy instances; when set, it serves calls whose transaction returns
             * false.
             */
            public static ServiceManager defaultImpl;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Same steps as every getter: obtain two parcels, write the descriptor, then transact
             * with code 2 and flags 0, so the call blocks until the reply arrives, and finally
             * read the result.
             */
            @Override
            public IBinder getIcReaderBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.IServiceManager");
                    // The code selects the method on the service side, so it must match there; the
                    // getters use 2 to 7, 9 to 11, 16 and 17, and registerListener uses 19.
                    boolean _status = remote.transact(2, _data, _reply, 0);
                    // transact returns false when the call was not handled; only then, and only
                    // with a default set, is the result taken from defaultImpl.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getIcReaderBinder();
                    }
                    // Throws if the service wrote an exception into the reply; it must come before
                    // readStrongBinder because the exception header is written first.
                    _reply.readException();
                    // The binder may be null if the service returned none.
                    return _reply.readStrongBinder();
                } finally {
                    // Both parcels go back to the pool on every exit, including the early return
                    // and any exception; neither may be touched afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * As getIcReaderBinder, with transaction code 3.
             */
            @Override
            public IBinder getRandomBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.IServiceManager");
                    boolean _status = remote.transact(3, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getRandomBinder();
                    }
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * As getIcReaderBinder, with transaction code 4.
             */
            @Override
            public IBinder getDeviceInfoBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.IServiceManager");
                    boolean _status = remote.transact(4, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getDeviceInfoBinder();
                    }
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * As getIcReaderBinder, with transaction code 5.
             */
            @Override
            public IBinder getSecureBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.IServiceManager");
                    boolean _status = remote.transact(5, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getSecureBinder();
                    }
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * As getIcReaderBinder, with transaction code 6.
             */
            @Override
            public IBinder getKeyBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.IServiceManager");
                    boolean _status = remote.transact(6, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getKeyBinder();
                    }
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * As getIcReaderBinder, with transaction code 7; setLeds turns this binder into a
             * KeyManagerService.
             */
            @Override
            public IBinder getLedBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.IServiceManager");
                    boolean _status = remote.transact(7, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getLedBinder();
                    }
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * As getIcReaderBinder, with transaction code 9.
             */
            @Override
            public IBinder getNfcReaderBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.IServiceManager");
                    boolean _status = remote.transact(9, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getNfcReaderBinder();
                    }
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * As getIcReaderBinder, with transaction code 10.
             */
            @Override
            public IBinder getPrinterBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.IServiceManager");
                    boolean _status = remote.transact(10, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getPrinterBinder();
                    }
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * As getIcReaderBinder, with transaction code 11.
             */
            @Override
            public IBinder getBuzzerBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.IServiceManager");
                    boolean _status = remote.transact(11, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getBuzzerBinder();
                    }
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * As getIcReaderBinder, with transaction code 16.
             */
            @Override
            public IBinder getFeatureBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.IServiceManager");
                    boolean _status = remote.transact(16, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getFeatureBinder();
                    }
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * As getIcReaderBinder, with transaction code 17.
             */
            @Override
            public IBinder getRtcBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.IServiceManager");
                    boolean _status = remote.transact(17, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getRtcBinder();
                    }
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Sends the bundle and the listener binder with code 19 and returns nothing; with no
             * result to read, only a remote exception is checked.
             */
            @Override
            public void registerListener(Bundle version, IBinder binder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.IServiceManager");
                    // A leading int tells the service whether a bundle follows: a null bundle
                    // yields descriptor, 0, binder, while a non-null one yields descriptor, 1, the
                    // bundle's contents, binder.
                    if (version != null) {
                        _data.writeInt(1);
                        version.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeStrongBinder(binder);
                    // When the call is not handled and a default is set, it is forwarded with the
                    // same arguments and the reply is not read.
                    if (!remote.transact(19, _data, _reply, 0) && getDefaultImpl() != null) {
                        getDefaultImpl().registerListener(version, binder);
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

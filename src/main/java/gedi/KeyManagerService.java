/*
 * Client side of a single-call binder interface: it sends an int of flags to a service with
 * transaction code 2 and returns the int the service replies with.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KeyManagerService extends IInterface {
    public static abstract class Stub extends Binder implements KeyManagerService {
        private static class Proxy implements KeyManagerService {
            /**
             * Shared by all proxies and read through Stub.getDefaultImpl.
             */
            public static KeyManagerService defaultImpl;
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public int getLedState(int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ftpos.apiservice.aidl.led.ILED");
                    data.writeInt(flags);
                    // transact returns false when the remote does not handle the code. In that
                    // case a registered default implementation answers; otherwise the reply is
                    // read as usual.
                    if (!this.remote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLedState(flags);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static KeyManagerService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * A null binder gives null. Otherwise the caller gets the in-process object if it
         * implements this interface, or else a new Proxy.
         */
        public static KeyManagerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.ftpos.apiservice.aidl.led.ILED");
            if (localInterface == null || !(localInterface instanceof KeyManagerService)) {
                return new Proxy(iBinder);
            }
            return (KeyManagerService) localInterface;
        }
    }

    int getLedState(int flags) throws RemoteException;
}

package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the secure processor's random number generator.
 */
public interface RemoteExecutor extends IInterface {
    int generateRandom(int size, ParcelableBytes out) throws RemoteException;

    abstract class Stub extends Binder implements RemoteExecutor {
        public static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.rng.IRandom";

        public static RemoteExecutor asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof RemoteExecutor ? (RemoteExecutor) iin : new Proxy(obj);
        }

        private static class Proxy implements RemoteExecutor {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int generateRandom(int size, ParcelableBytes out) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(size);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        out.readFromParcel(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

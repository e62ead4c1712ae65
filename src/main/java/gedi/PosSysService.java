package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the bound system service; it hands out its managers' binders by type.
 */
public interface PosSysService extends IInterface {
    IBinder getManager(int type) throws RemoteException;

    abstract class Stub extends Binder implements PosSysService {
        public static final String DESCRIPTOR = "com.ft.possystemapi.server.IPosSysService";

        public static PosSysService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof PosSysService ? (PosSysService) iin : new Proxy(obj);
        }

        private static class Proxy implements PosSysService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder getManager(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

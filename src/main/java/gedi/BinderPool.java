package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The key manager's binder pool: hands out the key service's binder by code. */
public interface BinderPool extends IInterface {
    IBinder getBinder(int binderCode) throws RemoteException;

    abstract class Stub extends Binder implements BinderPool {
        static final String DESCRIPTOR = "gedi.BinderPool";

        static BinderPool asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof BinderPool ? (BinderPool) iin : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements BinderPool {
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

            @Override
            public IBinder getBinder(int binderCode) throws RemoteException {
                Parcel data = token();
                data.writeInt(binderCode);
                Parcel reply = call(1, data);
                IBinder result = reply.readStrongBinder();
                reply.recycle();
                return result;
            }
        }
    }
}

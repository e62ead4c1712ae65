package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The factory service that GediBridge binds when PPComp is present; a fallback key loader. */
public interface RemoteServiceStub extends IInterface {
    int updateKeyWithAlgorithm(int iAlgorithm, int keyCatagory, int keyIdx, byte[] keyBlk, byte[] ksn, boolean useDukpt, int keyUseAlgorithm, byte[] iv, String packageName, int pinKeyIdx) throws RemoteException;

    abstract class RemoteServiceProxy extends Binder implements RemoteServiceStub {
        static final String DESCRIPTOR = "gedi.RemoteServiceStub";

        static RemoteServiceStub asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof RemoteServiceStub ? (RemoteServiceStub) iin : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements RemoteServiceStub {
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
            public int updateKeyWithAlgorithm(int iAlgorithm, int keyCatagory, int keyIdx, byte[] keyBlk, byte[] ksn, boolean useDukpt, int keyUseAlgorithm, byte[] iv, String packageName, int pinKeyIdx) throws RemoteException {
                Parcel data = token();
                data.writeInt(iAlgorithm);
                data.writeInt(keyCatagory);
                data.writeInt(keyIdx);
                data.writeByteArray(keyBlk);
                data.writeByteArray(ksn);
                data.writeInt(useDukpt ? 1 : 0);
                data.writeInt(keyUseAlgorithm);
                data.writeByteArray(iv);
                data.writeString(packageName);
                data.writeInt(pinKeyIdx);
                Parcel reply = call(1, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }
        }
    }
}

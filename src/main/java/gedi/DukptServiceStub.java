/*
 * Client side of a two-call binder interface. asInterface returns either the in-process object or
 * a Proxy. The Proxy writes each call into a Parcel under a fixed interface token, sends it with
 * its own transaction code and reads the reply. Each reply starts with an exception header, which
 * readException rethrows, followed by the int result. Both Parcels are recycled in finally whether
 * or not the call throws.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DukptServiceStub extends IInterface {
    public static abstract class Stub extends Binder implements DukptServiceStub {
        private static class Proxy implements DukptServiceStub {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public int getDukptKsn(KeyType keyType, int keyIndex, IncreaseMode keyOptions, ByteBlock byteBlock) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    int result;
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.keymanager.AidlKeyManager");
                    // Each nullable parcelable is preceded by a 1/0 presence flag. The service
                    // must read the same order: flag, keyType, keyIndex, flag, keyOptions.
                    if (keyType != null) {
                        data.writeInt(1);
                        keyType.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(keyIndex);
                    if (keyOptions != null) {
                        data.writeInt(1);
                        keyOptions.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 6 selects this method on the service side, and flag 0 makes it a
                    // blocking two-way call.
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    // The block is filled in place from the reply, so the caller passes an
                    // existing object. When the flag is 0 the block is left unchanged.
                    if (reply.readInt() != 0) {
                        byteBlock.readFromParcel(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int erasePed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.keymanager.AidlKeyManager");
                    this.remote.transact(15, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static DukptServiceStub asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A matching local object means the service lives in this process, so calls skip the
            // Parcel round trip.
            IInterface localInterface = iBinder.queryLocalInterface("com.topwise.cloudpos.aidl.keymanager.AidlKeyManager");
            if (localInterface == null || !(localInterface instanceof DukptServiceStub)) {
                return new Proxy(iBinder);
            }
            return (DukptServiceStub) localInterface;
        }
    }

    int erasePed() throws RemoteException;

    int getDukptKsn(KeyType keyType, int keyIndex, IncreaseMode keyOptions, ByteBlock byteBlock) throws RemoteException;
}

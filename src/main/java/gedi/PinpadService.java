/*
 * Declares a binder interface for pinpad operations together with its client-side plumbing.
 * Stub.asInterface turns an IBinder into a PinpadService, returning the local object when one is
 * registered in this process under the descriptor, and otherwise wrapping the binder in Proxy.
 * Every Proxy method marshals its arguments into a Parcel headed by the same descriptor token,
 * calls transact with a fixed code, rethrows any remote exception through readException and then
 * unmarshals the reply. The transaction codes and argument order form the contract with the
 * service side and must match it.
 */
package gedi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PinpadService extends IInterface {
    byte[] getKcv(int keyIndex, int token2, int keyAreaMode) throws RemoteException;

    byte[] getShuffledDigits() throws RemoteException;

    byte[] getRandom() throws RemoteException;

    boolean isFeatureEnabled(int featureId) throws RemoteException;

    void startWithCallback(Bundle bundle, PinpadCallback callback) throws RemoteException;

    void setKeypadLayout(byte[] data) throws RemoteException;

    public static abstract class Stub extends Binder implements PinpadService {
        public static PinpadService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            // A same-process implementation is returned directly, so its calls skip parceling;
            // this descriptor must match the token written in each Proxy call.
            IInterface iin = obj.queryLocalInterface("com.topwise.cloudpos.aidl.pinpad.AidlPinpad");
            if (iin == null || !(iin instanceof PinpadService)) {
                return new Proxy(obj);
            }
            return (PinpadService) iin;
        }

        private static class Proxy implements PinpadService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // gedi.PinpadService
            public void startWithCallback(Bundle bundle, PinpadCallback callback) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.pinpad.AidlPinpad");
                    if (bundle != null) {
                        // Flag 1 tells the receiver a Bundle follows; 0 stands for null with no
                        // Bundle data after it.
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The callback travels as its binder so the service can call back into it;
                    // null is sent when no callback is given.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flag 0 makes the call synchronous, so it waits for the reply before
                    // readException checks it.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // gedi.PinpadService
            public byte[] getRandom() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.pinpad.AidlPinpad");
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    // createByteArray returns null when the service wrote a null array.
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // gedi.PinpadService
            public boolean isFeatureEnabled(int featureId) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.pinpad.AidlPinpad");
                    _data.writeInt(featureId);
                    this.remote.transact(13, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int in the reply counts as enabled.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // gedi.PinpadService
            public byte[] getShuffledDigits() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.pinpad.AidlPinpad");
                    this.remote.transact(21, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // gedi.PinpadService
            public void setKeypadLayout(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.pinpad.AidlPinpad");
                    // A null array is sent as a null marker rather than throwing.
                    _data.writeByteArray(data);
                    this.remote.transact(34, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // gedi.PinpadService
            public byte[] getKcv(int keyIndex, int token2, int keyAreaMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.pinpad.AidlPinpad");
                    // The three ints are written in parameter order; the service must read them in
                    // that order for transaction code 45.
                    _data.writeInt(keyIndex);
                    _data.writeInt(token2);
                    _data.writeInt(keyAreaMode);
                    this.remote.transact(45, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

/*
 * Server side of a callback binder: a local object extends Stub and implements onResult.
 * onTransact turns incoming transaction 1 into an onResult call and writes the results back.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallbackListener extends IInterface {
    int onResult(int code, byte[] data, byte[] output, int[] len) throws RemoteException;

    abstract class Stub extends Binder implements ICallbackListener {

        public Stub() {
            // Attaches this object under the descriptor, so a same-process lookup finds it without
            // going through a Parcel.
            this.attachInterface(this, "ICallbackListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("ICallbackListener");
                    int _arg0 = data.readInt();
                    byte[] _arg1 = data.createByteArray();
                    // Only lengths arrive for the two output arrays. A fresh array of that size is
                    // allocated for each, and a negative length means null.
                    int _arglen2 = data.readInt();
                    byte[] _arg2;
                    if (_arglen2 < 0) {
                        _arg2 = null;
                    } else {
                        _arg2 = new byte[_arglen2];
                    }

                    int _arglen3 = data.readInt();
                    int[] _arg3;
                    if (_arglen3 < 0) {
                        _arg3 = null;
                    } else {
                        _arg3 = new int[_arglen3];
                    }

                    // onResult fills _arg2 and _arg3 in place, and they are written back after the
                    // int result; e.g. a sent length of 4 comes back as a 4-byte array.
                    int _result = this.onResult(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(_arg2);
                    reply.writeIntArray(_arg3);
                    return true;
                // The standard binder interface query returns the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString("ICallbackListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the PIN pad calls during PIN entry (the shape of ICallbackListener); it fills the output
 * buffers and returns a result code.
 */
public interface IPinEntryCallback extends IInterface {
    int onResult(int code, byte[] data, byte[] output, int[] len) throws RemoteException;

    abstract class Stub extends Binder implements IPinEntryCallback {
        static final String DESCRIPTOR = "gedi.IPinEntryCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 is onResult called from the PIN pad's process. The output arrays come as lengths (-1
         * for null) and are written back after the result, in the order the caller reads them.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    byte[] _arg1 = data.createByteArray();
                    int _arglen2 = data.readInt();
                    byte[] _arg2 = _arglen2 < 0 ? null : new byte[_arglen2];
                    int _arglen3 = data.readInt();
                    int[] _arg3 = _arglen3 < 0 ? null : new int[_arglen3];
                    int _result = this.onResult(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(_arg2);
                    reply.writeIntArray(_arg3);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

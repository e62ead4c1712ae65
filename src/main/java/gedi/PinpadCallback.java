/*
 * Provides a PIN entry callback delivered across processes. The remote side sends a transaction
 * code plus parcelled arguments, and Stub.onTransact decodes them and calls the matching abstract
 * method on the receiving object. Implementers subclass Stub and supply the six callbacks; Stub
 * only decodes incoming calls.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PinpadCallback extends IInterface {


    void onResult(int retCode, String enPin) throws RemoteException;

    void onStatus(int status) throws RemoteException;

    void onData(byte[] data) throws RemoteException;

    void onCancel() throws RemoteException;

    void onTimeout() throws RemoteException;

    void onComplete() throws RemoteException;

    public static abstract class Stub extends Binder implements PinpadCallback {
        /**
         * Must match the interface token the caller writes, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.pinpad.GetPinListener";

        /**
         * Codes 1 to 6 must match the caller's numbering; a shifted code would invoke a different
         * callback.
         */
        static final int TRANSACTION_onResult = 1;
        static final int TRANSACTION_onStatus = 2;
        static final int TRANSACTION_onData = 3;
        static final int TRANSACTION_onCancel = 4;
        static final int TRANSACTION_onTimeout = 5;
        static final int TRANSACTION_onComplete = 6;

        /**
         * Registering the descriptor lets queryLocalInterface in this process return this object
         * directly.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION asks for the descriptor and carries no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the caller wrote them: the int code first,
                    // then the string.
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onResult(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onStatus(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onData: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    // createByteArray yields a new array, or null when the caller wrote a null
                    // array.
                    _arg0 = data.createByteArray();
                    this.onData(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCancel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onTimeout();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onComplete();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognised codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

    }
}

/*
 * Client proxy over Binder for the service named by DESCRIPTOR. Each method writes the interface
 * token and its inputs, runs a synchronous transact with its TRANSACTION_ code, and reads an int
 * result followed by any output. Output objects passed in by the caller are filled in place rather
 * than returned. If transact reports false and Proxy.sDefaultImpl is set, the call is handed to
 * that object instead of the reply being read.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IcReader extends IInterface {
    int getStatus() throws RemoteException;

    int readCard(ParcelableBytes cardNo) throws RemoteException;

    int waitForCard(CardInfo info) throws RemoteException;

    int exchangeApdu(byte[] in, int insLen, byte[] out, int[] out_len) throws RemoteException;

    int readCardWithSlot(int slotType, ParcelableBytes cardNo) throws RemoteException;

    abstract class Stub extends Binder implements IcReader {
        private static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.icreader.IIcReader";
        /**
         * These codes must match the service's numbering. They are not contiguous, and 1, 5 and 6
         * are not used here.
         */
        static final int TRANSACTION_getStatus = 2;
        static final int TRANSACTION_exchangeApdu = 7;
        static final int TRANSACTION_readCard = 3;
        static final int TRANSACTION_readCardWithSlot = 8;
        static final int TRANSACTION_waitForCard = 4;

        public static IcReader asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                return (iInterface != null && iInterface instanceof IcReader) ? (IcReader) iInterface : new IcReader.Stub.Proxy(iBinder);
            }
        }

        /**
         * Returns the fallback used when transact reports false; it is null until
         * Proxy.sDefaultImpl is assigned.
         */
        public static IcReader getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IcReader {
            /**
             * Public and static, so one fallback is shared by every Proxy instance.
             */
            public static IcReader sDefaultImpl;
            /**
             * Target of every transact, set once in the constructor.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public int getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.icreader.IIcReader");
                    // When transact returns false, the call goes to the fallback if one is set.
                    // With no fallback, the method still goes on to read the reply.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    if (!_status && IcReader.Stub.getDefaultImpl() != null) {
                        _result = IcReader.Stub.getDefaultImpl().getStatus();
                        // Returning from inside try still runs finally, so both parcels are
                        // recycled on this path too.
                        return _result;
                    }

                    _reply.readException();
                    // getStatus sends only the token and returns the service's int as is.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * cardNo is output only: nothing from it is written to _data.
             */
            public int readCard(ParcelableBytes cardNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.icreader.IIcReader");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_readCard, _data, _reply, 0);
                    if (!_status && IcReader.Stub.getDefaultImpl() != null) {
                        _result = IcReader.Stub.getDefaultImpl().readCard(cardNo);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    // A non-zero int means the parcelable follows, so cardNo must then be non-null
                    // because its fields are overwritten from the reply. A zero leaves cardNo
                    // untouched.
                    if (_reply.readInt() != 0) {
                        cardNo.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Same shape as readCard, but fills info in place.
             */
            public int waitForCard(CardInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.icreader.IIcReader");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_waitForCard, _data, _reply, 0);
                    if (!_status && IcReader.Stub.getDefaultImpl() != null) {
                        _result = IcReader.Stub.getDefaultImpl().waitForCard(info);
                        return _result;
                    }

                    _reply.readException();
                    // Result first, then the marker for info, the same reply layout readCard uses.
                    _result = _reply.readInt();
                    if (_reply.readInt() != 0) {
                        info.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * in is sent whole, followed by insLen. out and out_len are sent only as lengths, -1
             * for null; e.g. a 256-byte out and a 1-element out_len send 256 and 1.
             */
            public int exchangeApdu(byte[] in, int insLen, byte[] out, int[] out_len) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.icreader.IIcReader");
                    _data.writeByteArray(in);
                    _data.writeInt(insLen);
                    if (out == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(out.length);
                    }

                    if (out_len == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(out_len.length);
                    }

                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_exchangeApdu, _data, _reply, 0);
                    if (!_status && IcReader.Stub.getDefaultImpl() != null) {
                        _result = IcReader.Stub.getDefaultImpl().exchangeApdu(in, insLen, out, out_len);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    // Copies into the caller's arrays, and Parcel throws if the returned length
                    // differs from the array's. The reply therefore has to carry arrays of the
                    // sizes sent above.
                    _reply.readByteArray(out);
                    _reply.readIntArray(out_len);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public int readCardWithSlot(int slotType, ParcelableBytes cardNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.icreader.IIcReader");
                    // slotType follows the token and is the only input this call sends.
                    _data.writeInt(slotType);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_readCardWithSlot, _data, _reply, 0);
                    if (!_status && IcReader.Stub.getDefaultImpl() != null) {
                        _result = IcReader.Stub.getDefaultImpl().readCardWithSlot(slotType, cardNo);
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    // Same marker-then-parcelable reply as readCard.
                    if (_reply.readInt() != 0) {
                        cardNo.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

        }
    }
}

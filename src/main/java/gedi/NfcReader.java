/*
 * Declares the client side of a Binder interface to a remote NFC reader, covering status, reset,
 * plain and typed byte exchanges, and block reads. Stub.asInterface returns the local object when
 * the binder lives in this process, and otherwise a Proxy. Each Proxy method writes its arguments
 * into a Parcel and sends it with a fixed transaction code. It then reads back the result int and
 * any output arrays. The order of writes and reads in each Proxy method must match the remote side
 * exactly.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NfcReader extends IInterface {
    int getStatus() throws RemoteException;

    int transceive(byte[] sendBuf, int sendLen, byte[] recvBuf, int[] recvLen) throws RemoteException;

    int reset() throws RemoteException;

    int transceiveWithType(int cardType, byte[] sendBuf, int sendLen, byte[] recvBuf, int[] recvLen) throws RemoteException;

    int readBlock(int blockNumber, byte[] blockData, int[] alen) throws RemoteException;

    public static abstract class Stub extends Binder implements NfcReader {
        private static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.nfcreader.INfcReader";
        /**
         * These codes select the method on the remote side, and changing one breaks the match with
         * the service.
         */
        static final int TRANSACTION_getStatus = 3;
        static final int TRANSACTION_readBlock = 13;
        static final int TRANSACTION_reset = 10;
        static final int TRANSACTION_transceive = 8;
        static final int TRANSACTION_transceiveWithType = 11;

        /**
         * A null binder gives null. queryLocalInterface returns the object registered under
         * DESCRIPTOR when it lives in this process, so calls on it skip marshalling.
         */
        public static NfcReader asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn == null || !(iIn instanceof NfcReader)) {
                return new NfcReader.Stub.Proxy(obj);
            }
            return (NfcReader) iIn;
        }

        public static NfcReader getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements NfcReader {
            /**
             * Fallback used by each Proxy method when transact returns false. While it is null,
             * the reply is read as usual.
             */
            public static NfcReader sDefaultImpl;
            private IBinder remote;

            Proxy(IBinder remote2){
                this.remote = remote2;
            }
            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The interface token lets the remote side check that the call targets this
                    // descriptor.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code, and
                    // only then, with a default set, is the call handed to the default.
                    if (!this.remote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getStatus();
                    }
                    // Rethrows any exception the remote side wrote, before the result int is read.
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    // Runs even on the early default-impl return, so both parcels go back to the
                    // pool on every path.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int transceive(byte[] sendBuf, int sendLen, byte[] recvBuf, int[] recvLen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The whole sendBuf is written, followed by sendLen as a separate int.
                    _data.writeByteArray(sendBuf);
                    _data.writeInt(sendLen);
                    // Only the sizes of the output arrays are sent, with -1 for null. For example,
                    // a 256-byte recvBuf writes 256 so the remote side can return an array of that
                    // size.
                    if (recvBuf == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(recvBuf.length);
                    }
                    if (recvLen == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(recvLen.length);
                    }
                    if (!this.remote.transact(Stub.TRANSACTION_transceive, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().transceive(sendBuf, sendLen, recvBuf, recvLen);
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    // readByteArray copies into the caller's array in place and throws if the
                    // returned length differs from recvBuf.length. recvLen is filled the same way.
                    _reply.readByteArray(recvBuf);
                    _reply.readIntArray(recvLen);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.remote.transact(Stub.TRANSACTION_reset, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().reset();
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int transceiveWithType(int cardType,byte[] sendBuf, int sendLen, byte[] recvBuf, int[] recvLen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same layout as transceive, with cardType written first.
                    _data.writeInt(cardType);
                    _data.writeByteArray(sendBuf);
                    _data.writeInt(sendLen);
                    if (recvBuf == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(recvBuf.length);
                    }
                    if (recvLen == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(recvLen.length);
                    }
                    if (!this.remote.transact(Stub.TRANSACTION_transceiveWithType, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().transceiveWithType(cardType, sendBuf, sendLen, recvBuf, recvLen);
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readByteArray(recvBuf);
                    _reply.readIntArray(recvLen);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public int readBlock(int blockNumber, byte[] blockData, int[] alen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(blockNumber);
                    // blockData is output only, so just its length (-1 for null) is sent. alen is
                    // sent with its contents and read back after the call.
                    if (blockData == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(blockData.length);
                    }
                    _data.writeIntArray(alen);
                    if (!this.remote.transact(Stub.TRANSACTION_readBlock, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readBlock(blockNumber, blockData, alen);
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readByteArray(blockData);
                    _reply.readIntArray(alen);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

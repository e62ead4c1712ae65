/*
 * Declares a card-reader interface and a client proxy that sends each call over a Binder to a
 * remote service. Callers get an instance through ICCardStub.asInterface, which returns the
 * same-process implementation when one is registered under the descriptor and otherwise wraps the
 * binder in ICCardProxy. Each proxy method writes the descriptor token and its arguments into a
 * request parcel and transacts with a fixed code. It then rethrows any remote exception and
 * decodes the reply.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICCard extends IInterface {

    boolean isCardInserted() throws RemoteException;

    boolean isCardPresent() throws RemoteException;

    boolean powerOn() throws RemoteException;

    byte[] readBlock(int slot) throws RemoteException;

    byte[] transceive(byte[] capdu) throws RemoteException;

    abstract class ICCardStub extends Binder implements ICCard {

        /**
         * Returns null for a null binder. The cast path avoids marshalling when the service lives
         * in this process, and any other binder takes the proxy path.
         */
        public static ICCard asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.topwise.cloudpos.aidl.iccard.AidlICCard");
            if (((iin != null) && (iin instanceof ICCard))) {
                return ((ICCard) iin);
            }
            return new ICCardProxy(obj);
        }

        private static class ICCardProxy implements ICCard {

            /**
             * Binder of the remote service; every call goes through it, and asBinder returns it.
             */
            private IBinder remote;

            ICCardProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isCardPresent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.iccard.AidlICCard");
                    // Transaction codes are fixed per method (1 present, 2 power on, 3 read block,
                    // 4 inserted, 5 transceive). They must match the server's numbering, not the
                    // order of the interface declarations.
                    remote.transact(1, _data, _reply, 0);
                    // readException rethrows an exception written by the remote side before the
                    // result is read.
                    _reply.readException();
                    // The boolean arrives as an int, and any nonzero value maps to true, so 1 and
                    // -1 both give true.
                    int i = _reply.readInt();
                    _result = i != 0;
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean powerOn() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.iccard.AidlICCard");
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    int i = _reply.readInt();
                    _result = i != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] readBlock(int slot) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result = null;
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.iccard.AidlICCard");
                    // The slot is the only argument and follows the token. The reply carries a
                    // byte array, which is returned as built from the reply.
                    _data.writeInt(slot);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isCardInserted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.iccard.AidlICCard");
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    int i = _reply.readInt();
                    _result = i != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] transceive(byte[] capdu) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.iccard.AidlICCard");
                    // The command bytes are written as a length-prefixed array, and the response
                    // array is read back the same way.
                    _data.writeByteArray(capdu);
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}

/*
 * Defines a remote printer interface and its client-side binder plumbing. Stub.asInterface turns a
 * binder into either the in-process implementation or a Proxy. Each Proxy method obtains a request
 * and a reply parcel, writes the interface descriptor token and its arguments, sends them under a
 * fixed transaction code, rethrows any remote exception via readException, reads the result, and
 * recycles both parcels in a finally block. The codes and argument order must match what the
 * service side expects, or calls reach the wrong method or misread data.
 */
package gedi;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PrinterService2 extends IInterface {
    int getStatus() throws RemoteException;

    void setDensity(int param) throws RemoteException;

    int getSpeed() throws RemoteException;

    void feedPaper() throws RemoteException;

    boolean printBitmap(Bitmap bmp, int param) throws RemoteException;

    void registerCallback(PrintCallback cb) throws RemoteException;

    long getCounter(int param) throws RemoteException;

    abstract class Stub extends Binder implements PrinterService2 {
        public static PrinterService2 asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder lives in this process and
            // was registered under this descriptor; calls then go straight to it without
            // parceling.
            IInterface iin = obj.queryLocalInterface("com.topwise.cloudpos.aidl.printer.AidlPrinter");
            if (iin != null && iin instanceof PrinterService2) {
                return (PrinterService2) iin;
            }
            // Otherwise every call is marshalled across processes by Proxy.
            return new Proxy(obj);
        }

        private static class Proxy implements PrinterService2 {
            /**
             * The only state: the binder every transact call goes through, also returned by
             * asBinder.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.printer.AidlPrinter");
                    // Flags 0 makes this a two-way call: transact waits until the reply parcel is
                    // filled.
                    remote.transact(1, _data, _reply, 0);
                    // Throws here if the service reported an exception, before the int result is
                    // read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setDensity(int param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.printer.AidlPrinter");
                    _data.writeInt(param);
                    // The argument follows the token; the service must read it in the same order.
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSpeed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.printer.AidlPrinter");
                    remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void feedPaper() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.printer.AidlPrinter");
                    remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean printBitmap(android.graphics.Bitmap bmp, int param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.printer.AidlPrinter");
                    // A leading 1 or 0 tells the receiver whether a bitmap follows, so a null
                    // bitmap is sent as the flag alone.
                    if (bmp != null) {
                        _data.writeInt(1);
                        bmp.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // param goes after the bitmap data, so the receiver reads flag, bitmap, then
                    // int.
                    _data.writeInt(param);
                    remote.transact(18, _data, _reply, 0);
                    _reply.readException();
                    // The service answers with an int; any non-zero value means true.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerCallback(PrintCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.printer.AidlPrinter");
                    // Sends the callback's binder so the service can call back into this process;
                    // null sends a null binder. A non-null callback must also be an IInterface, or
                    // the cast throws.
                    _data.writeStrongBinder((cb != null ? ((IInterface) cb).asBinder() : null));
                    remote.transact(22, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getCounter(int param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken("com.topwise.cloudpos.aidl.printer.AidlPrinter");
                    _data.writeInt(param);
                    remote.transact(26, _data, _reply, 0);
                    _reply.readException();
                    // The reply carries a 64-bit value, read with readLong to match.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}

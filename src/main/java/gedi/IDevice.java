/*
 * Defines a binder interface for querying device information and supplies the client-side plumbing
 * to call it across processes. Stub.asInterface returns the local object when the binder is hosted
 * in this process and otherwise wraps it in Proxy. Proxy marshals each call into a Parcel headed
 * by the interface descriptor, sends it with a fixed transaction code and unmarshals the reply.
 * When the remote side reports a transaction as unhandled and a default implementation is set,
 * Proxy forwards the call to that implementation instead.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * device info interface
 */
public interface IDevice extends IInterface {
    int queryInfo(String command) throws RemoteException;

    int readInfo(byte[] info, int[] length, byte[] data) throws android.os.RemoteException;

    String getVersion() throws RemoteException;

    String getModel() throws RemoteException;

    public static abstract class Stub extends Binder implements IDevice {


        public static IDevice asInterface(IBinder iBinder) {
            // A null binder yields null rather than a proxy.
            if (iBinder == null) {
                return null;
            }
            IInterface i = iBinder.queryLocalInterface("com.ftpos.apiservice.aidl.device.IDevice");
            // queryLocalInterface returns the local object only when the binder was registered in
            // this process under the same descriptor; in every other case calls go through a new
            // Proxy.
            return i != null && i instanceof IDevice ? (IDevice) i : new IDevice.Stub.Proxy(iBinder);
        }

        public static IDevice getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements IDevice {
            private IBinder remote;
            /**
             * Stays null unless assigned elsewhere; while null, unhandled transactions fall
             * through to reading the reply.
             */
            public static   IDevice defaultImpl;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public String getVersion() throws RemoteException {
                // Both parcels are recycled in finally, so they return to the pool even when the
                // call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken("com.ftpos.apiservice.aidl.device.IDevice");
                    // transact returns false when the remote side did not handle the code, so each
                    // code must match the service's own dispatch.
                    boolean _status = remote.transact(13, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVersion();
                    }
                    // readException rethrows any exception the service wrote into the reply before
                    // the result is read.
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String getModel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken("com.ftpos.apiservice.aidl.device.IDevice");
                    boolean _status = remote.transact(18, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getModel();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int queryInfo(String command) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.ftpos.apiservice.aidl.device.IDevice");
                    // The command string is the only argument and follows the descriptor, in the
                    // order the service reads it.
                    data.writeString(command);
                    boolean _status = remote.transact(19, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().queryInfo(command);
                    }
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int readInfo(byte[] info, int[] length, byte[] data1) throws RemoteException {
                // Only the sizes of the three arrays are sent, with -1 standing for null, so the
                // service learns how much room each output buffer has.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.ftpos.apiservice.aidl.device.IDevice");
                    if (info == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(info.length);
                    }
                    if (length == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(length.length);
                    }
                    if (data1 == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(data1.length);
                    }
                    boolean _status = remote.transact(24, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readInfo(info, length, data1);
                    }
                    reply.readException();
                    _result = reply.readInt();
                    // After the int result, the reply is read in order into info, length and
                    // data1; these reads fill the caller's arrays in place and throw if the length
                    // in the reply differs from the array's length.
                    reply.readByteArray(info);
                    reply.readIntArray(length);
                    reply.readByteArray(data1);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }

    }
}

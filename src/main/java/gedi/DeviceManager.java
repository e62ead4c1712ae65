/*
 * Client side of a binder interface for setting system properties and settings and for checking
 * features. Stub.asInterface returns the local object when the binder lives in this process and
 * otherwise wraps it in Proxy. Proxy writes each call into a Parcel under a fixed interface token
 * with its own transaction code. If a transaction reports it was not handled and a default
 * implementation has been assigned, the call goes to that implementation instead of reading the
 * reply.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceManager extends IInterface {


    boolean setSystemProperty(String key, String val) throws RemoteException;

    boolean setSettingValue(int type, String name, int value) throws RemoteException;

    boolean isFeatureEnabled(int featureType) throws RemoteException;

    abstract class Stub extends Binder implements DeviceManager {
        public static DeviceManager asInterface(IBinder obj) {
            // A null binder gives a null interface, not a proxy.
            if ((obj) == null) {
                return null;
            }
            // This finds a local object only when the descriptor string matches exactly the one
            // the local implementation registered.
            IInterface iin = obj.queryLocalInterface("com.ft.possystemapi.server.device.IDeviceManager");

            if ((iin != null) && (iin instanceof DeviceManager)) {
                return ((DeviceManager) iin);
            }

            return new DeviceManager.Stub.Proxy(obj);

        }

        /**
         * Returns whatever was assigned to Proxy.defaultImpl, which is null by default, so the
         * fallback branches in the proxy methods apply only after an assignment.
         */
        public static DeviceManager getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements DeviceManager {
            public static DeviceManager defaultImpl;
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean setSystemProperty(String key, String val)
                    throws RemoteException {

                // Both parcels come from the pool and are recycled in the finally block, whether
                // the method returns or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result = false;

                try {
                    // The token, key and val must be written in the order the remote side reads
                    // them for code 33. A different order or code reaches a different handler or
                    // misreads the data.
                    data.writeInterfaceToken("com.ft.possystemapi.server.device.IDeviceManager");
                    data.writeString(key);
                    data.writeString(val);

                    // transact returns false when the remote side did not handle the code. Flags 0
                    // make it a two-way call that waits for the reply.
                    boolean status = this.remote.transact(33, data, reply, 0);

                    if (((!status)
                            && (DeviceManager.Stub.getDefaultImpl() != null))) {
                        result = DeviceManager.Stub.getDefaultImpl()
                                .setSystemProperty(key, val);
                    } else {
                        // readException rethrows any exception the remote side wrote into the
                        // reply. Otherwise the next int is the result, so a reply int of 1 gives
                        // true and 0 gives false.
                        reply.readException();

                        result = (0 != reply.readInt());
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setSettingValue(int level, String name, int value)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result = false;

                try {
                    data.writeInterfaceToken("com.ft.possystemapi.server.device.IDeviceManager");
                    // The order is level, then name, then value, under code 54.
                    data.writeInt(level);
                    data.writeString(name);
                    data.writeInt(value);

                    boolean status = this.remote.transact(
                            54, data, reply, 0);

                    if (((!status)
                            && (DeviceManager.Stub.getDefaultImpl() != null))) {
                        result = DeviceManager.Stub.getDefaultImpl()
                                .setSettingValue(level, name, value);
                    } else {
                        reply.readException();
                        result = (0 != reply.readInt());
                    }

                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isFeatureEnabled(int type) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result = false;

                try {
                    data.writeInterfaceToken("com.ft.possystemapi.server.device.IDeviceManager");
                    // Only the type goes out, under code 72, and the reply is read the same way as
                    // in the other two methods.
                    data.writeInt(type);
                    boolean status = this.remote.transact(
                            72, data, reply, 0);

                    if ((!status)
                            && (DeviceManager.Stub.getDefaultImpl() != null)) {
                        result = DeviceManager.Stub.getDefaultImpl()
                                .isFeatureEnabled(type);
                    } else {
                        reply.readException();
                        result = (0 != reply.readInt());
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }

                // Unlike the other two methods, this one returns after the finally block, with the
                // same result.
                return result;
            }
        }
    }
}

package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the system service's settings manager: time, time zone, keys and the daily
 * reboot.
 */
public interface SystemManager2 extends IInterface {
    void display(String timeZone) throws RemoteException;

    void setDateTime(int year, int month, int day, int hour, int minute, int second) throws RemoteException;

    void setFactoryKey(String key) throws RemoteException;

    void setEnhancedKey(String key) throws RemoteException;

    void setCustomerKey(String key) throws RemoteException;

    void set24HourRebootTime(int hour, int minute) throws RemoteException;

    String get24HourRebootTime() throws RemoteException;

    String getKey(int level) throws RemoteException;

    abstract class SystemManagerStub extends Binder implements SystemManager2 {
        public static final String DESCRIPTOR = "com.ft.possystemapi.server.system.ISystemManager";

        public static SystemManager2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof SystemManager2 ? (SystemManager2) iin : new SystemManagerProxy(obj);
        }

        private static class SystemManagerProxy implements SystemManager2 {
            private IBinder remote;

            SystemManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends the written arguments under the code and returns the reply, exception header read.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel token() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void send(int code, String value) throws RemoteException {
                Parcel data = token();
                data.writeString(value);
                call(code, data).recycle();
            }

            @Override
            public void display(String timeZone) throws RemoteException {
                send(1, timeZone);
            }

            @Override
            public void setDateTime(int year, int month, int day, int hour, int minute, int second) throws RemoteException {
                Parcel data = token();
                data.writeInt(year);
                data.writeInt(month);
                data.writeInt(day);
                data.writeInt(hour);
                data.writeInt(minute);
                data.writeInt(second);
                call(2, data).recycle();
            }

            @Override
            public void setFactoryKey(String key) throws RemoteException {
                send(3, key);
            }

            @Override
            public void setEnhancedKey(String key) throws RemoteException {
                send(4, key);
            }

            @Override
            public void setCustomerKey(String key) throws RemoteException {
                send(5, key);
            }

            @Override
            public void set24HourRebootTime(int hour, int minute) throws RemoteException {
                Parcel data = token();
                data.writeInt(hour);
                data.writeInt(minute);
                call(6, data).recycle();
            }

            @Override
            public String get24HourRebootTime() throws RemoteException {
                Parcel reply = call(7, token());
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public String getKey(int level) throws RemoteException {
                Parcel data = token();
                data.writeInt(level);
                Parcel reply = call(8, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }
        }
    }
}

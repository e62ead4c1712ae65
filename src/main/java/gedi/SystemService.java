package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The terminal's system tools, handed out by AidlDeviceService.getCardReader(): system properties,
 * serial number, clock, reboot time, keys and key sounds. ping() only proves the binder is alive.
 */
public interface SystemService extends IInterface {
    void ping() throws RemoteException;

    String getProperty(String name, String defaultValue) throws RemoteException;

    void setProperty(String name, String value) throws RemoteException;

    void setSerialNumber(String number) throws RemoteException;

    void setDateTime(String dateTime) throws RemoteException;

    void setRebootTime(int hour, int minute) throws RemoteException;

    String getRebootTime() throws RemoteException;

    void setKeyEventListener(KeyListener listener) throws RemoteException;

    int setAdbKey(String key) throws RemoteException;

    int updateFirmware(String path) throws RemoteException;

    int enableBacklight(boolean enable) throws RemoteException;

    int enableSound(boolean enable) throws RemoteException;

    int scanKeyCode() throws RemoteException;

    void clearScanState() throws RemoteException;

    void setSoundFrequency(int value) throws RemoteException;

    void setSoundDuration(int value) throws RemoteException;

    void setTimeZoneId(String id) throws RemoteException;

    void setAutoTimeZone(boolean auto) throws RemoteException;

    void setProvidedTimeValue(int mode) throws RemoteException;

    /**
     * A service in the same process is attached under DESCRIPTOR and asInterface returns it; a
     * binder from another process is called through a Proxy, one code per method in declaration
     * order.
     */
    abstract class Stub extends Binder implements SystemService {
        static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.system.AidlSystem";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SystemService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof SystemService ? (SystemService) iin : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements SystemService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends the token and the written arguments under the code; returns the reply with its
             * exception header read, for the caller to read and recycle.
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

            private int readInt(Parcel reply) {
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            private String readString(Parcel reply) {
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public void ping() throws RemoteException {
                call(1, token()).recycle();
            }

            @Override
            public String getProperty(String name, String defaultValue) throws RemoteException {
                Parcel data = token();
                data.writeString(name);
                data.writeString(defaultValue);
                return readString(call(2, data));
            }

            @Override
            public void setProperty(String name, String value) throws RemoteException {
                Parcel data = token();
                data.writeString(name);
                data.writeString(value);
                call(3, data).recycle();
            }

            @Override
            public void setSerialNumber(String number) throws RemoteException {
                Parcel data = token();
                data.writeString(number);
                call(4, data).recycle();
            }

            @Override
            public void setDateTime(String dateTime) throws RemoteException {
                Parcel data = token();
                data.writeString(dateTime);
                call(5, data).recycle();
            }

            @Override
            public void setRebootTime(int hour, int minute) throws RemoteException {
                Parcel data = token();
                data.writeInt(hour);
                data.writeInt(minute);
                call(6, data).recycle();
            }

            @Override
            public String getRebootTime() throws RemoteException {
                return readString(call(7, token()));
            }

            @Override
            public void setKeyEventListener(KeyListener listener) throws RemoteException {
                Parcel data = token();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(8, data).recycle();
            }

            @Override
            public int setAdbKey(String key) throws RemoteException {
                Parcel data = token();
                data.writeString(key);
                return readInt(call(9, data));
            }

            @Override
            public int updateFirmware(String path) throws RemoteException {
                Parcel data = token();
                data.writeString(path);
                return readInt(call(10, data));
            }

            @Override
            public int enableBacklight(boolean enable) throws RemoteException {
                Parcel data = token();
                data.writeInt(enable ? 1 : 0);
                return readInt(call(11, data));
            }

            @Override
            public int enableSound(boolean enable) throws RemoteException {
                Parcel data = token();
                data.writeInt(enable ? 1 : 0);
                return readInt(call(12, data));
            }

            @Override
            public int scanKeyCode() throws RemoteException {
                return readInt(call(13, token()));
            }

            @Override
            public void clearScanState() throws RemoteException {
                call(14, token()).recycle();
            }

            @Override
            public void setSoundFrequency(int value) throws RemoteException {
                Parcel data = token();
                data.writeInt(value);
                call(15, data).recycle();
            }

            @Override
            public void setSoundDuration(int value) throws RemoteException {
                Parcel data = token();
                data.writeInt(value);
                call(16, data).recycle();
            }

            @Override
            public void setTimeZoneId(String id) throws RemoteException {
                Parcel data = token();
                data.writeString(id);
                call(17, data).recycle();
            }

            @Override
            public void setAutoTimeZone(boolean auto) throws RemoteException {
                Parcel data = token();
                data.writeInt(auto ? 1 : 0);
                call(18, data).recycle();
            }

            @Override
            public void setProvidedTimeValue(int mode) throws RemoteException {
                Parcel data = token();
                data.writeInt(mode);
                call(19, data).recycle();
            }
        }
    }
}

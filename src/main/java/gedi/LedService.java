package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The terminal's four status LEDs and its buzzer, handed out by AidlDeviceService.getBeeper(). The
 * LED status is one '0'/'1' character per LED.
 */
public interface LedService extends IInterface {
    boolean setLedStatus(String status) throws RemoteException;

    /** Sounds the buzzer on the same binder; 0 when done. */
    int beep(int frequency, int duration) throws RemoteException;

    /**
     * A service in the same process is attached under DESCRIPTOR and asInterface returns it; a
     * binder from another process is called through a Proxy, one code per method in declaration
     * order.
     */
    abstract class Stub extends Binder implements LedService {
        static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.led.AidlLed";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LedService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof LedService ? (LedService) iin : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements LedService {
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

            private boolean readBoolean(Parcel reply) {
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public boolean setLedStatus(String status) throws RemoteException {
                Parcel data = token();
                data.writeString(status);
                return readBoolean(call(1, data));
            }

            @Override
            public int beep(int frequency, int duration) throws RemoteException {
                Parcel data = token();
                data.writeInt(frequency);
                data.writeInt(duration);
                return readInt(call(2, data));
            }
        }
    }
}

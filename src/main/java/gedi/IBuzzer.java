package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the terminal's buzzer.
 */
public interface IBuzzer extends IInterface {
    int beep(int frequency, int duration) throws RemoteException;

    abstract class Stub extends Binder implements IBuzzer {
        public static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.buzzer.IBuzzer";

        public static IBuzzer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IBuzzer ? (IBuzzer) iin : new Proxy(obj);
        }

        private static class Proxy implements IBuzzer {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int beep(int frequency, int duration) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(frequency);
                    data.writeInt(duration);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

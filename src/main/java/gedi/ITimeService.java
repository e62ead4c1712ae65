package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the terminal's real-time clock: the time as BCD bytes, century first.
 */
public interface ITimeService extends IInterface {
    int readTime(byte[] time) throws RemoteException;

    abstract class Stub extends Binder implements ITimeService {
        public static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.rtc.IRtc";

        public static ITimeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ITimeService ? (ITimeService) iin : new Proxy(obj);
        }

        private static class Proxy implements ITimeService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int readTime(byte[] time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(time == null ? -1 : time.length);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(time);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

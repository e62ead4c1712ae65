package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of the terminal's real-time clock: the time as BCD bytes, century first.
 */
public interface ITimeService extends IInterface {
    /**
     * Returns a status. The time arrives in the caller's array, which must be long enough to hold
     * it.
     */
    int readTime(byte[] time) throws RemoteException;

    abstract class Stub extends Binder implements ITimeService {
        public static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.rtc.IRtc";

        public static ITimeService asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ITimeService ? (ITimeService) iin : null;
        }
    }
}

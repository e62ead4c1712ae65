/*
 * One-call buzzer interface. Its Stub resolves only local objects and leaves asBinder to
 * subclasses.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of the terminal's buzzer.
 */
public interface IBuzzer extends IInterface {
    int beep(int frequency, int duration) throws RemoteException;

    abstract class Stub extends Binder implements IBuzzer {
        public static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.buzzer.IBuzzer";

        /**
         * Returns null unless a local object is attached under DESCRIPTOR.
         */
        public static IBuzzer asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IBuzzer ? (IBuzzer) iin : null;
        }
    }
}

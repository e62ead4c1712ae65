package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The terminal's four status LEDs and its buzzer, handed out by AidlDeviceService.getLed(). The
 * LED status is one '0'/'1' character per LED.
 */
public interface LedService extends IInterface {
    /**
     * The string carries one '0' or '1' character per LED.
     */
    boolean setLedStatus(String status) throws RemoteException;

    /** Sounds the buzzer on the same binder; 0 when done. */
    int beep(int frequency, int duration) throws RemoteException;

    /** The service attaches itself under DESCRIPTOR, and asInterface returns it. */
    abstract class Stub extends Binder implements LedService {
        static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.led.AidlLed";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LedService asInterface(IBinder binder) {
            // This returns null for a null binder, or for a binder with no local LedService
            // attached under DESCRIPTOR.
            IInterface iin = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof LedService ? (LedService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Declares the remote calls of the terminal's system tools, every one of which can throw
 * RemoteException when the binder call fails, and a Stub base class that an implementation
 * extends. Setters return void or an int status, while getters return Strings or a key code.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The terminal's system tools, handed out by AidlDeviceService.getSystemService(): system properties,
 * serial number, clock, reboot time, keys and key sounds. ping() only proves the binder is alive.
 */
public interface SystemService extends IInterface {
    void ping() throws RemoteException;

    String getProperty(String name, String defaultValue) throws RemoteException;

    void setProperty(String name, String value) throws RemoteException;

    void setSerialNumber(String number) throws RemoteException;

    /**
     * Takes the whole date and time as one String, unlike SystemManager2, which takes six ints.
     */
    void setDateTime(String dateTime) throws RemoteException;

    void setRebootTime(int hour, int minute) throws RemoteException;

    String getRebootTime() throws RemoteException;

    /**
     * Registers a KeyListener with the service, through which key events are delivered to the
     * caller.
     */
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

    /** The service attaches itself under DESCRIPTOR, and asInterface returns it. */
    abstract class Stub extends Binder implements SystemService {
        static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.system.AidlSystem";

        public Stub() {
            // Attaching in the constructor makes queryLocalInterface find this object; without it
            // asInterface would return null even inside the serving process.
            attachInterface(this, DESCRIPTOR);
        }

        public static SystemService asInterface(IBinder binder) {
            IInterface iin = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof SystemService ? (SystemService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            // Returning this makes the stub its own binder, so handing it out passes the Binder
            // object itself.
            return this;
        }
    }
}

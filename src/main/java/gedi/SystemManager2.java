/*
 * Declares the remote settings calls of a system manager, covering clock, time zone, three key
 * setters, a key read by level and the daily reboot time, plus a Stub whose asInterface resolves a
 * binder to it.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of the system service's settings manager: time, time zone, keys and the daily
 * reboot.
 */
public interface SystemManager2 extends IInterface {
    void setTimeZone(String timeZone) throws RemoteException;

    /**
     * Takes the date and time as six separate ints, unlike SystemService.setDateTime, which takes
     * one String.
     */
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
            // A null binder gives null, and so does any binder with no local SystemManager2
            // attached under DESCRIPTOR.
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof SystemManager2 ? (SystemManager2) iin : null;
        }
    }
}

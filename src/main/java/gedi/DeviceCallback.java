/*
 * Contract for device settings: date and time, three kinds of key string, a daily reboot time, and
 * automatic time and time-zone switches. Only the last two methods may throw any Exception.
 */
package gedi;

import android.os.RemoteException;

public interface DeviceCallback {
    void setDateTime(int year, int month, int day, int hour, int minute, int second) throws RemoteException;

    void setFactoryKey(String key) throws RemoteException;

    void setEnhancedKey(String key) throws RemoteException;

    void setCustomerKey(String key) throws RemoteException;

    void setRebootTime(int hour, int minute) throws RemoteException;

    String getRebootTime() throws RemoteException;

    void setAutoTime(boolean enabled) throws Exception;

    void setAutoTimeZone(boolean enabled) throws Exception;
}

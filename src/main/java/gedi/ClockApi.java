/*
 * Declares clock operations: reading date and time into a byte array, setting a time source, a
 * time zone and automatic time zone, each able to throw RemoteException.
 */
package gedi;

import android.os.RemoteException;

import java.util.TimeZone;

public interface ClockApi {

    int getDateTime(byte[] data) throws RemoteException;

    void setProvidedTime(LocationMode listener) throws RemoteException;

    int setTimeZone(TimeZone tz) throws RemoteException;

    void setAutoTimeZoneEnable(boolean on) throws RemoteException;
}

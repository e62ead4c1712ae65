package gedi;

import android.os.RemoteException;

import java.util.TimeZone;

/**
 * Every call declares RemoteException, which is raised when the binder call to the remote side
 * fails.
 */
public interface ClockApi {

    int transmit(byte[] data) throws RemoteException;

    void setListener(LocationMode listener) throws RemoteException;

    int queryOffset(TimeZone tz) throws RemoteException;

    void setEnabled(boolean on) throws RemoteException;
}

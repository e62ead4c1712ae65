package gedi;

import android.os.RemoteException;

/**
 * The terminal's clock: reads the time and sets the time zone. Both can fail with RemoteException.
 */
public interface DataSink {

    public int readTime(byte[] data) throws RemoteException;

    public void setTimeZone(String timeZone) throws RemoteException;
}

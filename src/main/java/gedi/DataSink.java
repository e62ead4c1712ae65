package gedi;

import android.os.RemoteException;

/**
 * Output channel with a raw byte path and a text path. Both can fail with RemoteException.
 */
public interface DataSink {

    public int transmit(byte[] data) throws RemoteException;

    public void display(String text) throws RemoteException;
}

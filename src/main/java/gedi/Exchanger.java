package gedi;

import android.os.RemoteException;

public interface Exchanger {
    /**
     * Sends a command and value pair and returns an int result.
     */
    int exchange(int command, int value) throws RemoteException;
}

package gedi;

import android.os.RemoteException;

/**
 * Operation taking two int values and returning an int result.
 */
public interface IntOperation {

    /**
     * Implementations may throw RemoteException when they call a remote service.
     */
    int compute(int first, int second) throws RemoteException;


}

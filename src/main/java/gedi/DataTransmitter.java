/*
 * Declares one remote call that takes a length and a byte array and returns an int.
 */
package gedi;

import android.os.RemoteException;

public abstract interface DataTransmitter {
    public abstract int generateRandom(int length, byte[] data)
            throws RemoteException;
}

package gedi;

import android.os.RemoteException;

/**
 * Random bytes from the terminal's secure processor.
 */
public interface KeyService {

    /**
     * Returns a status; the bytes themselves go into out.
     */
    int getRandomBytes(int size, byte[] out) throws RemoteException;
}

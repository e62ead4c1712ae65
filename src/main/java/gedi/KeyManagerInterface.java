package gedi;

import android.os.RemoteException;

/**
 * Switches the terminal's LEDs, one flag per LED.
 */
public interface KeyManagerInterface {

    /**
     * The arguments run bit8, bit1, bit4, bit2, not in order of weight.
     */
    int setLeds(boolean bit8, boolean bit1, boolean bit4, boolean bit2) throws RemoteException;
}

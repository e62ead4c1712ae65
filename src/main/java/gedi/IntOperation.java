/*
 * Declares one remote call that sounds a tone for a given frequency and duration and returns an
 * int.
 */
package gedi;

import android.os.RemoteException;

/**
 * The terminal's buzzer.
 */
public interface IntOperation {

    int beep(int frequency, int duration) throws RemoteException;


}

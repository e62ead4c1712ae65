package gedi;

import android.os.RemoteException;

public interface Exchanger {
    /**
     * Sounds the buzzer at frequency Hz for duration ms; 0 when done.
     */
    int beep(int frequency, int duration) throws RemoteException;
}

package gedi;

import android.os.RemoteException;

public interface SecurityVerifier {
		/**
		 * Switches the four LEDs on or off; 0 when done.
		 */
		int setLedStatus(boolean blue, boolean green, boolean orange, boolean red) throws RemoteException;
	}

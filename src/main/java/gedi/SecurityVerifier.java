package gedi;

import android.os.RemoteException;

public interface SecurityVerifier {
		/**
		 * Receives four entry-presence flags and returns an int result.
		 */
		int verify(boolean wpgServiceEntry, boolean keyloaderEntry, boolean coreServiceEntry, boolean packageAvailable) throws RemoteException;
	}

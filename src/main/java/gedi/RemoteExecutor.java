/*
 * Declares the binder call that fills a ParcelableBytes with size random bytes and returns a
 * status code.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of the secure processor's random number generator.
 */
public interface RemoteExecutor extends IInterface {
    int generateRandom(int size, ParcelableBytes out) throws RemoteException;

    abstract class Stub extends Binder implements RemoteExecutor {
        public static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.rng.IRandom";

        public static RemoteExecutor asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            // Only an object in this process attached under DESCRIPTOR is returned; a null binder
            // or any other binder gives null.
            return iin instanceof RemoteExecutor ? (RemoteExecutor) iin : null;
        }
    }
}

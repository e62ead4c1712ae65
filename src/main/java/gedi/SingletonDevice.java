/*
 * Hands out random bytes through a single lazily created instance. getRandomBytes checks the
 * caller's buffer, gets the random binder from the ServiceManager held by DeviceHolder, asks it
 * for size bytes and copies them into the caller's array. Each failing step returns its own
 * negative code instead of throwing.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

public class SingletonDevice implements KeyService {
    private static SingletonDevice instance = null;


    private SingletonDevice() {

    }


    /**
     * The context argument is not used, and the lock makes sure only one instance is created.
     */
    protected static SingletonDevice getInstance(Context context) {
        synchronized (SingletonDevice.class) {
            if (instance == null) {
                instance = new SingletonDevice();
            }
        }

        return instance;
    }

    @Override
    public int getRandomBytes(int size, byte[] out) throws RemoteException {
        // A buffer longer than size is accepted, and only its first size bytes are written.
        if ((out == null) || (out.length < size)) {
            return -536805375;
        }
        ParcelableBytes keyOut = new ParcelableBytes();
        ServiceManager sm = DeviceHolder.getServiceManager();
        if (sm == null) {
            return -536674303;
        }
        RemoteExecutor rs = RemoteExecutor.Stub.asInterface(sm
                .getRandomBinder());
        if (rs == null) {
            return -536674300;
        }
        int ret = rs.generateRandom(size, keyOut);

        if (0 == ret) {
            byte[] data = keyOut.getData();

            // Bytes are copied only when the service returned exactly size bytes. Otherwise a
            // separate error code replaces the success value.
            if (data.length == size) {
                System.arraycopy(data, 0, out, 0, size);
            } else {
                ret = -536805358;
            }
        }
        return ret;
    }

}

package gedi;

import android.content.Context;

/**
 * The factory's device service; it holds nothing that any caller reads.
 */
public class SingletonProvider implements DeviceService2 {
    private static SingletonProvider instance;

    private SingletonProvider() {
    }

    /**
     * context is not used. The first call creates the instance under the class lock, and later
     * calls return that one.
     */
    protected static SingletonProvider getInstance(Context context) {
        synchronized (SingletonProvider.class) {
            if (instance == null) {
                instance = new SingletonProvider();
            }
            return instance;
        }
    }
}

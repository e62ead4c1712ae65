package gedi;

import android.os.IBinder;

/** Looks up a system service binder by name, through ServiceLocator.lookupBinder. */
class ServiceLocator2 {

    static IBinder getService(String name) {
        // Only forwards the call; adds no caching or checks.
        return ServiceLocator.lookupBinder(name);
    }
}

package gedi;

import android.os.IBinder;

/** Looks up a system service binder by name, as ServiceLocator.lookupBinder does. */
class ServiceLocator2 {

    static IBinder getService(String name) {
        try {
            return (IBinder) Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

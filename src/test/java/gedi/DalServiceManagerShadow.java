package gedi;

import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Makes the hidden android.os.ServiceManager.getService(name) return the terminal's stand-in
 * (DalHost) under the device service's name, with the AIDL descriptor it is attached under.
 */
@Implements(className = "android.os.ServiceManager", isInAndroidSdk = false)
public class DalServiceManagerShadow extends ShadowServiceManager {
    @Implementation
    protected static IBinder getService(String name) {
        // Matched on ServiceLocator.serviceName itself, so a rename stays in step. Other names
        // fall back to Robolectric's own lookup.
        return ServiceLocator.serviceName.equals(name) ? DalHost.INSTANCE : ShadowServiceManager.getService(name);
    }
}

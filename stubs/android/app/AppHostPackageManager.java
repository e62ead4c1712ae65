package android.app;

import android.content.Context;
import android.content.pm.IPackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the terminal's package manager, which also tells the install key (the signing
 * level, such as "FACTORY") of each package; GediBridge asks it by reflection. It sits in
 * android.app to extend the framework's own package manager.
 */
public class AppHostPackageManager extends ApplicationPackageManager {
    public final Map<String, String> installKeys = new HashMap<>();

    public AppHostPackageManager(Context context, IPackageManager pm) {
        super((ContextImpl) context, pm);
    }

    public String getInstallKey(String packageName) {
        String key = installKeys.get(packageName);
        return key == null ? "" : key;
    }
}

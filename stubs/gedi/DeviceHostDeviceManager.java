package gedi;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the system service's device manager: it keeps the system properties and global
 * settings written to it.
 */
public class DeviceHostDeviceManager extends DeviceManager.Stub {
    public final Map<String, String> properties = new HashMap<>();
    public final Map<String, Integer> settings = new HashMap<>();

    public DeviceHostDeviceManager() {
        attachInterface(this, "com.ft.possystemapi.server.device.IDeviceManager");
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public boolean setSystemProperty(String key, String value) {
        properties.put(key, value);
        return true;
    }

    @Override
    public boolean setSettingValue(int type, String name, int value) {
        settings.put(name, value);
        return true;
    }

    @Override
    public boolean isFeatureEnabled(int featureType) {
        return false;
    }
}

package gedi;

import android.os.IBinder;

/**
 * Stand-in for the terminal's system service (the service SysServiceConnector binds): it hands
 * out its managers by type: 1 applications, 2 device, 4 system.
 */
public class DeviceHostSysService extends PosSysService.Stub {
    public final DeviceHostApplicationManager applications = new DeviceHostApplicationManager();
    public final DeviceHostDeviceManager device = new DeviceHostDeviceManager();
    public final DeviceHostSystemManager system;

    public DeviceHostSysService(DeviceHostRtc rtc) {
        system = new DeviceHostSystemManager(rtc);
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public IBinder getManager(int type) {
        switch (type) {
            case 1:
                return applications;
            case 2:
                return device;
            case 4:
                return system;
            default:
                return null;
        }
    }
}

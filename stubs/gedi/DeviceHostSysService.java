package gedi;

import android.os.IBinder;

/**
 * Stand-in for the terminal's system service (the service SysServiceConnector binds): it hands
 * out its managers by type.
 */
public class DeviceHostSysService extends PosSysService.Stub {

    public DeviceHostSysService() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public IBinder getManager(int type) {
        return null;
    }
}

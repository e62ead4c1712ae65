/*
 * Hands out the system service's per-area manager binders by passing a type number to the
 * PosSysService that SysServiceConnector keeps in sysService.
 */
package gedi;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * The system service's managers, fetched by type from the service SysServiceConnector binds.
 */
public class SystemServiceHelper extends SysServiceConnector {
    /**
     * Manager type numbers passed to PosSysService.getManager; each public getter below uses
     * exactly one of these five.
     */
    private static final int APPLICATION = 1;
    private static final int DEVICE = 2;
    private static final int MODEM = 3;
    private static final int SYSTEM = 4;
    private static final int LOG = 5;
    private static SystemServiceHelper instance;

    /**
     * Binds the system service if that is not done yet; blocks like bindService2.
     */
    public static synchronized SystemServiceHelper getInstance(Context context) {
        // Binding runs on every call, before the instance check, so even a later call goes through
        // bindService2 with the given context.
        bindService2(context);
        if (instance == null) {
            instance = new SystemServiceHelper();
        }
        return instance;
    }

    private static IBinder getManager(int type) throws RemoteException {
        // Read into a local once so the null check and the call see the same object; while
        // sysService is null, every getter returns null.
        PosSysService service = sysService;
        return service == null ? null : service.getManager(type);
    }

    public static IBinder getApplicationBinder() throws RemoteException {
        return getManager(APPLICATION);
    }

    public static IBinder getDeviceBinder() throws RemoteException {
        return getManager(DEVICE);
    }

    public static IBinder getModemBinder() throws RemoteException {
        return getManager(MODEM);
    }

    public static IBinder getSystemBinder() throws RemoteException {
        return getManager(SYSTEM);
    }

    public static IBinder getLogBinder() throws RemoteException {
        return getManager(LOG);
    }
}

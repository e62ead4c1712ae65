/*
 * Serves random bytes from a remote pinpad service through a lazily built singleton. getInstance
 * stores the context and device service in statics before touching InstanceHolder, so the
 * constructor that builds the property, pinpad and permission interfaces sees that service. Later
 * getInstance calls only overwrite the statics. generateRandom first pings the property interface
 * and rebinds through ServiceLocator if the ping fails. It then checks feature support and
 * permission and fills the caller's buffer chunk by chunk from the pinpad.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

public class RandomService implements DataTransmitter {
    /**
     * Static, and shared by every call. getInstance sets it and rebind replaces it.
     */
    private static AidlDeviceService serviceManager = null;
    private int slotIndex = 0;
    PinpadService randomProvider;
    SystemService propertyReader;
    PmService permissionChecker;
    /**
     * Its package name is what hasPermission sends to the permission service.
     */
    private static Context context;

    /**
     * instance is created when InstanceHolder is first accessed. The constructor dereferences
     * serviceManager, so getInstance has to be what triggers it.
     */
    public static class InstanceHolder {
        public static RandomService instance = new RandomService();
    }

    private RandomService() {
        try {
            propertyReader = SystemService.Stub.asInterface(serviceManager.getSystemService());
            // The pinpad is bound only when ro.sp.support reads "true", which is also the default
            // when unset. Otherwise randomProvider stays null. A RemoteException here is only
            // printed, leaving later fields null.
            String fcd = propertyReader.getProperty("ro.sp.support", "true");
            if (fcd.equals("true")) {
                randomProvider = PinpadService.Stub.asInterface(serviceManager.getPinPad(slotIndex));
            }
            permissionChecker = PmService.PmStub.asInterface(serviceManager.getPM());
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    public static RandomService getInstance(Context ctx, AidlDeviceService service) {
        DalLog.log("DAL_LIB_LED", "getInstance ==");
        context = ctx;
        serviceManager = service;
        return InstanceHolder.instance;
    }

    /**
     * Makes up to three attempts, 1 s apart. After the third failure it returns without an
     * exception, keeping whichever interfaces were last set.
     */
    private void rebind() {
        DalLog.log("DAL_LIB_LED", "checkIfNeed reBind");
        int tryTimes = 0;
        while (tryTimes < 3) {
            try {
                serviceManager = AidlDeviceService.Stub.asInterface(ServiceLocator.lookupBinder(ServiceLocator.serviceName));
                propertyReader = SystemService.Stub.asInterface(serviceManager.getSystemService());
                String data = propertyReader.getProperty("ro.sp.support", "true");
                if (data.equals("true")) {
                    randomProvider = PinpadService.Stub.asInterface(serviceManager.getPinPad(slotIndex));
                }
                permissionChecker = PmService.PmStub.asInterface(serviceManager.getPM());
                DalLog.log("DAL_LIB_LED", "reBindIfneed return");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                DalLog.log("DAL_LIB_LED", "reBindIfneed e is " + e);
                tryTimes++;
                DalLog.log("DAL_LIB_LED", "reBindIfneed tryTimes=" + tryTimes);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    // A failing call on the property service means the binder has to be rebound
    private boolean isServiceDead() {
        try {
            propertyReader.ping();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            DalLog.log("DAL_LIB_LED", "checkIfNeed e is " + e);
            return true;
        }
    }

    private void checkAndRebind() {
        if (isServiceDead()) {
            rebind();
        }
    }

    /**
     * The device project (ro.device.project, default "Z3909") must list the feature as supported,
     * and the caller must hold the permission. Each failure is thrown as a RemoteException
     * carrying its message.
     */
    private void checkPermission(String feature, String permission) throws RemoteException {
        String project = getDeviceProject();
        if (!FeatureSupportTable.isSupported(project, feature)) {
            throw new RemoteException(FeatureSupportTable.getUnsupportedMessage());
        }
        if (!hasPermission(permission)) {
            throw new RemoteException(DalLog.getNoPermissionMessage());
        }
    }

    private String getDeviceProject() throws RemoteException {
        return propertyReader.getProperty("ro.device.project", "Z3909");
    }

    private boolean hasPermission(String permission) throws RemoteException {
        // When DalLog reports permission checking as disabled, every permission is granted.
        boolean result = true;
        if (DalLog.isPermissionCheckEnabled()) {
            if (!permissionChecker.checkPermission(context.getPackageName(), permission)) {
                result = false;
                DalLog.log("DAL_LIB_LED", "no Permission");
            }
        }
        return result;
    }

    @Override
    public int generateRandom(int len, byte[] data) throws RemoteException {
        // Runs before any remote call so a dead binder is replaced first.
        checkAndRebind();
        int index = 0;
        DalLog.log("DAL_LIB_LED", "genereateRandomNum==length =" + len);
        checkPermission("genereateRandomNum", "customer");
        // Without the secure processor (ro.sp.support not "true") there is no pinpad to ask.
        if (randomProvider == null) {
            // Reported as a Fail result code rather than an exception.
            return ResultCode.Fail.getCode();
        }
        // Fills data in chunks from getRandom and cuts the last chunk to fit. For len 20 with
        // 8-byte chunks: 8, 8, then 4 of 8. data must hold at least len bytes.
        while (index < len) {
            byte[] res = randomProvider.getRandom();
            if (res.length + index > len) {
                System.arraycopy(res, 0, data, index, len - index);
            } else {
                System.arraycopy(res, 0, data, index, res.length);
            }
            // index advances by the whole chunk even when it was truncated, which is what ends the
            // loop. A len of 0 or less skips it and returns SUCCESS without calling the pinpad.
            index += res.length;
        }
        return ResultCode.SUCCESS.getCode();
    }
}

/*
 * Exposes clock operations (reading the current date-time, setting the time zone, toggling
 * automatic time zone and choosing the time source) as a singleton that forwards them to a remote
 * system service. Each public call first pings that service and rebinds through the service
 * locator if the ping fails. It then checks that the device project supports the feature and that
 * the caller holds the permission, and only then forwards the request. getInstance must run before
 * first use, because the lazily built instance reads the static device service in its constructor.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Clock implements ClockApi {
    private static Context context;
    private static AidlDeviceService deviceService;
    SystemService clockService;
    PmService pmService;


    /**
     * Builds both service handles from the static deviceService that getInstance set; if binding
     * throws, the handles stay null, so the next ping fails and triggers a rebind.
     */
    private Clock() {
        try {
            clockService = SystemService.Stub.asInterface(deviceService.getSystemService());
            pmService=PmService.PmStub.asInterface(deviceService.getPM());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder.INSTANCE is built on the first call only, so later calls replace the static context
     * and device service but do not rebuild the handles the instance already holds.
     */
    public static Clock getInstance(Context ctx, AidlDeviceService dService) {
        DalLog.log("DAL_LIB_Clock", "getInstance ==");
        context = ctx;
        deviceService = dService;
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static Clock INSTANCE = new Clock();
    }

    /**
     * reBindIfneed
     */
    private void rebind() {
        DalLog.log("DAL_LIB_Clock", "checkIfNeed reBind");
        // Makes up to three attempts, sleeping one second after each failure including the last;
        // if all three fail it returns silently and the handles keep their previous values.
        int tryTimes = 0;
        while (tryTimes < 3) {
            try {
                deviceService = AidlDeviceService.Stub.asInterface(ServiceLocator.lookupBinder(ServiceLocator.serviceName));
                clockService = SystemService.Stub.asInterface(deviceService.getSystemService());
                pmService=PmService.PmStub.asInterface(deviceService.getPM());
                DalLog.log("DAL_LIB_Clock", "reBindIfneed return");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                DalLog.log("DAL_LIB_Clock", "reBindIfneed e is " + e);
                tryTimes++;
                DalLog.log("DAL_LIB_Clock", "reBindIfneed tryTimes=" + tryTimes);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Any exception from the ping, including one from a null handle, counts as a dead service.
     */
    private boolean isServiceDead() {
        try {
            clockService.ping();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            DalLog.log("DAL_LIB_Clock", "checkIfNeed e is " + e);
            return true;
        }
    }

    private void checkAndRebind() {
        if (isServiceDead()) {
            rebind();
        }
    }

    /**
     * Throws RemoteException with the unsupported message when the device project lacks the
     * feature, or with the no-permission message when the feature exists but the permission is
     * missing.
     */
    private void checkModelAndPermission(String model, String permission) throws RemoteException {
        if (FeatureSupportTable.isSupported(getDeviceProject(), model)) {
            if (!hasPermission(permission)) {
                throw new RemoteException(DalLog.getNoPermissionMessage());
            }
        } else {
            throw new RemoteException(FeatureSupportTable.getUnsupportedMessage());
        }
    }

    private String getDeviceProject() throws RemoteException {
        // Passes "Z3909" as the default value for the project property.
        return clockService.getProperty("ro.device.project","Z3909");
    }

    private boolean hasPermission(String permission) throws RemoteException {
        boolean ret=true;
        // When permission checking is disabled, every permission counts as granted.
        if (DalLog.isPermissionCheckEnabled()) {
            ret=pmService.checkPermission(context.getPackageName(),permission);
            if(!ret)
                DalLog.log("DAL_LIB_Clock","no Permission");
        }
        return ret;
    }

    @Override
    public int getDateTime(byte[] currentTime) throws RemoteException {
        checkAndRebind();
        checkModelAndPermission("getDateTime", "customer");
        String packageName = context.getPackageName();
        DalLog.log("DAL_LIB_Clock", "packageName=" + packageName);
        // Formats the current time in the default time zone as 14 ASCII digits, year through
        // seconds, and copies them to the start of currentTime. That array must hold at least 14
        // bytes or arraycopy throws, and any bytes beyond the first 14 are left untouched.
        SimpleDateFormat sdf = new SimpleDateFormat();
        // 设置格式
        sdf.applyPattern("yyyyMMddHHmmss");
        // 获取时间
        String time = sdf.format(new Date());
        System.arraycopy(time.getBytes(), 0, currentTime, 0, time.length());
        return ResultCode.SUCCESS.getCode();
    }

    @Override
    public int setTimeZone(TimeZone tz) throws RemoteException {
        checkAndRebind();
        checkModelAndPermission("timeZoneSet", "customer");
        DalLog.log("DAL_LIB_Clock", tz.getID());
        clockService.setTimeZoneId(tz.getID());
        // Returns 0 whenever the call completes; failures surface only as RemoteException.
        return 0;
    }

    @Override
    public void setAutoTimeZoneEnable(boolean auto) throws RemoteException {
        checkAndRebind();
        checkModelAndPermission("autoTimeZoneEnable", "customer");
        clockService.setAutoTimeZone(auto);
    }

    @Override
    public void setProvidedTime(LocationMode mode) throws RemoteException {
        checkAndRebind();
        checkModelAndPermission("setProvidedTime", "customer");
        clockService.setProvidedTimeValue(mode.getValue());
    }
}

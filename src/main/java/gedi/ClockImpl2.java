/*
 * Process-wide singleton that reads the real-time clock into a caller buffer as hex text and sets
 * the system time zone. Construction keeps the application context and binds the system manager
 * once. readTime instead looks up the RTC service through DeviceHolder on every call.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

public class ClockImpl2 implements DataSink {
    private Context appContext;
    private SystemServiceHelper posSystemManager;
    private SystemManager2 systemManager;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile ClockImpl2 instance = null;

    private ClockImpl2(Context context) {
        appContext = context.getApplicationContext();
        initSystemManager(appContext);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    protected static ClockImpl2 getInstance(Context context) {
        if (instance == null) {
            synchronized (ClockImpl2.class) {
                if (instance == null) {
                    instance = new ClockImpl2(context);
                }
            }
        }
        return instance;
    }

    private void initSystemManager(Context context) {
        try {
            posSystemManager = SystemServiceHelper.getInstance(context);
            systemManager = SystemManager2.SystemManagerStub.asInterface(SystemServiceHelper.getSystemBinder());
            Log.d("ClockImpl", "initPosSysSdk");
        } catch (Exception e) {
            // A failure is only printed and leaves systemManager null, which setTimeZone then
            // reports as a RemoteException.
            e.printStackTrace();
        }
    }

    @Override
    public int readTime(byte[] data) throws RemoteException {
        // The caller buffer must hold 14 bytes of text; a null or shorter buffer returns an error
        // code before any service lookup.
        if (data == null || data.length < 14) {
            return -536805375;
        }

        ServiceManager serviceManager = DeviceHolder.getServiceManager();
        if (serviceManager == null) {
            return -536674303;
        }

        ITimeService timeService = ITimeService.Stub.asInterface(serviceManager.getRtcBinder());
        if (timeService == null) {
            return -536674300;
        }

        byte[] timeBytes = new byte[8];
        int ret = timeService.readTime(timeBytes);
        if (ret == 0) {
            // The first 7 of the 8 RTC bytes are rendered by HexUtil.toHex and 14 bytes of that
            // text are copied out; when ret is nonzero, data is left untouched.
            byte[] hexTime = HexUtil.toHex(timeBytes, 7).getBytes();
            System.arraycopy(hexTime, 0, data, 0, 14);
        }
        return ret;
    }

    @Override
    public void setTimeZone(String timeZone) throws RemoteException {
        if (systemManager == null) {
            Log.e("ClockImpl", "setDefaultTimeZone: Error, SystemManager is null!");
            throw new RemoteException("SystemManager is null!");
        }
        if (TextUtils.isEmpty(timeZone)) {
            Log.e("ClockImpl", "setDefaultTimeZone: Error, zoneId is empty!");
            throw new RemoteException("ZoneId is empty!");
        }
        systemManager.setTimeZone(timeZone);
    }
}

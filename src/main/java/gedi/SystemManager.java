package gedi;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Facade over the remote device services. Every public call pings the device service and rebinds
 * if the ping fails. It then checks feature support and permission before forwarding.
 */
public class SystemManager implements SystemManagerApi {

    /**
     * The Manager of device service
     *
     * @see SystemService
     */
    SystemService deviceService;

    /**
     * The Manager of package service
     *
     * @see PmService
     */
    PmService packageService;

    AidlShellMonitor utilService;

    AidlCameraScanCode kioskService;
    /**
     * The instance of AidlDeviceService
     *
     * @see AidlDeviceService
     */
    private static AidlDeviceService serviceProvider;

    /**
     * The context of application
     */
    private static Context appContext;

    /**
     * Runs once, when SingletonHolder is first loaded. It reads the static serviceProvider at that
     * moment, so the first getInstance call must pass a non-null service. A RemoteException leaves
     * the service fields null; the first ping then fails and triggers a rebind.
     */
    private SystemManager() {
        try {
            deviceService = SystemService.Stub
                    .asInterface(serviceProvider.getSystemService());
            packageService = PmService.PmStub.asInterface(serviceProvider.getPM());
            utilService = AidlShellMonitor.Stub.asInterface(serviceProvider.getShellMonitor());
            kioskService = AidlCameraScanCode.Stub.asInterface(serviceProvider.getCameraScanCode());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the single instance of SystemManager.
     *
     * @param context The context of application
     * @param service The instance of AidlDeviceService
     * @return single instance of SystemManager
     */
    public static SystemManager getInstance(Context context, AidlDeviceService service) {
        DalLog.log("DAL_LIB_SystemManager", "getInstance ==");
        // Later calls overwrite the static context and service, but the instance is never rebuilt.
        // Its service fields change only through rebindService.
        appContext = context;
        serviceProvider = service;
        return SingletonHolder.instance;
    }

    /**
     * Holds the single instance of SystemManager.
     */
    public static class SingletonHolder {
        /**
         * The JVM initializes this holder on first access, so construction happens once even with
         * concurrent callers.
         */
        public static SystemManager instance = new SystemManager();
    }

    /**
     * Makes up to 3 attempts and stops at the first success. Each failed attempt is followed by a
     * 1 s sleep, so a total failure blocks the caller for about 3 s. A failure partway through an
     * attempt keeps the fields already assigned in it.
     */
    private void rebindService() {
        DalLog.log("DAL_LIB_SystemManager", "checkIfNeed reBind");
        int checkTimes = 0;
        while (checkTimes < 3) {
            try {
                IBinder binder = ServiceLocator.lookupBinder(ServiceLocator.serviceName);
                serviceProvider = AidlDeviceService.Stub.asInterface(binder);
                deviceService = SystemService.Stub.asInterface(serviceProvider.getSystemService());
                packageService = PmService.PmStub.asInterface(serviceProvider.getPM());
                utilService = AidlShellMonitor.Stub.asInterface(serviceProvider.getShellMonitor());
                kioskService = AidlCameraScanCode.Stub.asInterface(serviceProvider.getCameraScanCode());
                DalLog.log("DAL_LIB_SystemManager", "reBindIfneed return");
                break;
            } catch (Exception e) {
                e.printStackTrace();
                DalLog.log("DAL_LIB_SystemManager", "reBindIfneed e is " + e);
            }

            checkTimes++;
            DalLog.log("DAL_LIB_SystemManager", "reBindIfneed tryTimes=" + checkTimes);
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception counts as broken, including a NullPointerException from a null deviceService.
     */
    private boolean isServiceBroken() {
        try {
            deviceService.ping();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            DalLog.log("DAL_LIB_SystemManager", "checkIfNeed e is " + e);
        }
        return true;
    }

    private void checkAndRebind() {
        if (isServiceBroken()) {
            rebindService();
        }
    }

    /**
     * Check if the application has permission...
     *
     * @param permission the permission
     * @return the boolean
     * @throws RemoteException the remote exception
     */
    private boolean checkPermission(String permission) throws RemoteException {
        // With permission checking disabled, every permission passes without asking the package
        // service.
        if (DalLog.isPermissionCheckEnabled() && !packageService.checkPermission(appContext.getPackageName(), permission)) {
            DalLog.log("DAL_LIB_SystemManager", "no Permission");
            return false;
        }
        return true;
    }

    /**
     * Feature support is checked before permission. Both failures surface as RemoteException
     * carrying different messages. The keys must match FeatureSupportTable entries, and several
     * differ from the method names, for example "scan" and "powerKeyModeSet".
     */
    private void checkAccess(String key, String permission) throws RemoteException {
        if (FeatureSupportTable.isSupported(getProjectName(), key)) {
            if (checkPermission(permission)) {
                return;
            }
            throw new RemoteException(DalLog.getNoPermissionMessage());
        } else {
            throw new RemoteException(FeatureSupportTable.getUnsupportedMessage());
        }
    }

    private String getProjectName() throws RemoteException {
        // When the property is unset, features are looked up under "Z3909".
        return deviceService.getProperty("ro.device.project", "Z3909");
    }

    /**
     * Gets the serial number.
     *
     * @return the serial number
     * @throws RemoteException the remote exception
     */
    @Override
    public String getSerialNumber() throws RemoteException {
        // The rebind must come first, because checkAccess itself calls the device and package
        // services.
        checkAndRebind();
        checkAccess("getDeviceSerialNumber", "customer");
        return deviceService.getProperty("persist.sys.device.sn", "unknown");
    }

    /**
     * Sets the serial number.
     *
     * @param number the new serial number
     * @throws RemoteException the remote exception
     */
    @Override
    public void setSerialNumber(String number) throws RemoteException {
        checkAndRebind();
        checkAccess("setDeviceSerialNumber", "factory");
        // This tests the static serviceProvider, not the deviceService used on the next line.
        if (serviceProvider != null) {
            deviceService.setSerialNumber(number);
        } else {
            DalLog.log("DAL_LIB_SystemManager", "AidlDeviceService null === ");
        }
    }

    /**
     * Sets the date time of device.
     *
     * @param year       the year
     * @param month      the month
     * @param day        the day
     * @param hour       the hour
     * @param minute     the minute
     * @param second the second
     * @throws RemoteException the remote exception
     */
    @Override
    public void setDateTime(int year, int month, int day, int hour, int minute, int second) throws RemoteException {
        checkAndRebind();
        checkAccess("setDateTime", "customer");
        if (null != serviceProvider) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are 0-based, so month 3 becomes 2. Calendar is lenient by default,
            // so out-of-range fields roll over; month 13 becomes January of the next year.
            // Milliseconds keep the current value but are dropped by the format.
            calendar.set(year, month - 1, day, hour, minute, second);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // The format/parse/format round trip yields the same text as formatting once. The
                // service receives local time in the default time zone, to whole seconds.
                Date beijingDate = sdf.parse(sdf.format(calendar.getTime()));
                deviceService.setDateTime(sdf.format(beijingDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            DalLog.log("DAL_LIB_SystemManager", "AidlDeviceService null === ");
        }
    }

    /**
     * Sets 24 hour reboot time.
     *
     * @param hour   the hour
     * @param minute the minute
     * @throws RemoteException the remote exception
     */
    @Override
    public void set24HourRebootTime(int hour, int minute) throws RemoteException {
        checkAndRebind();
        checkAccess("set24HourRebootTime", "customer");
        if (serviceProvider != null) {
            deviceService.setRebootTime(hour, minute);
        } else {
            DalLog.log("DAL_LIB_SystemManager", "AidlDeviceService null === ");
        }
    }

    /**
     * Gets 24 hour reboot time.
     *
     * @return 24 hour reboot time
     * @throws RemoteException the remote exception
     */
    @Override
    public String get24HourRebootTime() throws RemoteException {
        checkAndRebind();
        checkAccess("get24HourRebootTime", "customer");
        if (serviceProvider != null) {
            return deviceService.getRebootTime();
        } else {
            DalLog.log("DAL_LIB_SystemManager", "AidlDeviceService null === ");
        }
        // Returns null only when serviceProvider is null.
        return null;
    }

    /**
     * Registers a listener for the physical key events.
     *
     * @throws RemoteException the remote exception
     */
    @Override
    public void setKeyEventListener(final KeyEventListener mKeyEventListener) throws RemoteException {
        checkAndRebind();
        checkAccess("getPosKeyEvent", "customer");
        // Each call registers a new stub wrapping the listener. A null listener fails only when
        // the first event arrives. For a remote service, events arrive on a binder thread, not the
        // main thread.
        deviceService.setKeyEventListener(new KeyListener.KeyListenerStub() {
            @Override
            public void onKeyEvent(KeyEvent event) throws RemoteException {
                mKeyEventListener.onKeyEvent(event);
            }
        });
    }

    /**
     * set Private ADB key
     *
     * @throws RemoteException the remote exception
     */
    @Override
    public int setPrivateAdbKey(String key) throws RemoteException {
        checkAndRebind();
        checkAccess("setPrivateAdbKey", "customer");
        int result = deviceService.setAdbKey(key);
        DalLog.log("DAL_LIB_SystemManager", " result === " + result);
        return result;
    }

    /**
     * update firmware
     *
     * @throws RemoteException the remote exception
     */
    @Override
    public int updateFirmware(String path) throws RemoteException {
        checkAndRebind();
        checkAccess("updateFirmwareSP", "factory");
        int result = deviceService.updateFirmware(path);
        DalLog.log("DAL_LIB_SystemManager", " result === " + result);
        return result;
    }

    /**
     * Turn on/off the Backlight
     */
    @Override
    public void enableBacklight(boolean bl) throws RemoteException {
        checkAndRebind();
        checkAccess("enableBacklight", "customer");
        DalLog.log("DAL_LIB_SystemManager", "enableBacklight " + "RemoteException=== ");
        int result = deviceService.enableBacklight(bl);
        DalLog.log("DAL_LIB_SystemManager", "enableBacklight " + "result is " + result);
    }

    /**
     * Turn on/off the sound of touch for once
     */
    @Override
    public void enableSound(boolean bl) throws RemoteException {
        checkAndRebind();
        checkAccess("enableSound", "customer");
        DalLog.log("DAL_LIB_SystemManager", "enableSound " + "RemoteException=== ");
        int result = deviceService.enableSound(bl);
        DalLog.log("DAL_LIB_SystemManager", "enableSound " + "result is " + result);
    }

    /**
     * Open SCAN Model
     */
    @Override
    public DeviceStatus scanKey() throws RemoteException {
        checkAndRebind();
        checkAccess("scan", "customer");
        DalLog.log("DAL_LIB_SystemManager", "scan " + "RemoteException=== ");
        int keyCode = deviceService.scanKeyCode();
        DalLog.log("DAL_LIB_SystemManager", "scan " + "keyCode is " + keyCode);
        // These match android.view.KeyEvent codes: HOME 3, BACK 4 (cancel), ENTER 66, DPAD_UP 19,
        // DPAD_DOWN 20, DEL 67 (clear), and digits 0 to 9 at 7 to 16. Any other code gives NONE.
        switch (keyCode) {
            case 3:
                return DeviceStatus.KEY_HOME;
            case 4:
                return DeviceStatus.KEY_CANCEL;
            case 66:
                return DeviceStatus.KEY_ENTER;
            case 19:
                return DeviceStatus.KEY_UP;
            case 20:
                return DeviceStatus.KEY_DOWN;
            case 67:
                return DeviceStatus.KEY_CLEAR;
            case 7:
                return DeviceStatus.KEY_0;
            case 8:
                return DeviceStatus.KEY_1;
            case 9:
                return DeviceStatus.KEY_2;
            case 10:
                return DeviceStatus.KEY_3;
            case 11:
                return DeviceStatus.KEY_4;
            case 12:
                return DeviceStatus.KEY_5;
            case 13:
                return DeviceStatus.KEY_6;
            case 14:
                return DeviceStatus.KEY_7;
            case 15:
                return DeviceStatus.KEY_8;
            case 16:
                return DeviceStatus.KEY_9;
            default:
                DalLog.log("DAL_LIB_SystemManager", "scan " + "return NONE");
                return DeviceStatus.NONE;
        }
    }

    /**
     * Close SCAN Model
     */
    @Override
    public void clearScan() throws RemoteException {
        checkAndRebind();
        checkAccess("clearScan", "customer");
        deviceService.clearScanState();
    }

    /**
     * Set the sound for once touch
     */
    @Override
    public void setPhysicalKeySoundFrequency(int value) throws RemoteException {
        checkAndRebind();
        checkAccess("setPhysicalKeySoundFrequency", "customer");
        deviceService.setSoundFrequency(value);
    }

    /**
     * Set the duration of sound for once touch
     */
    @Override
    public void setPhysicalKeySoundDuration(int value) throws RemoteException {
        checkAndRebind();
        checkAccess("setPhysicalKeySoundDuration", "customer");
        deviceService.setSoundDuration(value);
    }

    /**
     * Set the action when press the power key
     */
    @Override
    public void setPowerKeyMode(PowerAction action) throws RemoteException {
        checkAndRebind();
        checkAccess("powerKeyModeSet", "customer");
        // Stored as the code's decimal text. A null action throws NullPointerException.
        deviceService.setProperty("persist.sys.powerkey.mode", String.valueOf(action.getCode()));
    }

    /**
     * get the action said when press the power key
     *
     * @return the power key action
     * @throws RemoteException the remote exception
     */
    @Override
    public PowerAction getPowerKeyMode() throws RemoteException {
        checkAndRebind();
        checkAccess("powerKeyModeGet", "customer");
        // An unset or empty property, or a code other than RESET or POWEROFF, gives NONE.
        // Non-numeric text throws NumberFormatException.
        String resume = deviceService.getProperty("persist.sys.powerkey.mode", "");
        if (!TextUtils.isEmpty(resume)) {
            int mode = Integer.valueOf(resume);
            if (mode == PowerAction.RESET.getCode()) {
                return PowerAction.RESET;
            }
            if (mode == PowerAction.POWEROFF.getCode()) {
                return PowerAction.POWEROFF;
            }

        }
        return PowerAction.NONE;
    }

    /**
     * Get the build version
     *
     * @return the build version
     * @throws RemoteException the remote exception
     */
    @Override
    public int getImgVersionNumber() throws RemoteException {
        checkAndRebind();
        checkAccess("imgVersionNumberGet", "customer");
        int buildVersion = -1;
        // Takes the second-to-last "_" segment of Build.DISPLAY and strips "V" and dots. For
        // example, "X_V1.2.3_user" gives "V1.2.3", then "123", so the result is 123. Fewer than
        // two segments, or leftover non-digits, give -1. An empty segment, a segment without a
        // dot, or an int overflow gives 0. split drops trailing empty segments, so "A_V1.2_" picks
        // "A".
        String buildNumber = Build.DISPLAY;
        if (buildNumber != null && buildNumber.length() > 0) {
            String[] split = buildNumber.split("_");
            if (split == null || split.length == 0) {
                return buildVersion;
            }
            if (split.length <= 1) {
                return buildVersion;
            }
            String code = split[split.length - 2];
            try {
                // A segment of only dots and "V" leaves "", which passes isNumeric. parseInt then
                // throws, and the catch returns 0.
                if (TextUtils.isEmpty(code)) {
                    return 0;
                } else if (!code.contains(".")) {
                    return 0;
                } else {
                    String version = code.replace("V", "").replace(".", "");
                    if (!isNumeric(version)) {
                        return buildVersion;
                    }
                    buildVersion = Integer.parseInt(version);
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return buildVersion;
    }

    /**
     * Is numeric boolean.
     *
     * @param str the string to check
     * @return the return value
     */
    public boolean isNumeric(String str) {
        // "*" also matches the empty string, so "" counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * press the Cancel button action return to home screen
     */
    @Override
    public void configCancelButtonBehavior(boolean isHome) throws RemoteException {
        checkAndRebind();
        checkAccess("configCancelButtonBehavior", "customer");
        deviceService.setProperty("persist.sys.config_cancel_button_behavior_home", isHome ? "true" : "false");
    }

    /**
     * press the clear button action return to back screen
     *
     * @throws RemoteException the remote exception
     */
    @Override
    public void configClearButtonBehavior(boolean isBack) throws RemoteException {
        checkAndRebind();
        checkAccess("configClearButtonBehavior", "customer");
        deviceService.setProperty("persist.sys.config_clear_button_behavior_back", isBack ? "true" : "false");
    }

    /**
     * Set physical key sound volume
     *
     * @param value the volume value set 0~100
     * @throws RemoteException
     */
    @Override
    public void setPhysicalKeySoundVolume(int value) throws RemoteException {
        checkAndRebind();
        checkAccess("setPhysicalKeySoundVolume", "customer");
        DalLog.log("DAL_LIB_SystemManager", "setPhysicalKeySoundVolume " + "volume is " + value);
        // Values outside 0 to 100 are ignored without an error.
        if (value >= 0 && value <= 100)
            deviceService.setProperty("persist.sys.physicalkeysound.volume", String.valueOf(value));
    }

    /**
     * get physical key sound volume
     *
     * @return the volume value
     * @throws RemoteException
     */
    @Override
    public int getPhysicalKeySoundVolume() throws RemoteException {
        checkAndRebind();
        checkAccess("getPhysicalKeySoundVolume", "customer");
        // Returns 30 when the property is unset. Non-numeric text throws NumberFormatException.
        String resume = deviceService.getProperty("persist.sys.physicalkeysound.volume", "30");
        DalLog.log("DAL_LIB_SystemManager", "getPhysicalKeySoundVolume " + "volume is " + resume);
        return Integer.parseInt(resume);
    }

    /**
     * Brightness up or Volume up button config
     *
     * @param isBrightnessUp true is set bright, false is set volume
     * @throws Exception the Exception
     */
    @Override
    public void setUpButtonConfig(boolean isBrightnessUp) throws Exception {
        checkAndRebind();
        checkAccess("UpButtonConfig", "customer");
        // Stored as "true" or "false".
        deviceService.setProperty("persist.sys.key.change_up_key_behavior", String.valueOf(isBrightnessUp));
    }

    /**
     * Brightness down or Volume down button config
     *
     * @param isBrightnessDown true is set bright, false is set volume
     * @throws Exception the Exception
     */
    @Override
    public void setDownButtonConfig(boolean isBrightnessDown) throws Exception {
        checkAndRebind();
        checkAccess("DownButtonConfig", "customer");
        deviceService.setProperty("persist.sys.key.change_down_key_behavior", String.valueOf(isBrightnessDown));
    }

}

package gedi;

import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Each operation checks its remote manager for null first, because initManagers swallows failures
 * and can leave any of them unset.
 */
public class SystemManagerImpl implements DeviceCallback {
	private Context appContext;
	private static volatile SystemManagerImpl instance = null;
	private  DeviceManager    timeSettings = null;
	private  ModemToolManager     networkManager = null;
	private  SystemManager2      systemSettings = null;
	private  ApplicationManager      applicationManager = null;
	private  SystemServiceHelper        serviceHelper = null;
	private  IDeviceLogManager        logManager = null;
	private final Semaphore uninstallSemaphore = new Semaphore(0);
	private final Semaphore upgradeSemaphore = new Semaphore(0);
	private final List<String> NON_FROZEN_APPS = Arrays.asList( "com.android.providers.settings",
		   "com.ft.possystemapi.server",
		   "com.ftpos.apiservice",
		   "br.com.gertec.service",
		   "com.android.launcher3",
		   "com.android.systemui",
		   "android");
	private final List<String> APP_MANAGER_PACKAGE_BLACKLIST =new  ArrayList<String>();
	private SystemManagerImpl(Context context) {
		// Only the application context is kept, so the singleton does not pin a shorter-lived
		// context.
		this.appContext = context.getApplicationContext();
    	initManagers(appContext);
	}
	/**
	 * Method for obtaining a single (only) instance of class
	 * @return SystemManager instance
	 */
	public static SystemManagerImpl getInstance(Context context) {
		// The first caller's context is the one kept. Contexts passed in later calls are ignored.
		if (instance == null) {
			synchronized (SystemManagerImpl.class) {
				if (instance == null) {
					instance = new SystemManagerImpl(context);
				}
			}
		}
		return instance;
	}
	/**
	 * The assignments run in order inside one try. If any step throws, every manager after it
	 * stays null, and the exception is only printed.
	 */
	private  void initManagers(Context context) {
        try {
        	
            serviceHelper = SystemServiceHelper.getInstance(context);
            applicationManager = ApplicationManager.Stub.asInterface(SystemServiceHelper.getApplicationBinder());
            timeSettings = DeviceManager.Stub.asInterface(SystemServiceHelper.getDeviceBinder());
    		networkManager = ModemToolManager.ModemToolManagerStub.asInterface(SystemServiceHelper.getModemBinder());
    		systemSettings =  SystemManager2.SystemManagerStub.asInterface(SystemServiceHelper.getSystemBinder());
            logManager = IDeviceLogManager.Stub.asInterface(SystemServiceHelper.getLogBinder());
                 
           	Log.d("SystemManagerImpl", "initFtPosSysSdk");

    	} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A method to set date and time
	 * 
	 * @param i4Year   the year.  eg: 2019
	 * @param i4Month  the month, 1 - 12
	 * @param i4Day    the day, 1 - 31
	 * @param i4Hour   the hour,
	 * @param i4Minute the minute,
	 * @param i4Second the second,
	 * @throws Exception
	 */
	@Override
	public void setDateTime(int i4Year, int i4Month, int i4Day, int i4Hour, int i4Minute, int i4Second)
			throws RemoteException {
		// A missing manager is only logged, and the caller gets no error. setAutoTime and
		// setAutoTimeZone throw in the same case.
		if (systemSettings == null) {
			Log.e("SystemManagerImpl", "setDateTime: Error, SystemManager is null!");
			return;
		}
		systemSettings.setDateTime(i4Year, i4Month, i4Day, i4Hour, i4Minute, i4Second);
	}

	/**
	 * A method to set a new factory key
	 *
	 * @param key the new factory key
	 * @throws Exception
	 */
	@Override
	public void setFactoryKey(String key) throws RemoteException {
		// The key is sent only when BatteryService.checkLevel(4) passes. Otherwise the call logs
		// and returns normally.
		if (BatteryService.getInstance(appContext).checkLevel(4)) {
			if (systemSettings == null) {
				Log.e("SystemManagerImpl", "setFactoryKey: Error, SystemManager is null!");
				return;
			}
			systemSettings.setFactoryKey(key);
		} else {
			Log.e("SystemManagerImpl", "setFactoryKey: Error, application is not factory type!");

		}
	}

	/**
	 * A method to set a new enhanced key
	 *
	 * @param key the new enhanced key
	 * @throws Exception
	 */
	@Override
	public void setEnhancedKey(String key) throws RemoteException {
		// The same gate applies as for the factory key: when the check fails, the call only logs.
		if (BatteryService.getInstance(appContext).checkLevel(4)) {
			if (systemSettings == null) {
				Log.e("SystemManagerImpl", "setEnhancedKey: Error, SystemManager is null!");
				return;
			}
			systemSettings.setEnhancedKey(key);
		} else {
			Log.e("SystemManagerImpl", "setEnhancedKey: Error, application is not factory type!");
		}

	}

	/**
	 * A method to set a new customer key
	 *
	 * @param key the new customer key
	 * @throws Exception
	 */
	@Override
	public void setCustomerKey(String key) throws RemoteException {
		// The same gate applies: when the check fails, nothing is sent and no exception reaches
		// the caller.
		if (BatteryService.getInstance(appContext).checkLevel(4)) {
			if (systemSettings == null) {
				Log.e("SystemManagerImpl", "setCustomerKey: Error, SystemManager is null!");
				return;
			}
			systemSettings.setCustomerKey(key);
		} else {
			Log.e("SystemManagerImpl", "setCustomerKey: Error, application is not factory type!");
		}

	}

	/**
	 * A method to set time for 24 hours reboot
	 *
	 *
	 * @param hour   the hour, 0 to 23
	 * @param minute the minute, 0 to 59
	 * @throws Exception
	 */
	@Override
	public void setRebootTime(int hour, int minute) throws RemoteException {
		// The null check runs before range validation, so a missing manager is reported even for
		// bad input.
		if (systemSettings == null) {
			Log.e("SystemManagerImpl", "set24HourRebootTime: Error, SystemManager is null!");
			return;
		}

		// Accepts hour 0 to 23 and minute 0 to 59. Out-of-range values show a toast and return
		// without throwing.
		if (hour < 0 || hour >= 24 || minute < 0 || minute >= 60) {
			BatteryService.showToast(appContext, "set24HourRebootTime: Error, hour or minute is wrong!");
			return;
		}

		systemSettings.set24HourRebootTime(hour, minute);
	}

	/**
	 * Get the time for 24 hours reboot
	 *
	 * @return hour and minute
	 * @throws Exception
	 */
	@Override
	public String getRebootTime() throws RemoteException {
		// Returns an empty string rather than null when the manager is missing.
		if (systemSettings == null) {
			Log.e("SystemManagerImpl", "get24HourRebootTime: Error, SystemManager is null!");
			return "";
		}
		return systemSettings.get24HourRebootTime();
	}

	/**
	 * Method for managing the change of date and time from network data.
	 *
	 * @param enable (true for automatic, false for manual)
	 * @throws Exception
	 */
	@Override
	public void setAutoTime(boolean enable) throws Exception {
		if (timeSettings != null) {
			// Writes 1 or 0 to the global AUTO_TIME setting.
			timeSettings.setSettingValue(0,Settings.Global.AUTO_TIME, enable ? 1:0);
		} else {
			Log.e("SystemManagerImpl", "networkProvidedTimeEnable: Error, DeviceManager is null!");
			// Unlike the key setters, a missing manager here surfaces to the caller as a
			// RemoteException.
			throw new RemoteException("DeviceManager is null!");
		}
	}

	/**
	 * Method for managing determining time zone from network data.
	 *
	 *
	 * @param enable (true for automatic, false for manual)
	 * @throws Exception
	 */
	@Override
	public void setAutoTimeZone(boolean enable) throws Exception {
		if (timeSettings != null) {
			// Writes 1 or 0 to the global AUTO_TIME_ZONE setting.
			timeSettings.setSettingValue(0,Settings.Global.AUTO_TIME_ZONE, enable ? 1:0 );
		} else {
			Log.e("SystemManagerImpl", "autoTimeZoneEnable: Error, DeviceManager is null!");
			throw new RemoteException("DeviceManager is null!");
		}
	}
	static final int FACTORY = 0;
	static final int ENHANCED = 1;
	static final int CUSTOMER = 2;
	private int installResult;
	private int uninstallResult;

	/**
	 * The PEM certificate the system holds at a key level, or null.
	 */
	String getKey(int level) throws RemoteException {
		return systemSettings == null ? null : systemSettings.getKey(level);
	}

	/**
	 * Has the application manager install a file and waits for its result; 0 is success.
	 */
	int install(String path) throws RemoteException {
		if (applicationManager == null) {
			return -536674303;
		}
		applicationManager.install(path, new InstallCallback.Stub() {
			@Override
			public void onInstallResult(int status, String info) {
				installResult = status;
				upgradeSemaphore.release();
			}
		});
		upgradeSemaphore.acquireUninterruptibly();
		return installResult;
	}

	/**
	 * Has the application manager remove a package and waits for its result; 0 is success.
	 */
	int uninstall(String packageName) throws RemoteException {
		if (applicationManager == null) {
			return -536674303;
		}
		applicationManager.uninstall(packageName, new IUnInstallCallback.Stub() {
			@Override
			public void onUninstalled(String name, int code) {
				uninstallResult = code;
				uninstallSemaphore.release();
			}
		});
		uninstallSemaphore.acquireUninterruptibly();
		return uninstallResult;
	}

	boolean setLauncher(String component) throws RemoteException {
		return timeSettings != null && timeSettings.setSystemProperty("persist.sys.default_launcher", component);
	}
}

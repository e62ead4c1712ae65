/*
 * Gives callers one shared LedManager that switches four LEDs through a remote LED service. Each
 * request first pings the system service and, if that fails, re-binds all three remote stubs. It
 * then checks that the device project supports the feature and, when permission checks are on,
 * that the calling package holds the permission. Only then does it send a four-character on/off
 * string.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

public class LedManager implements SecurityVerifier {

	SystemService systemService;
    LedService ledService;
	PmService pmService;

	/**
	 * Replaced on every getInstance call and read by hasPermission for the package name.
	 */
	private static Context appContext;//this is the context
	private static AidlDeviceService service;

    /**
     * Runs once, when SingletonHolder first loads, so the stubs come from the service passed to
     * the first getInstance call; a RemoteException is only printed and leaves the stubs null.
     */
    private LedManager() {
		try {
			systemService = SystemService.Stub.asInterface(service.getSystemService());
            ledService = LedService.Stub.asInterface(service.getLed());
			pmService = PmService.PmStub.asInterface(service.getPM());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }

    /**
     * Stores the context and service and returns the shared instance.
     * @param context is the current context
     * @param s is the AidlDeviceService
     * @return the shared LedManager
     */
    public static LedManager getInstance(Context context,AidlDeviceService s) {
		DalLog.log ( "DAL_LIB_LED", "getInstance ==" );
        appContext = context;
        service = s;
        return SingletonHolder.INSTANCE;
    }
    private static class SingletonHolder {
        public static LedManager INSTANCE = new LedManager();
    }

    /**
     * Throws RemoteException with the unsupported message when the project lacks the feature, and
     * with the no-permission message when the feature is supported but the permission check fails.
     */
    private void checkAccess(String feature,String powerType) throws RemoteException {
		if(FeatureSupportTable.isSupported(getProjectName(), feature)) {
			if (!hasPermission(powerType)) {
				throw new RemoteException(DalLog.getNoPermissionMessage());
			}
		} else {
			throw new RemoteException(FeatureSupportTable.getUnsupportedMessage());
		}
	}

	private String getProjectName() throws RemoteException {
		return systemService.getProperty("ro.device.project", "Z3909");
	}

	private boolean hasPermission(String powerType) throws RemoteException {
		if(!DalLog.isPermissionCheckEnabled()){
			return true;
		}else{
			boolean hasPackagePermission = pmService.checkPermission(appContext.getPackageName(),powerType);
			if(!hasPackagePermission){
				DalLog.log ( "DAL_LIB_LED", "no Permission" );
				return false;
			}else{
				return true;
			}
		}
	}

	/**
	 * Tries up to three times to look the service binder up again and rebuild all three stubs,
	 * sleeping one second after each failed try; after three failures it returns quietly and the
	 * old stubs stay in place.
	 */
	private void reBind(){
		DalLog.log ( "DAL_LIB_LED", "checkIfNeed reBind" );
		int tryTimes=0;
		while(tryTimes<3){
			try {
				service = AidlDeviceService.Stub.asInterface(ServiceLocator.lookupBinder(ServiceLocator.serviceName));
				systemService = SystemService.Stub.asInterface(service.getSystemService());
				ledService = LedService.Stub.asInterface(service.getLed());
				pmService = PmService.PmStub.asInterface(service.getPM());
				DalLog.log ( "DAL_LIB_LED", "reBindIfneed return" );
				return;
			} catch (Exception e1) {
				e1.printStackTrace();
				DalLog.log ( "DAL_LIB_LED", "reBindIfneed e is "+e1 );
			}
			tryTimes++;
			DalLog.log ( "DAL_LIB_LED", "reBindIfneed tryTimes="+tryTimes );
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// probes the system service; an exception means the binding is lost
	private boolean needsRebind() {
		try {
			systemService.ping();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			DalLog.log ( "DAL_LIB_LED", "checkIfNeed e is "+e );
			return true;
		}
	}

	private void checkAndRebind() {
		if (needsRebind()) {
			reBind();
		}
	}

	@Override
	public int setLedStatus(boolean blue, boolean green, boolean orange, boolean red) throws RemoteException {
		// Re-binding runs before checkAccess because that check itself calls the system and PM
		// stubs.
		checkAndRebind();
		checkAccess("led","customer");
		StringBuilder sb = new StringBuilder();
		// The string order is blue, orange, green, red, not parameter order;
		// setLedStatus(true,false,true,false) sends "1100".
		sb.append(blue ? "1" : "0").append(orange ? "1" : "0").append(green ? "1" : "0").append(red ? "1" : "0");
		// A true reply maps to SUCCESS and false to Fail, while remote errors propagate as
		// RemoteException.
		if (ledService.setLedStatus(sb.toString())) {
			return ResultCode.SUCCESS.getValue();
		}
		return ResultCode.Fail.getValue();
	}
}

package gedi;

import android.content.Context;
import android.os.IBinder;

import java.lang.reflect.Method;

public class ServiceLocator {
	private static AidlDeviceService dalService = null;
	public static String serviceName = "topwise_cloudpos_device_service";
	private static Context appContext ;
	private ServiceLocator(){
		DalLog.log("DalLiteUser", "version "+"== V1.4.3");
		init(); 
	}
	/**
	 * The context is stored before InstanceHolder is touched, and the module accessors hand it on.
	 * lookupBinder needs no context, so ServiceLocator2 calls it too. Every later call replaces the
	 * stored context, but init() and the binder lookup run only once.
	 */
	public static ServiceLocator getInstance(Context appContext1){
		DalLog.log("DalLiteUser", "getInstance "+"==");
		appContext = appContext1;
		return  InstanceHolder.instance;
	}
	public static class InstanceHolder {
		public static ServiceLocator instance = new ServiceLocator();
	}

	private void init()  {
		DalLog.log("DalLiteUser", "init "+"== ");
		FeatureSupportTable.initFeatureModels();
		dalService = AidlDeviceService.Stub.asInterface(lookupBinder(serviceName));  
	}
	// Looks up a system service binder through the hidden android.os.ServiceManager via reflection
	public static IBinder lookupBinder(String name) {
		IBinder servicebj = null;
		 Class<?> ServiceManager = null;
			try {
				ServiceManager = Class.forName("android.os.ServiceManager");
				@SuppressWarnings("rawtypes")
				Class[] arrayOfClass = new Class[1];
				arrayOfClass[0] = String.class;
				Method localMethod = ServiceManager.getMethod("getService", arrayOfClass);
				// getService is static, so the receiver passed to invoke is ignored.
				servicebj = (IBinder) localMethod.invoke(ServiceManager, name);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		return servicebj;
	}
	// Looks the device service up again when it was not registered yet at the first lookup
	public void start() {
		if (dalService == null) {
			init();
		}
	}
	/**
	 * Every module accessor hands over the same stored context and the binder-backed dalService,
	 * even when that service is null.
	 */
	public PrinterService getPrinterService() {
		return PrinterServiceImpl.getInstance(appContext,dalService);
	}
	public Exchanger getExchanger() {
		return ExchangerImpl.getInstance(appContext,dalService); 
	}
	public RfCardInterface getRfCardInterface() {
		return CardInterfaceImpl.getInstance(appContext,dalService);  
	} 
	public ClockApi getClockApi() {
		return Clock.getInstance(appContext,dalService);  
	}
	public DataTransmitter getDataTransmitter() {
		return RandomService.getInstance(appContext,dalService);  
	}

	public DataProcessor getDataProcessor() { 
		return DalInfoImpl.getInstance(appContext,dalService);  
	}  
	
	public SecurityService getSecurityService() {
		return KmsService.getInstance(appContext,dalService);  
	}    
	
 	public PinService  getPinService() {
		return PinServiceImpl.getInstance(appContext,dalService);  		  
	}   	 
 	public SecurityVerifier  getSecurityVerifier() {
		return LedManager.getInstance(appContext,dalService);  
	}
 	public CertificateManager  getCertificateManager() {
		return CertificateManagerImpl.getInstance(appContext,dalService);  
	}
 	public SystemManagerApi getSystemManager( ) {
		return SystemManager.getInstance(appContext,dalService);  	 
	}
	

}

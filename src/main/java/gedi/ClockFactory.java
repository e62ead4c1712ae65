/*
 * Gives one shared entry point for device services. getInstance binds two services and creates the
 * single instance only if both bindings report success. Each getter then returns another singleton
 * built from the stored application context. The getters rely on getInstance having succeeded
 * first, since only the constructor sets that context.
 */
package gedi;

import android.content.Context;

public class ClockFactory {
    private static Context appContext;
    private static ClockFactory instance;

    private ClockFactory(Context context) {
        // Stores the application context in a static field that every getter reads.
        appContext = context.getApplicationContext();
    }

    public static ClockFactory getInstance(Context appContext) {
        ClockFactory clockFactory;
        synchronized (ClockFactory.class) {
            if (instance == null) {
                // Both bindings are attempted on each call while no instance exists, so a failed
                // attempt is retried on the next call.
                int result = DeviceHolder.bindPosService(appContext);
                int ret = SysServiceConnector.bindService2(appContext);
                // The crypto and system-manager singletons are created whenever the second binding
                // returns 1, even if the first binding failed.
                if (ret == 1) {
                    CryptoServiceProvider.getInstance(appContext);
                    SystemManagerImpl.getInstance(appContext);
                }
                if (result == 0 && ret == 1) {
                    instance = new ClockFactory(appContext);
                }
            }
            // Stays null when either binding failed, so callers receive null.
            clockFactory = instance;
        }
        return clockFactory;
    }

    public IntOperation getIntOperation() {
        return ModuleClient.getInstance(appContext);
    }

    public PosDeviceApi getPosDeviceApi() {
        return CardReaderImpl.getInstance(appContext);
    }

    public DataSink getDataSink() {
        return ClockImpl2.getInstance(appContext);
    }

    public KeyService getKeyService() {
        return SingletonDevice.getInstance(appContext);
    }

    public SmartCardService getSmartCardService() {
        return PosInfoProvider.getInstance(appContext);
    }

    public ButtonTest getButtonTest() {
        return KeyRegionLayout.getInstance(appContext);
    }

    public KeyManagerInterface getKeyManager() {
        return SdkKeyManager.getInstance(appContext);
    }

    public DeviceService2 getDeviceService() {
        return SingletonProvider.getInstance(appContext);
    }

    public CryptoService getCryptoService() {
        return CryptoServiceProvider.getInstance(appContext);
    }

    public PrintService getPrintService() {
        return BarcodePrinter.getInstance(appContext);
    }

    public SlotService getSlotService() {
        return SlotServiceProvider.getInstance(appContext);
    }

    public DeviceCallback getDeviceCallback() {
        return SystemManagerImpl.getInstance(appContext);
    }
}

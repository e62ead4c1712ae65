package gedi;

import android.content.Context;
import android.os.RemoteException;

/**
 * Sounds the terminal's buzzer: a tone of the first value in Hz for the second value in ms.
 */
public class ModuleClient implements IntOperation {
    private static ModuleClient instance;

    private ModuleClient() {
    }

    /**
     * The context is not used, and every caller shares the one instance.
     */
    protected static ModuleClient getInstance(Context context) {
        synchronized (ModuleClient.class) {
            if (instance == null) {
                instance = new ModuleClient();
            }
            return instance;
        }
    }

    @Override
    public int beep(int frequency, int duration) throws RemoteException {
        ServiceManager manager = DeviceHolder.getServiceManager();
        // Distinct negative codes separate a missing service manager from a missing buzzer binder.
        if (manager == null) {
            return -536674303;
        }
        IBuzzer buzzer = IBuzzer.Stub.asInterface(manager.getBuzzerBinder());
        if (buzzer == null) {
            return -536674300;
        }
        return buzzer.beep(frequency, duration);
    }
}

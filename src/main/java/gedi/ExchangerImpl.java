/*
 * Sounds the terminal's buzzer once DalModule's feature and permission check has passed.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

/** The buzzer: beep(frequency in Hz, duration in ms) sounds it through the beeper binder. */
public class ExchangerImpl extends DalModule implements Exchanger {
    private static ExchangerImpl instance;
    private LedService beeper;

    private ExchangerImpl(AidlDeviceService service) {
        super(service);
        try {
            beeper = LedService.Stub.asInterface(service.getLed());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static synchronized ExchangerImpl getInstance(Context context, AidlDeviceService service) {
        // The context goes into DalModule's static field, which all DAL modules share, and is
        // replaced on every call, even when the instance already exists.
        appContext = context;
        if (instance == null) {
            instance = new ExchangerImpl(service);
        }
        return instance;
    }

    @Override
    public int beep(int frequency, int duration) throws RemoteException {
        // Throws RemoteException without beeping when the buzzer feature is unsupported or the
        // caller lacks the role.
        checkAccess("buzzer", "customer");
        return beeper.beep(frequency, duration);
    }
}

/*
 * Sets device LEDs through a remote service. setLeds looks up the service manager, turns its LED
 * binder into a KeyManagerService, packs four flags into a bit mask and returns the service's
 * result. One shared instance is handed out by getInstance.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

public class SdkKeyManager implements KeyManagerInterface{
    private static SdkKeyManager instance;


    private SdkKeyManager() {
    }

    protected static SdkKeyManager getInstance(Context context) {
        // Locking on the class keeps two concurrent first calls from building two instances.
        synchronized(SdkKeyManager.class) {
            if (instance == null) {
                instance = new SdkKeyManager();
            }

            return instance;
        }
    }

    @Override
    public int setLeds(boolean bit8, boolean bit1, boolean bit4, boolean bit2) throws RemoteException {

            ServiceManager servicemanager = DeviceHolder.getServiceManager();

            if (servicemanager == null)
            {
                // Returned when DeviceHolder has no service manager, before any binder call is
                // made.
                return -536674303;
            }

            KeyManagerService key = KeyManagerService.Stub.asInterface(

                    servicemanager.getLedBinder());

        if (key == null)
        {
            // This code is returned when asInterface yields null, which happens when
            // getLedBinder returned null.
            return -536674300;
        }

        int flags = 0;

        // Each flag sets the bit its name gives: with bit8 and bit2 true, the mask is 0x08 | 0x02
        // = 10.
        if (bit8)flags |= 0x08;
        if (bit1)flags |= 0x01;
        if (bit4)flags |= 0x04;
        if (bit2)flags |= 0x02;

        return key.getLedState(flags);

    }
}

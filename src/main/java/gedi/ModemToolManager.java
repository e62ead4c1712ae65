package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface with a stub whose asInterface turns an IBinder into this interface. It returns
 * the local object when it lives in the same process, and otherwise a proxy that only exposes the
 * binder it wraps.
 */
public abstract interface ModemToolManager extends IInterface {

    public static abstract class ModemToolManagerStub extends Binder implements ModemToolManager {
        private static class ModemToolManagerProxy implements ModemToolManager {
            public IBinder remote;

            public ModemToolManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }

        /**
         * A null binder gives null. A local object registered under the descriptor string and
         * implementing this interface is returned as it is. Anything else is wrapped in a new
         * proxy.
         */
        public static ModemToolManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface("com.ft.possystemapi.server.modem.IModemToolManager");
            if (iIn != null) {
                if (iIn instanceof ModemToolManager) {
                    return (ModemToolManager) iIn;
                }
            }
            return new ModemToolManagerProxy(obj);
        }

    }

}

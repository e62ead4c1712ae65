package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of the bound system service; it hands out its managers' binders by type.
 */
public interface PosSysService extends IInterface {
    /**
     * The int type picks which manager's binder comes back.
     */
    IBinder getManager(int type) throws RemoteException;

    abstract class Stub extends Binder implements PosSysService {
        public static final String DESCRIPTOR = "com.ft.possystemapi.server.IPosSysService";

        /**
         * This returns null for a null binder, or for one with no local PosSysService under
         * DESCRIPTOR.
         */
        public static PosSysService asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof PosSysService ? (PosSysService) iin : null;
        }
    }
}

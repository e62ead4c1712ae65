package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of the terminal's feature table: whether a piece of hardware is fitted.
 */
public interface FeatureService extends IInterface {
    boolean checkFeature(int featureId) throws RemoteException;

    abstract class Stub extends Binder implements FeatureService {
        public static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.feature.IFeature";

        public static FeatureService asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            // A null binder, or one without a local object for this descriptor, gives null. No
            // proxy is built, so only an in-process object comes back.
            return iin instanceof FeatureService ? (FeatureService) iin : null;
        }
    }
}

package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the terminal's feature table: whether a piece of hardware is fitted.
 */
public interface FeatureService extends IInterface {
    boolean checkFeature(int featureId) throws RemoteException;

    abstract class Stub extends Binder implements FeatureService {
        public static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.feature.IFeature";

        public static FeatureService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof FeatureService ? (FeatureService) iin : new Proxy(obj);
        }

        private static class Proxy implements FeatureService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean checkFeature(int featureId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(featureId);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

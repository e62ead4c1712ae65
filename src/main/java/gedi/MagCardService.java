/*
 * Client side of a binder interface with two yes-or-no queries about a magnetic card. asInterface
 * hands back the service object directly when it lives in the same process, and otherwise wraps
 * the binder in a Proxy. Each Proxy call marshals an interface token, sends a fixed transaction
 * code and reads one int, where nonzero means true.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MagCardService extends IInterface {
    boolean isTrackDataReady() throws RemoteException;

    boolean isCardSwiped() throws RemoteException;

    public static abstract class Stub extends Binder implements MagCardService {
        public static MagCardService asInterface(IBinder binder) {
            // A null binder gives null rather than a Proxy.
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("com.topwise.cloudpos.aidl.magcard.AidlMagCard");
            // A local implementation is used directly, so no parcels are built.
            if (iInterface != null && iInterface instanceof MagCardService)
                return (MagCardService)iInterface;
            return new Proxy(binder);
        }

        private static class Proxy implements MagCardService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean isTrackDataReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.magcard.AidlMagCard");
                    // The transaction codes 4 and 5 must match the numbering the service uses for
                    // these queries.
                    this.remote.transact(4, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply before any result is
                    // read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isCardSwiped() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.magcard.AidlMagCard");
                    // Same exchange as isTrackDataReady, with transaction code 5.
                    this.remote.transact(5, data, reply, 0);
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

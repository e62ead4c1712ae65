/*
 * Provides Binder glue for a remote log manager interface that declares no operations of its own.
 * asInterface returns null for a null binder. It returns the local object when the binder is in
 * this process and implements the interface. Otherwise it wraps the binder in a Proxy that only
 * exposes that binder.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDeviceLogManager extends IInterface {
    public static abstract class Stub extends Binder implements IDeviceLogManager {
        private static class Proxy implements IDeviceLogManager {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
        }

        public static IDeviceLogManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.ft.possystemapi.server.log.IDeviceLogManager");
            if (iin == null || !(iin instanceof IDeviceLogManager)) {
                return new Proxy(obj);
            }
            return (IDeviceLogManager) iin;
        }
    }
}

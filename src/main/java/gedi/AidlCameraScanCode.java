/*
 * Binder client wrapper for the service named by DESCRIPTOR: asInterface turns a raw IBinder into
 * this interface, but the proxy offers no calls beyond asBinder.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface AidlCameraScanCode extends IInterface {
    abstract class Stub extends Binder implements AidlCameraScanCode {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.camera.AidlCameraScanCode";

        public static AidlCameraScanCode asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                // A same-process object attached under DESCRIPTOR is returned directly, and any
                // other binder is wrapped in a Proxy that only keeps the reference. A null binder
                // yields null.
                return (iInterface != null && iInterface instanceof AidlCameraScanCode) ? (AidlCameraScanCode) iInterface : new AidlCameraScanCode.Stub.Proxy(iBinder);
            }
        }

        private static class Proxy implements AidlCameraScanCode {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

        }
    }
}

/*
 * Binder interface in which getBinder returns a binder for a code, and Stub.asInterface turns a
 * raw IBinder back into a BinderPool.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The key manager's binder pool: hands out the key service's binder by code. */
public interface BinderPool extends IInterface {
    IBinder getBinder(int binderCode) throws RemoteException;

    abstract class Stub extends Binder implements BinderPool {
        static final String DESCRIPTOR = "gedi.BinderPool";

        /**
         * Returns the local object only when this process registered it under DESCRIPTOR. A null
         * binder or one from another process gives null, because no proxy is built.
         */
        static BinderPool asInterface(IBinder binder) {
            IInterface iin = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof BinderPool ? (BinderPool) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

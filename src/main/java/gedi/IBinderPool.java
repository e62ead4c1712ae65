/*
 * Binder pool that maps an int code to a sub-binder. Its Stub resolves only local objects attached
 * under DESCRIPTOR; otherwise it gives null.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The base binder pool: hands out the base service's sub-binders by code. */
public interface IBinderPool extends IInterface {
    IBinder queryBinder(int binderCode) throws RemoteException;

    abstract class Stub extends Binder implements IBinderPool {
        static final String DESCRIPTOR = "gedi.IBinderPool";

        /**
         * For a null binder, or a remote one, the result is null.
         */
        static IBinderPool asInterface(IBinder binder) {
            IInterface iin = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IBinderPool ? (IBinderPool) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

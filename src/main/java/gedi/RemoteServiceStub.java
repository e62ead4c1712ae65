/*
 * Declares the single key-load call of a binder service, and an abstract base class that serves as
 * its own binder.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The factory service that GediBridge binds when PPComp is present; a fallback key loader. */
public interface RemoteServiceStub extends IInterface {
    int updateKeyWithAlgorithm(int keyType, int algorithm, int protectKeyType, byte[] certData, byte[] key, boolean check, int checkLen, byte[] checkValue, String packageName, int pinKeyIdx) throws RemoteException;

    abstract class RemoteServiceProxy extends Binder implements RemoteServiceStub {
        static final String DESCRIPTOR = "gedi.RemoteServiceStub";

        static RemoteServiceStub asInterface(IBinder binder) {
            // Returns the local object found under DESCRIPTOR; a null binder, or one with nothing
            // attached under that descriptor, gives null.
            IInterface iin = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof RemoteServiceStub ? (RemoteServiceStub) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Binder callback that receives an install outcome as a status int and an info string. The server
 * side subclasses Stub and implements onInstallResult.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public  interface InstallCallback extends IInterface {
    void onInstallResult(int status, String info) throws RemoteException;

    public static abstract class Stub extends Binder implements InstallCallback {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object within the same
            // process.
            attachInterface(this, "com.ft.possystemapi.server.application.InstallCallback");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)  throws RemoteException {
            // Code 1 is the only transaction handled; INTERFACE_TRANSACTION is Binder's
            // interface-descriptor query, answered with the descriptor string; anything else goes
            // to Binder.
            if (code != 1) {
                if (code != INTERFACE_TRANSACTION)
                    return super.onTransact(code, data, reply, flags);
                reply.writeString("com.ft.possystemapi.server.application.InstallCallback");
                return true;
            }
            // Parcels without the matching interface token are rejected. The int and the string
            // are read in the order the caller wrote them.
            data.enforceInterface("com.ft.possystemapi.server.application.InstallCallback");
            onInstallResult(data.readInt(), data.readString());
            // Tells the caller the call completed without an exception.
            reply.writeNoException();
            return true;
        }
    }
}

/*
 * Binder stub that delivers an uninstall result to onUninstalled. Transaction code 1 must carry
 * the descriptor string, followed by the package name and an int code. The reply holds only the
 * no-exception header.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUnInstallCallback extends IInterface
{
    void onUninstalled(String packageName, int code) throws RemoteException;

    public abstract static class Stub extends Binder implements IUnInstallCallback
    {
        public Stub() {
            this.attachInterface(this, "com.ft.possystemapi.server.application.UnInstallCallback");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.ft.possystemapi.server.application.UnInstallCallback");
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.ft.possystemapi.server.application.UnInstallCallback");
                    // Arguments are read in call order, so swapping readString and readInt would
                    // misparse the parcel.
                    this.onUninstalled(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}

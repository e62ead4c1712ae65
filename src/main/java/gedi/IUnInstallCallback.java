package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUnInstallCallback extends IInterface
{
    void onUninstalled(String p1, int p2) throws RemoteException;

    public abstract static class Stub extends Binder implements IUnInstallCallback
    {
        public Stub() {
            this.attachInterface((IInterface)this, "com.ft.possystemapi.server.application.UnInstallCallback");
        }

        public IBinder asBinder() {
            return (IBinder)this;
        }

        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            switch (n) {
                case 1598968902: {
                    parcel2.writeString("com.ft.possystemapi.server.application.UnInstallCallback");
                    return true;
                }
                case 1: {
                    parcel.enforceInterface("com.ft.possystemapi.server.application.UnInstallCallback");
                    this.onUninstalled(parcel.readString(), parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(n, parcel, parcel2, n2);
                }
            }
        }
    }
}

/*
 * Declares a key-event callback and a Binder stub that receives it from a remote caller, with
 * subclasses supplying onKeyEvent. The constructor registers the stub under its descriptor, so a
 * same-process lookup returns it directly.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface KeyListener extends IInterface {
    void onKeyEvent(KeyEvent keyEvent) throws RemoteException;

    abstract class KeyListenerStub extends Binder implements KeyListener {
        public KeyListenerStub() {
            attachInterface(this, "com.topwise.cloudpos.aidl.system.AidlPosKeyListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The request holds a presence flag int. When it is nonzero, a KeyEvent follows and is
            // unparcelled; otherwise onKeyEvent receives null. No reply is written.
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface("com.topwise.cloudpos.aidl.system.AidlPosKeyListener");
                onKeyEvent(data.readInt() != 0 ? (KeyEvent) KeyEvent.CREATOR.createFromParcel(data) : null);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.topwise.cloudpos.aidl.system.AidlPosKeyListener");
                return true;
            }
        }
    }
}

/*
 * Client proxy for a service with a single call, execute. It sends an int code, three bytes, a
 * byte payload and an optional callback binder in one synchronous transaction. execute returns
 * nothing, so the only return channel it passes along is the callback, for example a
 * DefaultShellMonitorCallback.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlShellMonitor extends IInterface {
    void execute(int code, byte param1, byte param2, byte param3, byte[] data, InstructionSendDataCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements AidlShellMonitor {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.shellmonitor.AidlShellMonitor";

        public static AidlShellMonitor asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                // Returns the local object for a matching in-process binder, otherwise a Proxy;
                // null stays null.
                return (iInterface != null && iInterface instanceof AidlShellMonitor) ? (AidlShellMonitor) iInterface : new AidlShellMonitor.Stub.Proxy(iBinder);
            }
        }

        private static class Proxy implements AidlShellMonitor {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void execute(int code, byte param1, byte param2, byte param3, byte[] payload, InstructionSendDataCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.shellmonitor.AidlShellMonitor");
                    // Fields are written in the order code, three bytes, payload, callback, and
                    // the service side must read them in that same order.
                    data.writeInt(code);
                    data.writeByte(param1);
                    data.writeByte(param2);
                    data.writeByte(param3);
                    // Parcel writes a null payload as length -1, so it reaches the service as
                    // null.
                    data.writeByteArray(payload);
                    // Sends the callback's binder so the service can call back into this process;
                    // null sends no callback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}

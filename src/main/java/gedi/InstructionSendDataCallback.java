/*
 * Receiving side of a binder callback: a remote process delivers a status byte and a byte array,
 * and Stub unpacks them and calls onInstructionData in this process. Callers subclass Stub and
 * pass the instance along when they send a shell-monitor command.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstructionSendDataCallback extends IInterface {

    public static abstract class Stub extends Binder implements InstructionSendDataCallback {

        public Stub() {
            // The descriptor must match the one the sender writes, or enforceInterface rejects the
            // incoming call.
            this.attachInterface(this, "com.topwise.cloudpos.aidl.shellmonitor.InstructionSendDataCallback");
        }


        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String DESCRIPTOR = "com.topwise.cloudpos.aidl.shellmonitor.InstructionSendDataCallback";

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case IBinder.FIRST_CALL_TRANSACTION: {
                    // Arguments are read in the order the sender wrote them, the byte first and
                    // then the array; createByteArray returns null when a null array was written.
                    data.enforceInterface(DESCRIPTOR);
                    byte _arg0;
                    _arg0 = data.readByte();
                    byte[] _arg1;
                    _arg1 = data.createByteArray();
                    this.onInstructionData(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other transaction code falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

    }

    void onInstructionData(byte cmd1, byte[] cmd2) throws RemoteException;
}

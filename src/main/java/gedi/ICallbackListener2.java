/*
 * Server side of a binder callback that hands card events to onCardData. onTransact unpacks the
 * event code, the input bytes and the requested output sizes, then allocates the output arrays. It
 * lets the implementation fill them and writes the status and both arrays back in the reply.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallbackListener2 extends IInterface
{
    int onCardData(int eventCode, byte[] input, byte[] output, int[] outputLength) throws RemoteException;

    public abstract static class Stub extends Binder implements ICallbackListener2
    {
        public Stub() {
            // Registers the descriptor "ICallbackListener", which an incoming call must carry for
            // enforceInterface to accept it.
            this.attachInterface(this, "ICallbackListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            switch (n) {
                case INTERFACE_TRANSACTION: {
                    parcel2.writeString("ICallbackListener");
                    return true;
                }
                case FIRST_CALL_TRANSACTION: {
                    parcel.enforceInterface("ICallbackListener");
                    final int int1 = parcel.readInt();
                    final byte[] byteArray = parcel.createByteArray();
                    final int int2 = parcel.readInt();
                    byte[] array;
                    // A negative size means no output is wanted, so the array stays null and is
                    // written back as null; a size of 8 gives a zeroed eight-byte buffer.
                    if (int2 < 0) {
                        array = null;
                    }
                    else {
                        array = new byte[int2];
                    }
                    final int int3 = parcel.readInt();
                    int[] array2 = null;
                    if (int3 >= 0) {
                        array2 = new int[int3];
                    }
                    final int onCardData = this.onCardData(int1, byteArray, array, array2);
                    parcel2.writeNoException();
                    // Reply order is the no-exception header, the return value, then the two
                    // output arrays.
                    parcel2.writeInt(onCardData);
                    parcel2.writeByteArray(array);
                    parcel2.writeIntArray(array2);
                    return true;
                }
                default: {
                    return super.onTransact(n, parcel, parcel2, n2);
                }
            }
        }
    }
}

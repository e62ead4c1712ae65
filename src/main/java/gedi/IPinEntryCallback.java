package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback the PIN pad calls during PIN entry (the shape of ICallbackListener); it fills the output
 * buffers and returns a result code.
 */
public interface IPinEntryCallback extends IInterface {
    int onResult(int code, byte[] data, byte[] output, int[] len) throws RemoteException;

    abstract class Stub extends Binder implements IPinEntryCallback {
        static final String DESCRIPTOR = "gedi.IPinEntryCallback";

        public Stub() {
            // Attaching under DESCRIPTOR lets queryLocalInterface find this callback as a local
            // object; the other stubs here skip this.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Binder interface of the card service: chip detection, APDU exchange, card serial, reader mode,
 * contactless information and random numbers. Results come back through caller arrays, and the
 * Stub resolves only local objects.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The terminal's card service, looked up by the name "scservice" through ServiceLocator2. */
public interface IscService extends IInterface {
    int iccDetect() throws RemoteException;
    /**
     * Reply bytes go to out with their length in outLen[0]; the status word goes to sw.
     */
    int sendApdu(int slot, byte[] in, int inLen, byte[] out, int[] outLen, byte[] sw) throws RemoteException;
    int getCardSerial(byte[] out, int[] len) throws RemoteException;
    int setMode(int reader, int openClose) throws RemoteException;
    int readContactlessInfo(byte[] out, int[] len) throws RemoteException;
    int generateRandomNum(int len, byte[] out) throws RemoteException;

    abstract class Stub extends Binder implements IscService {
        static final String DESCRIPTOR = "gedi.IscService";

        static IscService asInterface(IBinder binder) {
            IInterface iin = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IscService ? (IscService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

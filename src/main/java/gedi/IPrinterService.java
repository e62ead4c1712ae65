/*
 * Binder interface of the printer sub-service. Its calls return status codes, and getState and
 * queryInfo fill a caller object or array. The Stub resolves only local objects and leaves
 * asBinder to subclasses.
 */
package gedi;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of the terminal's printer sub-service. Each call returns the printer's status code.
 */
public interface IPrinterService extends IInterface {
    int getStatus() throws RemoteException;

    int queryPaper() throws RemoteException;

    int cutPaper() throws RemoteException;

    String getVersion() throws RemoteException;

    int setAlignment(int alignment) throws RemoteException;

    int setPosition(int x, int y) throws RemoteException;

    int printBitmap(Bitmap bitmap) throws RemoteException;

    int printImage(Bitmap bitmap, Bundle options) throws RemoteException;

    int printData(byte[] data, Bundle options) throws RemoteException;

    /**
     * Fills the passed TextLines rather than returning a new one.
     */
    int getState(TextLines state) throws RemoteException;

    /**
     * The value for item is written into value.
     */
    int queryInfo(int item, int[] value) throws RemoteException;

    int setGrayLevel(int level) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterService {
        public static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.printer.IPrinter";

        /**
         * Gives null for a null or non-local binder.
         */
        public static IPrinterService asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IPrinterService ? (IPrinterService) iin : null;
        }
    }
}

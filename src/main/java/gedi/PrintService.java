/*
 * Printer operations offered to callers: start and finish, bitmap and barcode printing with
 * alignment and offset, and status, sensor and gray-level access, each returning an int result.
 */
package gedi;

import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * The terminal's printer.
 */
public interface PrintService {

    int initialize() throws RemoteException;

    int finish() throws RemoteException;

    int printBitmap(Bitmap bitmap, int width, int height, Alignment alignment, int offset) throws RemoteException;

    int printColorBitmap(Bitmap bitmap, int width, int height, Alignment alignment, int offset) throws RemoteException;

    int printBarcode(String data, BarcodeFormat format, int width, int height, Alignment alignment, int offset) throws RemoteException;

    /**
     * Takes the same data, format, size and offset as printBarcode, but no Alignment.
     */
    int printBarcodeNoAlign(String data, BarcodeFormat format, int width, int height, int offset) throws RemoteException;

    int getPaperStatus() throws RemoteException;

    int getPrinterState(int[] state) throws RemoteException;

    int readSensor(int nSensor, byte[] pbData) throws RemoteException;

    int setGrayLevel(int level) throws RemoteException;
}

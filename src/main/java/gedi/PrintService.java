package gedi;

import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * The terminal's printer.
 */
public interface PrintService {

    int initialize() throws RemoteException;

    int finish() throws RemoteException;

    int printBitmap(Bitmap bitmap, int nWidth, int align, Alignment bmpAlign, int threshold) throws RemoteException;

    int printColorBitmap(Bitmap bitmap, int i, int i1, Alignment imageAlignment, int i2) throws RemoteException;

    int printBarcode(String s, BarcodeFormat format, int i, int i1, Alignment imageAlignment, int i2) throws RemoteException;

    int printBarcodeNoAlign(String s, BarcodeFormat format, int i, int i1, int i2) throws RemoteException;

    int getPaperStatus() throws RemoteException;

    int getPrinterState(int[] state) throws RemoteException;

    int readSensor(int nSensor, byte[] pbData) throws RemoteException;

    int queryState(int i) throws RemoteException;
}

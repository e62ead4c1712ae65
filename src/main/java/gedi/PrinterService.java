package gedi;

import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * The thermal printer as GediClient drives it; the comments give the DAL feature of each call.
 * Results are 0 when done.
 */
public interface PrinterService {
    /** printInit */
    int getPrinterStatus() throws RemoteException;

    /** clearPrintDataCache */
    int getPaperStatus() throws RemoteException;

    /** printFinish: the printer's status after the batch */
    int readPrinterState() throws RemoteException;

    /** PrintPaperGap: feeds this many lines */
    int setPrintDensity(int lines) throws RemoteException;

    /** printBarCodeBase: the barcode, height pixels high, at a zoom level */
    int printText(String text, BarcodeType type, ZoomLevel zoom, int height, int whiteSpace) throws RemoteException;

    /** printImageBase: the bitmap scaled to width x height, aligned, offset pixels in */
    int printBitmap(Bitmap bitmap, int width, int height, Alignment alignment, int offset) throws RemoteException;

    /** getPrinterStatus: status[0] is 0 ready, 7 busy, 138 out of paper, 139 overheated */
    int printData(int[] status) throws RemoteException;

    /** getClearPrinterMileage: selector 1 reads the paper used into 4 big-endian bytes, 0 clears it */
    int readPrinterInfo(int selector, byte[] info) throws RemoteException;

    /** setGrayLevel */
    int setPrinterMode(int grayLevel) throws RemoteException;

    /** setPrintThreshold: the luminance below which a pixel prints black */
    void setPrinterSpeed(int threshold) throws RemoteException;
}

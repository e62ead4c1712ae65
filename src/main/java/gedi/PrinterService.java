package gedi;

import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * The thermal printer as GediClient drives it. Results are 0 when done.
 */
public interface PrinterService {
    /**
     * This opens a print batch, and finishes with 0 when done.
     */
    int printInit() throws RemoteException;

    int clearPrintDataCache() throws RemoteException;

    /** The printer's status after the batch */
    int printFinish() throws RemoteException;

    /** PrintPaperGap: feeds this many lines */
    int feedPaper(int lines) throws RemoteException;

    /** printBarCodeBase: the barcode, height pixels high, at a zoom level */
    int printBarcode(String text, BarcodeType type, ZoomLevel zoom, int height, int whiteSpace) throws RemoteException;

    /** printImageBase: the bitmap scaled to width x height, aligned, offset pixels in */
    int printBitmap(Bitmap bitmap, int width, int height, Alignment alignment, int offset) throws RemoteException;

    /** status[0] is 0 ready, 7 busy, 138 out of paper, 139 overheated */
    int getPrinterStatus(int[] status) throws RemoteException;

    /** getClearPrinterMileage: selector 1 reads the paper used into 4 big-endian bytes, 0 clears it */
    int readPrinterInfo(int selector, byte[] info) throws RemoteException;

    /**
     * The level is also kept for every later bitmap and barcode.
     */
    int setGrayLevel(int grayLevel) throws RemoteException;

    /** The luminance below which a pixel prints black */
    void setPrintThreshold(int threshold) throws RemoteException;
}

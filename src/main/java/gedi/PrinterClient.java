/*
 * A thin printer wrapper over the binder pool: the constructor looks up the base service once, and
 * each method passes its arguments straight to one printer call on that service and returns its
 * result.
 */
package gedi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * GediBridge's printer module: forwards to the printer calls of the base service, like
 * BankCardReader does for the card readers.
 */
class PrinterClient extends BinderPoolConnector {

    PrinterClient(Context context) {
        // Called before queryBinder is used; the instance it returns is not kept.
        BinderPoolConnector.getInstance(context);
        secondaryBinder = IBaseService.Stub.asInterface(queryBinder(-1));
    }

    int getStatus() throws RemoteException {
        // getStatus is served by printerInit, so every status read issues the init call.
        return secondaryBinder.printerInit();
    }

    int getPaperStatus() throws RemoteException {
        return secondaryBinder.printerPaperStatus();
    }

    int printFinish() throws RemoteException {
        return secondaryBinder.printerFinish();
    }

    int setGrayLevel(int level) throws RemoteException {
        return secondaryBinder.printerSetGray(level);
    }

    int printCommand(int cmd, int lines) throws RemoteException {
        return secondaryBinder.printerFeed(cmd, lines);
    }

    int printBarcode(String data, BarcodeType type, ZoomLevel size, int align, int height) throws RemoteException {
        // Enums are sent as ordinals, so reordering BarcodeType or ZoomLevel constants changes the
        // numbers the service receives. align and height are passed through as given.
        return secondaryBinder.printerBarcode(data, type.ordinal(), size.ordinal(), align, height);
    }

    int printBitmap(Bitmap bitmap, int width, int height, Alignment align, int offset) throws RemoteException {
        // Alignment is also sent as its ordinal.
        return secondaryBinder.printerBitmap(bitmap, width, height, align.ordinal(), offset);
    }

    int printPdf417(String data, int width, int height, int whiteSpace) throws RemoteException {
        return secondaryBinder.printerPdf417(data, width, height, whiteSpace);
    }

    int readPrinterStatus(int[] status) throws RemoteException {
        return secondaryBinder.printerStatus(status);
    }

    int readInfo(int which, byte[] data) throws RemoteException {
        return secondaryBinder.printerInfo(which, data);
    }
}

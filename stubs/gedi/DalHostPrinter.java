package gedi;

import android.graphics.Bitmap;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the terminal's thermal printer (AidlPrinter): it keeps each printed line image in
 * printed, counts fed lines and the paper used (in pixel rows), and reports its status (0 ready,
 * 138 out of paper once the roll's paperLeft rows are used up).
 */
class DalHostPrinter extends PrinterService2.Stub {
    final List<Bitmap> printed = new ArrayList<>();
    int status;
    int density;
    int fedLines;
    long paperUsed;
    long paperLeft = Long.MAX_VALUE;

    DalHostPrinter() {
        attachInterface(this, "com.topwise.cloudpos.aidl.printer.AidlPrinter");
    }

    public IBinder asBinder() {
        return this;
    }

    public int getStatus() {
        return paperLeft <= 0 ? 138 : status;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public int getSpeed() {
        return 0;
    }

    public void feedPaper() {
        fedLines++;
        paperUsed += 24;
        paperLeft -= 24;
    }

    public boolean printBitmap(Bitmap bitmap, int density) {
        if (getStatus() != 0) {
            return false;
        }
        printed.add(bitmap);
        paperUsed += bitmap.getHeight();
        paperLeft -= bitmap.getHeight();
        return true;
    }

    public void registerCallback(PrintCallback callback) {
    }

    /** 0 reads the paper used, 1 reads it and starts again from zero. */
    public long getCounter(int clear) {
        long used = paperUsed;
        if (clear == 1) {
            paperUsed = 0;
        }
        return used;
    }
}

package gedi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the terminal's thermal printer: it keeps what it was given to print (bitmaps and
 * barcode data with their mode and size) and the paper used, in dot rows.
 */
public class DeviceHostPrinter extends IPrinterService.Stub {
    public boolean paper = true;
    public int temperature = 30;
    public int alignment;
    public int offset;
    public int density;
    public int paperUsed;
    public final List<Bitmap> bitmaps = new ArrayList<>();
    public final List<String> barcodes = new ArrayList<>();
    public final List<Bundle> barcodeOptions = new ArrayList<>();

    public DeviceHostPrinter() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    /**
     * 0 with paper, 1 without.
     */
    @Override
    public int queryPaper() {
        return paper ? 0 : 1;
    }

    /**
     * Ends the print job: 0, or 115 without paper.
     */
    @Override
    public int cutPaper() {
        return paper ? 0 : 115;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    /**
     * Takes the alignment of what follows: 1 left, 2 centre, 4 right.
     */
    @Override
    public int setAlignment(int alignment) {
        this.alignment = alignment;
        return 0;
    }

    @Override
    public int setPosition(int x, int y) {
        offset = x;
        return 0;
    }

    @Override
    public int printBitmap(Bitmap bitmap) {
        if (!paper) {
            return 1;
        }
        bitmaps.add(bitmap);
        paperUsed += bitmap.getHeight();
        return 0;
    }

    @Override
    public int printImage(Bitmap bitmap, Bundle options) {
        return printBitmap(bitmap);
    }

    @Override
    public int printData(byte[] data, Bundle options) {
        if (!paper) {
            return 1;
        }
        barcodes.add(new String(data));
        barcodeOptions.add(options);
        paperUsed += options.getInt("height");
        return 0;
    }

    /**
     * Reports ready (paper present), the head temperature and the busy mode (0, idle).
     */
    @Override
    public int getState(TextLines state) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(paper ? 1 : 0);
        parcel.writeInt(temperature);
        parcel.writeInt(0);
        parcel.setDataPosition(0);
        state.readFromParcel(parcel);
        parcel.recycle();
        return 0;
    }

    /**
     * Item 0 reads the paper used; item 1 clears it.
     */
    @Override
    public int queryInfo(int item, int[] value) {
        if (item == 1) {
            paperUsed = 0;
        }
        value[0] = paperUsed;
        return 0;
    }

    @Override
    public int setGrayLevel(int level) {
        density = level;
        return 0;
    }
}

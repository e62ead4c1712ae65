/*
 * Prints every image as a 384-pixel-wide black-and-white bitmap. printBarcode encodes text into a
 * ZXing BitMatrix, draws it as a bitmap and hands it to printBitmap, which scales, places and
 * thresholds the image before a single printer.printBitmap call. The gray level and threshold kept
 * in this singleton apply to all later prints. Each public method first runs checkAccess with the
 * "customer" role; printInit and clearPrintDataCache do nothing more.
 */
package gedi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.RemoteException;

import com.google.zxing.common.BitMatrix;

/**
 * PrinterService over the device's printer (PrinterService2). Every picture and barcode becomes a
 * 384-pixel-wide black-and-white line image (pixels darker than the threshold print black) that the
 * printer prints at the current gray level. Barcodes are encoded with BarcodeWriter.
 */
public class PrinterServiceImpl extends DalModule implements PrinterService {
    static final int WIDTH = 384;
    private static PrinterServiceImpl instance;
    private PrinterService2 printer;
    private int grayLevel = 3;
    private int threshold = 128;

    private PrinterServiceImpl(AidlDeviceService service) {
        super(service);
        try {
            printer = PrinterService2.Stub.asInterface(service.getPrinter());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static synchronized PrinterServiceImpl getInstance(Context context, AidlDeviceService service) {
        appContext = context;
        if (instance == null) {
            instance = new PrinterServiceImpl(service);
        }
        return instance;
    }

    @Override
    public int printInit() throws RemoteException {
        checkAccess("printInit", "customer");
        return ResultCode.SUCCESS.getCode();
    }

    @Override
    public int clearPrintDataCache() throws RemoteException {
        checkAccess("clearPrintDataCache", "customer");
        return ResultCode.SUCCESS.getCode();
    }

    @Override
    public int printFinish() throws RemoteException {
        checkAccess("printFinish", "customer");
        return printer.getStatus();
    }

    @Override
    public int feedPaper(int lines) throws RemoteException {
        checkAccess("PrintPaperGap", "customer");
        // Makes one feedPaper call per line, so a count of zero or less feeds nothing.
        for (int i = 0; i < lines; i++) {
            printer.feedPaper();
        }
        return ResultCode.SUCCESS.getCode();
    }

    @Override
    public int printBarcode(String text, BarcodeType type, ZoomLevel zoom, int height, int whiteSpace) throws RemoteException {
        checkAccess("printBarCodeBase", "customer");
        try {
            // Zoom ordinals 0 to 3 give widths of 153, 230, 307 and 384 from 384 * (ordinal + 2) /
            // 5. Larger ordinals go past the paper width and are cut back by printBitmap.
            int width = WIDTH * (zoom.ordinal() + 2) / 5;
            // BarcodeType names must match ZXing BarcodeFormat names. An unknown name throws, and
            // like any other encode failure it ends in the Fail code.
            BitMatrix matrix = new BarcodeWriter().encode(text, com.google.zxing.BarcodeFormat.valueOf(type.name()), width, height);
            Bitmap code = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return printBitmap(code, code.getWidth(), code.getHeight(), Alignment.CENTER, 0);
        } catch (Exception e) {
            return ResultCode.Fail.getCode();
        }
    }

    @Override
    public int printBitmap(Bitmap bitmap, int width, int height, Alignment alignment, int offset) throws RemoteException {
        checkAccess("printImageBase", "customer");
        // Limits the width to the space to the right of offset; for example, width 400 at offset
        // 20 becomes 364.
        int w = Math.min(width, WIDTH - offset);
        Bitmap line = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(line);
        canvas.drawColor(Color.WHITE);
        // CENTER centres the image in the space after offset, RIGHT ignores offset and ends at the
        // paper edge, and any other value starts at offset. For example, a 200-pixel image at
        // offset 20 starts at 20 + (384 - 20 - 200) / 2 = 102 when centred, and at 184 when
        // right-aligned.
        int left = alignment == Alignment.CENTER ? offset + (WIDTH - offset - w) / 2 : alignment == Alignment.RIGHT ? WIDTH - w : offset;
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, w, height, true), left, 0, null);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int pixel = line.getPixel(x, y);
                // Integer luminance with weights 0.299, 0.587 and 0.114. Mid gray (128, 128, 128)
                // gives 128, which is not below the default threshold of 128, so it prints white.
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                // Pixels with alpha of 127 or less print white whatever their colour, so
                // transparent areas stay blank.
                line.setPixel(x, y, Color.alpha(pixel) > 127 && luminance < threshold ? Color.BLACK : Color.WHITE);
            }
        }
        return printer.printBitmap(line, grayLevel) ? ResultCode.SUCCESS.getCode() : ResultCode.Fail.getCode();
    }

    @Override
    public int getPrinterStatus(int[] status) throws RemoteException {
        checkAccess("getPrinterStatus", "customer");
        status[0] = printer.getStatus();
        return ResultCode.SUCCESS.getCode();
    }

    @Override
    public int readPrinterInfo(int selector, byte[] info) throws RemoteException {
        checkAccess("getClearPrinterMileage", "customer");
        // Selector 1 reads counter 0, and any other selector reads counter 1.
        long used = printer.getCounter(selector == 1 ? 0 : 1);
        for (int i = 0; i < 4; i++) {
            // Writes the low 32 bits big-endian into info[0] to info[3]; for example, 0x01020304
            // gives 1, 2, 3, 4. info must hold at least four bytes.
            info[i] = (byte) (used >> (8 * (3 - i)));
        }
        return ResultCode.SUCCESS.getCode();
    }

    @Override
    public int setGrayLevel(int grayLevel) throws RemoteException {
        checkAccess("setGrayLevel", "customer");
        this.grayLevel = grayLevel;
        // The level is kept as well as sent, because printBitmap passes it with every image.
        printer.setDensity(grayLevel);
        return ResultCode.SUCCESS.getCode();
    }

    @Override
    public void setPrintThreshold(int threshold) throws RemoteException {
        checkAccess("setPrintThreshold", "customer");
        // Affects only images converted after this call.
        this.threshold = threshold;
    }
}

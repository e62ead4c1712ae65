/*
 * Buffers print jobs and sends them to a printer service in one batch, adapting the GEDI printer
 * API to that service. DrawStringExt, DrawPictureExt, DrawBlankLine and DrawBarCode only queue a
 * PendingCall. Output() replays the queue in order through drawString, drawPicture, printBlankLine
 * and printBarCode, then calls finishPrint and turns the printer state into exceptions. Init()
 * resets the service and empties the queue, so the expected order is Init, then Draw calls, then
 * Output. Status, paper usage and density calls go straight to the service and are not queued.
 */
package gedi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.RemoteException;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_PRNTR_e_Alignment;
import br.com.gertec.gedi.enums.GEDI_PRNTR_e_BarCodeType;
import br.com.gertec.gedi.enums.GEDI_PRNTR_e_PrintDensity;
import br.com.gertec.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_StringConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GediPrinter extends br.com.gertec.gedi.PrinterBase {

    /**
     * Every hardware call goes through this service; the class keeps no printer state of its own
     * besides the queue.
     */
    private GediService printer;
    // Draw calls are queued here and only sent to the printer on Output()
    private List<PendingCall> pendingCalls = new ArrayList<>();

    GediPrinter(GediService printer) {
        this.printer = printer;
    }

    static {
        Logger.getLogger(GediPrinter.class.getSimpleName());
    }

    /**
     * Reads the bytes big-endian, with the first byte most significant. For example {0x00, 0x00,
     * 0x01, 0x02} gives 256 + 2 = 258. A null or empty array gives 0, and a leading byte of 0x80
     * or more in a 4-byte array gives a negative int.
     */
    private static int bytesToInt(byte[] b) {
        int nbr = 0;
        if (b != null && b.length != 0) {
            for(int i = 0; i < b.length; ++i) {
                nbr += (b[i] & 255) << 8 * (b.length - i - 1);
            }
        }

        return nbr;
    }

    /**
     * Maps each GEDI barcode type one to one onto the service's format of the same name. Any type
     * without a case ends in a PRNTR_ERROR GediException.
     */
    private BarcodeFormat toFormat(GEDI_PRNTR_e_BarCodeType type) throws GediException {
        switch(type) {
            case AZTEC:
                return BarcodeFormat.AZTEC;
            case CODABAR:
                return BarcodeFormat.CODABAR;
            case CODE_39:
                return BarcodeFormat.CODE_39;
            case CODE_93:
                return BarcodeFormat.CODE_93;
            case CODE_128:
                return BarcodeFormat.CODE_128;
            case DATA_MATRIX:
                return BarcodeFormat.DATA_MATRIX;
            case EAN_8:
                return BarcodeFormat.EAN_8;
            case EAN_13:
                return BarcodeFormat.EAN_13;
            case ITF:
                return BarcodeFormat.ITF;
            case MAXICODE:
                return BarcodeFormat.MAXICODE;
            case PDF_417:
                return BarcodeFormat.PDF_417;
            case QR_CODE:
                return BarcodeFormat.QR_CODE;
            case RSS_14:
                return BarcodeFormat.RSS_14;
            case RSS_EXPANDED:
                return BarcodeFormat.RSS_EXPANDED;
            case UPC_A:
                return BarcodeFormat.UPC_A;
            case UPC_E:
                return BarcodeFormat.UPC_E;
            case UPC_EAN_EXTENSION:
                return BarcodeFormat.UPC_EAN_EXTENSION;
            default:
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "Invalid barcode type" + type);
        }
    }

    /**
     * Used only by the non-PDF_417 branch of printBarCode. A null alignment makes the switch
     * throw, and printBarCode reports that as PRNTR_ERROR.
     */
    private Alignment toAlignment(GEDI_PRNTR_e_Alignment alignment) throws GediException {
        switch(alignment) {
            case LEFT:
                return Alignment.LEFT;
            case CENTER:
                return Alignment.CENTER;
            case RIGHT:
                return Alignment.RIGHT;
            default:
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "Invalid barcode type" + alignment);
        }
    }

    /**
     * Lays out the text with StaticLayout, which wraps it to the image width, and draws it onto a
     * new ARGB_8888 bitmap. drawString then sends that bitmap to the printer as an image.
     */
    protected Bitmap renderText(String text, GEDI_PRNTR_st_StringConfig config) {
        // The width is the fixed 384 minus the offset, so an offset of 20 gives a 364-wide bitmap.
        int imgWidth = 384 - config.offset;

        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
        // The paint's alignment becomes the layout alignment: LEFT gives ALIGN_NORMAL, CENTER
        // gives ALIGN_CENTER and RIGHT gives ALIGN_OPPOSITE.
        switch(config.paint.getTextAlign()) {
            case LEFT:
                align = Layout.Alignment.ALIGN_NORMAL;
                break;
            case CENTER:
                align = Layout.Alignment.ALIGN_CENTER;
                break;
            case RIGHT:
                align = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }

        // From here the layout alone places each line, so the paint is reset to LEFT. This changes
        // the paint held by the passed config.
        config.paint.setTextAlign(Paint.Align.LEFT);

        StaticLayout textLayout =
                new StaticLayout(text, new TextPaint(config.paint), imgWidth, align, 1.0f, config.lineSpace, false);

        // Adds lineSpace to the layout height to leave a gap after the last line.
        Bitmap textLayoutBitmap =
                Bitmap.createBitmap(imgWidth, textLayout.getHeight() + config.lineSpace, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(textLayoutBitmap);
        textLayout.draw(canvas);

        return textLayoutBitmap;
    }

    @Override
    public GEDI_PRNTR_e_Status Status() throws GediException {
        // One-element out-array that getPrinterState fills.
        int[] status = new int[1];

        try {
            printer.getPaperStatus();
            printer.getPrinterState(status);

            // State codes map as follows: 0 is OK, 138 is out of paper and 139 is overheat. Codes
            // 1 and 6 throw, and any other code returns UNKNOWN_ERROR. The GediExceptions thrown
            // here are not caught by the RemoteException handler, so they reach the caller as they
            // are.
            switch(status[0]) {
                case 0:
                    return GEDI_PRNTR_e_Status.OK;
                case 1:
                    throw new GediException(GEDI_e_Ret.INVALID_PARAMETER);
                case 6:
                    throw new GediException(GEDI_e_Ret.PRNTR_NOT_READY);
                case 138:
                    return GEDI_PRNTR_e_Status.OUT_OF_PAPER;
                case 139:
                    return GEDI_PRNTR_e_Status.OVERHEAT;
                default:
                    return GEDI_PRNTR_e_Status.UNKNOWN_ERROR;
            }
        } catch (RemoteException e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[getPrinterStatus] Exception.", e);
        }
    }

    @Override
    public void Init() throws GediException {
        try {
            printer.initPrinter();
            // Clearing here is the only way to drop calls left in the queue after a failed
            // Output().
            pendingCalls.clear();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Init] Exception.", e);
        }
    }

    @Override
    public void DrawStringExt(GEDI_PRNTR_st_StringConfig config, String text) throws GediException {
        // Drawing happens only at Output(). The queued entry therefore holds its own clone of the
        // config rather than the caller's object, which may be changed in the meantime.
        pendingCalls.add(new PendingCall("DrawStringExt", config.clone(), text));
    }

    /**
     * Runs during Output() for each queued DrawStringExt. Every failure, including a nonzero
     * printBitmap result, comes out as PRNTR_ERROR with the earlier exception as its cause.
     */
    public void drawString(GEDI_PRNTR_st_StringConfig config, String text) throws GediException {
        try {
            if (config == null) {
                config = new GEDI_PRNTR_st_StringConfig(new Paint());
            }

            Bitmap image = renderText(text, config);
            // The text is already aligned inside the bitmap, so it is always printed LEFT at
            // config.offset.
            int result = printer.printBitmap(image, image.getWidth(), image.getHeight(), Alignment.LEFT, config.offset);
            if (result != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawStringExt] Error in printImageBase ret=" + result);
            }
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawStringExt] Exception.", e);
        }
    }

    @Override
    public void DrawPictureExt(GEDI_PRNTR_st_PictureConfig config, Bitmap image) throws GediException {
        // Queues a copy of the bitmap, made with the same pixel config and mutability, so later
        // edits to the caller's bitmap do not reach the print.
        pendingCalls.add(new PendingCall("DrawPictureExt", config.clone(), image.copy(image.getConfig(), image.isMutable())));
    }

    /**
     * Fills defaults before printing. A negative offset becomes 0, a width or height of 0 or less
     * takes the bitmap's own size, and a null alignment becomes LEFT. For example, a config with
     * width 0 and height 50 prints a 200x80 image as 200x50.
     */
    public void drawPicture(GEDI_PRNTR_st_PictureConfig config, Bitmap image) throws GediException {
        if (image != null) {
            if (config == null) {
                config = new GEDI_PRNTR_st_PictureConfig();
            }

            int offset = config.offset;
            int width = config.width;
            int height = config.height;
            GEDI_PRNTR_e_Alignment alignment = config.alignment;
            if (offset < 0) {
                offset = 0;
            }

            if (width <= 0) {
                width = image.getWidth();
            }

            if (height <= 0) {
                height = image.getHeight();
            }

            if (alignment == null) {
                alignment = GEDI_PRNTR_e_Alignment.LEFT;
            }

            try {
                Alignment nativeAlignment;
                switch(alignment) {
                    case LEFT:
                        nativeAlignment = Alignment.LEFT;
                        break;
                    case CENTER:
                        nativeAlignment = Alignment.CENTER;
                        break;
                    case RIGHT:
                        nativeAlignment = Alignment.RIGHT;
                        break;
                    default:
                        nativeAlignment = Alignment.LEFT;
                }

                // The color flag picks printColorBitmap instead of printBitmap; both get the same
                // size, alignment and offset.
                if (config.color) {
                    printer.printColorBitmap(image, width, height, nativeAlignment, offset);
                } else {
                    printer.printBitmap(image, width, height, nativeAlignment, offset);
                }
            } catch (Exception e) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawPictureExt] Exception.", e);
            }
        } else {
            // This throw sits outside the try, so a null bitmap reaches the caller as
            // INVALID_PARAMETER instead of PRNTR_ERROR.
            throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawPictureExt] Bitmap is null.");
        }
    }

    @Override
    public void DrawBlankLine(int size) throws GediException {
        pendingCalls.add(new PendingCall("DrawBlankLine", size));
    }

    /**
     * Feeds blank paper by printing an empty ALPHA_8 bitmap of the fixed 384 width and the
     * requested height.
     */
    public void printBlankLine(int size) throws GediException {
        try {
            int result;
            if (size > 0) {
                // Heights above one line are scaled down to 70%
                if (size > 1) {
                    // A size of 10 becomes round(7.0) = 7 and a size of 2 becomes round(1.4) = 1,
                    // while a size of 1 stays 1.
                    size = Math.round((float)size * 0.7F);
                }

                Bitmap image = Bitmap.createBitmap(384, size, Bitmap.Config.ALPHA_8);
                result = printer.printBitmap(image, 384, size, Alignment.LEFT, 0);
                if (result == 0) {
                    return;
                }

                throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBlankLine] Error in printImageBase ret=" + result);
            } else {
                // This exception and the nonzero-result one above are both caught by the handler
                // below, so callers see PRNTR_ERROR with this exception as the cause.
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Height must be greater than 0.");
            }
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBlankLine] Exception.", e);
        }
    }

    @Override
    public void DrawBarCode(GEDI_PRNTR_st_BarCodeConfig config, String data) throws GediException {
        pendingCalls.add(new PendingCall("DrawBarCode", config.clone(), data));
    }

    /**
     * Checks the config, then prints through one of two service calls. PDF_417 goes to
     * printBarcodeNoAlign and needs a positive width, ignoring the alignment. Every other type
     * goes to printBarcode and needs a positive height.
     */
    public void printBarCode(GEDI_PRNTR_st_BarCodeConfig config, String data) throws GediException {
        try {
            if (config == null) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config is null.");
            }

            GEDI_PRNTR_e_BarCodeType type = config.barCodeType;
            if (type == null) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config barCodeType is null.");
            }

            int result;
            if (type == GEDI_PRNTR_e_BarCodeType.PDF_417) {
                if (config.width <= 0) {
                    throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config width is less than or equals 0.");
                }

                result = printer.printBarcodeNoAlign(data, toFormat(type), config.width, config.height, config.white_Space);
            } else {
                if (config.height <= 0) {
                    throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config height is less than or equals 0.");
                }

                result = printer.printBarcode(data, toFormat(type), config.width, config.height, toAlignment(config.alignment), config.white_Space);
            }

            if (result != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR, String.format("[DrawBarCode] Error in native print. Type=%s; ret=%d.", config.barCodeType, result));
            }
        } catch (GediException ge) {
            ge.printStackTrace();
            throw ge;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBarCode] Exception.", e);
        }
    }

    @Override
    public void Output() throws GediException {
        int[] status = new int[1];
        boolean checkStatus = true;

        try {
            // The result of this call is not used; the real state checks come later from
            // getPrinterState and finishPrint.
            printer.getPaperStatus();

            // Queued calls run in the order the Draw* methods were added, and each leaves the queue
            // once printed. If one throws, the loop stops, so it and the calls after it stay
            // queued for the next Output() until Init() clears them.
            while (!pendingCalls.isEmpty()) {
                pendingCalls.get(0).execute();
                pendingCalls.remove(0);
            }

            try {
                // The state is read after all queued calls have run. If this call fails, status[0]
                // keeps its initial 0, which the switch below treats as success.
                printer.getPrinterState(status);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                int printResult = printer.finishPrint();
                // Result 115 maps to out of paper and 116 to overheat. These exceptions leave
                // Output() (any other failure here is only printed), so the status switch below
                // is not reached.
                if (printResult == 115) {
                    checkStatus = false;
                    throw new GediException(GEDI_e_Ret.PRNTR_OUT_OF_PAPER, "[Prntr] Native method returned: " + printResult);
                } else if (printResult == 116) {
                    checkStatus = false;
                    throw new GediException(GEDI_e_Ret.PRNTR_OVERHEAT, "[Prntr] Native method returned: " + printResult);
                }
            } catch (GediException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This runs only when finishPrint did not report 115 or 116. The status codes follow
            // those in Status(), except that here every nonzero code throws.
            if (checkStatus) {
                switch(status[0]) {
                    case 0:
                        break;
                    case 6:
                        throw new GediException(GEDI_e_Ret.PRNTR_NOT_READY, "[Output] Native method returned: " + status[0]);
                    case 138:
                        throw new GediException(GEDI_e_Ret.PRNTR_OUT_OF_PAPER, "[Output] Native method returned: " + status[0]);
                    case 139:
                        throw new GediException(GEDI_e_Ret.PRNTR_OVERHEAT, "[Prntr] Native method returned: " + status[0]);
                    default:
                        throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Output] Native method returned: " + status[0]);
                }

            }
        } catch (GediException ge) {
            // Keeps the error code and cause of any GediException from above and prefixes the
            // message with "[Output] ".
            throw new GediException(ge.getErrorCode(), "[Output] " + ge.getMessage(), ge.getCause());
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Output] Exception.", e);
        }
    }

    @Override
    public int GetPaperUsage() throws GediException {
        // The service fills this 4-byte buffer, and bytesToInt reads it big-endian.
        byte[] usage = new byte[4];

        try {
            this.printer.getPaperStatus();
            int usageRet = this.printer.readPaperUsage(usage);
            // A nonzero result is reported as an error, and the buffer is then not converted.
            if (usageRet != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[GetPaperUsage] getPrinterPaperUsage returned " + usageRet);
            }
        } catch (RemoteException e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[GetPaperUsage] Exception.", e);
        }

        return bytesToInt(usage);
    }

    @Override
    public void ResetPaperUsage() throws GediException {
        try {
            printer.getPaperStatus();
            int ret = printer.resetPaperUsage();
            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[ResetPaperUsage] getPrinterPaperUsage returned " + ret);
            }
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[ResetPaperUsage] Exception.", e);
        }
    }

    @Override
    public void SetPrintDensity(GEDI_PRNTR_e_PrintDensity printDensity) throws GediException {
        try {
            this.printer.getPaperStatus();
            // LOW maps to 1, MEDIUM to 2 and HIGH to 3. A null or any other density leaves the
            // level at 0.
            int feed = 0;
            if (printDensity == GEDI_PRNTR_e_PrintDensity.LOW) {
                feed = 1;
            } else if (printDensity == GEDI_PRNTR_e_PrintDensity.MEDIUM) {
                feed = 2;
            } else if (printDensity == GEDI_PRNTR_e_PrintDensity.HIGH) {
                feed = 3;
            }

            int ret = printer.setGrayLevel(feed);
            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[SetPrintDensity] setGrayLevel returned " + ret);
            }
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[SetPrintDensity] Exception.", e);
        }
    }

    /**
     * A queued draw request. name selects which print method runs, and args holds that method's
     * arguments in call order.
     */
    private class PendingCall {

        String name;
        List<Object> args;

        PendingCall(String name, Object... args) {
            this.name = name;
            this.args = new ArrayList<>();
            // A blank-line size is stored as a boxed Integer and unboxed by the (int) cast in
            // execute().
            this.args.addAll(Arrays.asList(args));
        }

        void execute() throws GediException {
            // The only names ever queued are the four Draw* method names. Each case casts its args
            // back to the types its Draw* method stored.
            switch(this.name) {
                case "DrawStringExt":
                    drawString((GEDI_PRNTR_st_StringConfig) args.get(0), (String) args.get(1));
                    break;
                case "DrawPictureExt":
                    drawPicture((GEDI_PRNTR_st_PictureConfig) args.get(0), (Bitmap) args.get(1));
                    break;
                case "DrawBlankLine":
                    printBlankLine((int) args.get(0));
                    break;
                case "DrawBarCode":
                    printBarCode((GEDI_PRNTR_st_BarCodeConfig) args.get(0), (String) args.get(1));
                    break;
            }
        }
    }
}

/*
 * Implements the printer operations by queuing drawing calls and replaying them through a native
 * printer bridge. The public Draw* methods only record a PendingCommand holding a cloned config,
 * plus a copied bitmap for pictures. Nothing is drawn until Output checks the printer, runs each
 * queued command in order through the lowercase helpers, clears the queue, feeds paper and then
 * calls printFinish whatever happened. Text is rendered to a bitmap with StaticLayout, and blank
 * lines are sent as empty bitmaps. A battery receiver registered in the constructor keeps
 * batteryLevel current.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Build;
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

public class GediPrinterImpl extends br.com.gertec.gedi.PrinterBase {

    private static final Logger logger = Logger.getLogger(GediPrinterImpl.class.getSimpleName());

    /**
     * Every hardware call goes through this bridge; it is set once, in the constructor.
     */
    private GediBridge nativePrinter;

    /**
     * Deferred draw operations in call order. Entries are added by DrawStringExt, DrawPictureExt,
     * DrawBlankLine and DrawBarCode, removed by Init, and removed by Output once every entry has
     * run.
     */
    private List<PendingCommand> pendingCommands = new ArrayList<>();

    /**
     * Last battery percentage reported by ACTION_BATTERY_CHANGED, or 0 when the intent carries no
     * level extra.
     */
    int batteryLevel;

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the current
     * level at once, and each later change updates batteryLevel again.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
    };

    GediPrinterImpl(GediBridge nativePrinter, Context context) {
        this.nativePrinter = nativePrinter;
        // The receiver is registered on the context the caller passes in, so it lives as long as
        // that registration does.
        context.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Decodes the bytes as a big-endian unsigned value, e.g. {0x00, 0x00, 0x01, 0x2C} gives 256 +
     * 44 = 300. Null or empty input returns 0, and only the last four bytes fit fully into the
     * int.
     */
    private static int bytesToInt(byte[] b) {
        if (b == null || b.length == 0) {
            return 0;
        }

        int i = 0;
        for (int j = 0; j < b.length; j++) {
            // Masking with 0xFF stops negative bytes from sign-extending over the higher bytes
            // already set.
            i |= (b[j] & 0xFF) << ((b.length - j - 1) * 8);
        }
        return i;
    }

    /**
     * Maps each library barcode type to the native enum value of the same name. A value with no
     * case falls through to the exception. The callers reject null before calling, because
     * switching on a null enum throws NullPointerException.
     */
    private BarcodeType toNativeBarCodeType(GEDI_PRNTR_e_BarCodeType barCodeType) throws GediException {
        switch (barCodeType) {
            case AZTEC:
                return BarcodeType.AZTEC;
            case CODABAR:
                return BarcodeType.CODABAR;
            case CODE_39:
                return BarcodeType.CODE_39;
            case CODE_93:
                return BarcodeType.CODE_93;
            case CODE_128:
                return BarcodeType.CODE_128;
            case DATA_MATRIX:
                return BarcodeType.DATA_MATRIX;
            case EAN_8:
                return BarcodeType.EAN_8;
            case EAN_13:
                return BarcodeType.EAN_13;
            case ITF:
                return BarcodeType.ITF;
            case MAXICODE:
                return BarcodeType.MAXICODE;
            case PDF_417:
                return BarcodeType.PDF_417;
            case QR_CODE:
                return BarcodeType.QR_CODE;
            case RSS_14:
                return BarcodeType.RSS_14;
            case RSS_EXPANDED:
                return BarcodeType.RSS_EXPANDED;
            case UPC_A:
                return BarcodeType.UPC_A;
            case UPC_E:
                return BarcodeType.UPC_E;
            case UPC_EAN_EXTENSION:
                return BarcodeType.UPC_EAN_EXTENSION;
        }
        throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "Invalid barcode type" + barCodeType);
    }

    /**
     * Render a string into a Bitmap object.
     *
     * @param text String to be printed.
     * @param cfg Interface specifier used to get the text rendering parameters.
     * @return A Bitmap object ready to be printed by native printer driver.
     */
    protected Bitmap renderText(String text, GEDI_PRNTR_st_StringConfig cfg) {
        // Full print width in pixels; the same width is used for blank lines.
        final int max_width = 384;

        // Get the configured offset and text align.
        int xOffset = cfg.offset;
        // StaticLayout does the alignment itself, so the paint's own alignment is turned into a
        // Layout.Alignment here. A paint with no match in the switch keeps ALIGN_NORMAL.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        switch(cfg.paint.getTextAlign()) {
            case LEFT:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case CENTER:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }

        // The offset narrows the layout instead of moving it, e.g. offset 40 gives a 344-pixel
        // layout. An offset of 384 or more leaves no positive width, so building the layout or
        // bitmap fails, and drawString reports that as PRNTR_ERROR.
        int width = max_width - xOffset;
        // Resetting the paint to LEFT keeps the paint from shifting glyphs a second time after the
        // layout has aligned them. This changes cfg.paint in place.
        cfg.paint.setTextAlign(Paint.Align.LEFT);

        StaticLayout staticLayout = new StaticLayout(text, new TextPaint(cfg.paint), width,
                alignment, 1f, cfg.lineSpace, false);
        // The bitmap is cut to the layout's height plus one extra lineSpace below the last line;
        // lineSpace is also the layout's per-line spacing add.
        Bitmap b = Bitmap.createBitmap(width, staticLayout.getHeight() + cfg.lineSpace,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        staticLayout.draw(c);
        return b;
    }

    @Override
    public GEDI_PRNTR_e_Status Status()
            throws GediException {
        // Returned unchanged when code[0] matches no case below, so an unrecognised native code
        // comes back as UNKNOWN_ERROR and not as an exception.
        GEDI_PRNTR_e_Status status = GEDI_PRNTR_e_Status.UNKNOWN_ERROR;
        int ret;
        // One-element array used as an out parameter that the bridge fills with the status code.
        int[] code = new int[1];
        try {
            ret = this.nativePrinter.readPrinterStatus(code);
            // Only -101 is tested on the return value; it is reported as missing battery power.
            // This GediException is not a RemoteException, so it leaves the method without being
            // rewrapped.
            if (ret == -101) {
                logger.error("[Status] Exception.", ret);
                throw new GediException(GEDI_e_Ret.POWER_NO_BATTERY, "[Status] Exception." + ret);
            }

            // 0, 138 and 139 become statuses; 1 and 6 are thrown as INVALID_PARAMETER and
            // PRNTR_ERROR.
            switch (code[0]) {
                case 0:
                    status = GEDI_PRNTR_e_Status.OK;
                    break;
                case 1:
                    throw new GediException(GEDI_e_Ret.INVALID_PARAMETER);
                case 6:
                    throw new GediException(GEDI_e_Ret.PRNTR_ERROR);
                case 138:
                    status = GEDI_PRNTR_e_Status.OUT_OF_PAPER;
                    break;
                case 139:
                    status = GEDI_PRNTR_e_Status.OVERHEAT;
                    break;
            }
        } catch (RemoteException ex) {
            logger.error("[getPrinterStatus] Exception.", ex);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[getPrinterStatus] Exception.", ex);
        }
        return status;
    }

    @Override
    public void Init()
            throws GediException {
        try {
            // Dropping the queued commands here means anything drawn before Init is never printed.
            pendingCommands.clear();
            this.nativePrinter.printFinish();
        } catch (Exception ex) {
            logger.error("[Init] Exception.", ex);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Init] Exception.", ex);
        }
    }

    @Override
    public void DrawStringExt(GEDI_PRNTR_st_StringConfig drawStringCfg, String str)
            throws GediException {
        logger.debug("[DrawStringExt]");
        // The config is cloned so that later changes by the caller do not alter the queued job. A
        // null config fails here with NullPointerException, so the null default in drawString is
        // only reached by calling it directly.
        this.pendingCommands.add(new PendingCommand("DrawStringExt", drawStringCfg.clone(), str));
    }

    /**
     * Replays a queued text command: it renders the string to a bitmap and prints it at that
     * bitmap's own size. Alignment is already drawn into the bitmap, so the bridge gets LEFT plus
     * the offset.
     */
    public void drawString(GEDI_PRNTR_st_StringConfig drawStringCfg, String str) throws GediException {
        try {
            if (drawStringCfg == null) {
                drawStringCfg = new GEDI_PRNTR_st_StringConfig(new Paint());
            }
            Bitmap bitmap = renderText(str, drawStringCfg);

            int ret = this.nativePrinter.printImage(bitmap, bitmap.getWidth(), bitmap.getHeight(),
                    Alignment.LEFT, drawStringCfg.offset);
            if (ret != 0)
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawStringExt] Error in printImageBase ret=" + ret);
        } catch (Exception ex) {
            logger.error("[DrawStringExt] Exception.", ex);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawStringExt] Exception.", ex);
        }
    }

    @Override
    public void DrawPictureExt(GEDI_PRNTR_st_PictureConfig drawPictureCfg, Bitmap bitmap) throws GediException {
        logger.debug("[DrawPictureExt]");
        if (bitmap == null) {
            throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawPictureExt] Bitmap is null.");
        }
        // Caps the pixel count at 35,000,000, e.g. 5000×7000 passes and 5000×7001 is rejected.
        if (bitmap.getHeight() * bitmap.getWidth() > 35000000) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawPictureExt] Image too large.");
        }
        // The bitmap is copied so that recycling or redrawing the caller's bitmap before Output
        // does not affect what gets printed.
        this.pendingCommands.add(new PendingCommand("DrawPictureExt", drawPictureCfg.clone(), bitmap.copy(bitmap.getConfig(), bitmap.isMutable())));
    }

    /**
     * Fills in defaults before printing: a null config becomes a fresh one, a negative offset
     * becomes 0, width or height of 0 or less take the bitmap's own size, and a null alignment
     * becomes LEFT.
     */
    public void drawPicture(GEDI_PRNTR_st_PictureConfig drawPictureCfg, Bitmap bitmap) throws GediException {
        if (bitmap != null) {
            GEDI_PRNTR_e_Alignment alignment;
            if (drawPictureCfg == null) {
                drawPictureCfg = new GEDI_PRNTR_st_PictureConfig();
            }

            int xOffset = drawPictureCfg.offset;
            int width = drawPictureCfg.width;
            int height = drawPictureCfg.height;
            GEDI_PRNTR_e_Alignment align = drawPictureCfg.alignment;

            if (xOffset < 0) {
                xOffset = 0;
            }

            if (width <= 0) {
                width = bitmap.getWidth();
            }

            if (height <= 0) {
                height = bitmap.getHeight();
            }

            if (align == null) {
                alignment = GEDI_PRNTR_e_Alignment.LEFT;
            } else {
                alignment = align;
            }

            try {
                Alignment nativeAlignment;
                switch (alignment) {
                    case CENTER:
                        nativeAlignment = Alignment.CENTER;
                        break;
                    case RIGHT:
                        nativeAlignment = Alignment.RIGHT;
                        break;
                    case LEFT:
                    default:
                        nativeAlignment = Alignment.LEFT;
                        break;
                }
                int ret = this.nativePrinter.printImage(bitmap, width, height, nativeAlignment, xOffset);
                if (ret != 0)
                    throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawPictureExt] Error in printImageBase ret=" + ret);
            } catch (Exception ex) {
                logger.error("[DrawPictureExt] Exception.", ex);
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawPictureExt] Exception.", ex);
            }
        } else {
            throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawPictureExt] Bitmap is null.");
        }
    }

    @Override
    public void DrawBlankLine(int height) throws GediException {
        logger.debug("[DrawBlankLine]");
        // The height is boxed into the argument list and checked only when Output replays it, so a
        // height of 0 or less fails during Output, not here.
        this.pendingCommands.add(new PendingCommand("DrawBlankLine", height));
    }

    public void printBlankLines(int height) throws GediException {
        try {
            if (height > 0) {
                // A new bitmap is fully transparent, so the job prints height blank rows across
                // the 384-pixel width.
                Bitmap bitmap = Bitmap.createBitmap(384, height, Bitmap.Config.ARGB_4444);
                int ret = this.nativePrinter.printImage(bitmap, 384, height, Alignment.LEFT, 0);
                if (ret != 0)
                    throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBlankLine] Error in printImageBase ret=" + ret);
            } else {
                // This INVALID_PARAMETER is caught by the catch below, so callers see PRNTR_ERROR
                // with it as the cause.
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Height must be greater than 0.");
            }
        } catch (Exception ex) {
            logger.error("[DrawBlankLine] Exception.", ex);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBlankLine] Exception.", ex);
        }
    }

    @Override
    public void DrawBarCode(GEDI_PRNTR_st_BarCodeConfig barCodeCfg, String str) throws GediException {
        logger.debug("[DrawBarCode]");
        // The config is cloned for the same reason as in DrawStringExt; a null config throws here.
        this.pendingCommands.add(new PendingCommand("DrawBarCode", barCodeCfg.clone(), str));
    }

    /**
     * PDF_417 goes to its own native call, which needs a positive width and passes height and
     * white_Space through unchecked. Every other type needs a positive height and prints at NORMAL
     * zoom. So a PDF_417 with width 0, or a CODE_128 with height 0, is rejected as
     * INVALID_PARAMETER.
     */
    public void drawBarCode(GEDI_PRNTR_st_BarCodeConfig barCodeCfg, String str) throws GediException {
        try {
            if (barCodeCfg == null) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config is null.");
            }
            GEDI_PRNTR_e_BarCodeType barcodeType = barCodeCfg.barCodeType;
            if (barcodeType == null) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config barCodeType is null.");
            }
            int ret;
            if (barCodeCfg.barCodeType == GEDI_PRNTR_e_BarCodeType.PDF_417) {
                if (barCodeCfg.width > 0) {
                    ret = this.nativePrinter.printPdf417(str, barCodeCfg.width, barCodeCfg.height, barCodeCfg.white_Space);
                } else {
                    throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config width is less than or equals 0.");
                }
            } else if (barCodeCfg.height <= 0) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config height is less than or equals 0.");
            } else {
                ret = this.nativePrinter.printBarcode(str, toNativeBarCodeType(barcodeType),
                        ZoomLevel.NORMAL, barCodeCfg.height, 0);
            }
            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR, String.format("[DrawBarCode] Error in native print. Type=%s; ret=%d.",
                        new Object[]{barCodeCfg.barCodeType, Integer.valueOf(ret)}));
            }
        } catch (GediException gex) {
            gex.printStackTrace();
            throw gex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBarCode] Exception.", ex);
        }
    }

    @Override
    public void Output()
            throws GediException {
        logger.debug("[Output] Init.");

        try {
            // Neither status result is read here; only an exception from these calls stops Output
            // before any command is replayed.
            this.nativePrinter.getPrinterStatus();
            this.nativePrinter.getPrinterPaperStatus();

            // Commands run in the order they were queued, and the first one that throws stops the
            // rest.
            for (PendingCommand cmd : pendingCommands) {
                cmd.execute();
            }
            // Reached only when every command succeeded; an exception in execute skips this clear,
            // so the entries stay queued.
            pendingCommands.clear();

            // Feeds the paper after the replay. The return codes are mapped as in Status: 6 is not
            // ready, 138 is out of paper, 139 is overheat, and anything else is PRNTR_ERROR.
            int ret = this.nativePrinter.printPaper(0);
            logger.debug("[Output] printPaper_Trade return=" + ret);

            if (ret != 0) {
                switch (ret) {
                    case 6:
                        throw new GediException(GEDI_e_Ret.PRNTR_NOT_READY, "[Output] Native method returned: " + ret);
                    case 138:
                        throw new GediException(GEDI_e_Ret.PRNTR_OUT_OF_PAPER, "[Output] Native method returned: " + ret);
                    case 139:
                        throw new GediException(GEDI_e_Ret.PRNTR_OVERHEAT, "[Prntr] Native method returned: " + ret);
                    default:
                        throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Output] Native method returned: " + ret);
                }
            }
        } catch (GediException gex) {
            // Rebuilds the exception with the same error code and an "[Output] " prefix, keeping
            // the original cause. This covers both the mapped printPaper codes and command
            // failures.
            throw new GediException(gex.getErrorCode(), "[Output] " + gex.getMessage(), gex.getCause());
        } catch (Exception ex) {
            logger.error("[Output] Exception.", ex);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Output] Exception.", ex);
        } finally {
            // printFinish runs after both success and failure. Its own errors are only printed, so
            // they never replace the exception already thrown.
            try {
                int ret = this.nativePrinter.printFinish();
                logger.debug("[Output] printFinish() return=" + ret);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int GetPaperUsage() throws GediException {
        // Four-byte buffer that the bridge fills with the usage counter, decoded big-endian by
        // bytesToInt.
        byte[] returnedBytes = new byte[4];
        try {
            int nativeRet = this.nativePrinter.readPaperUsage(returnedBytes);
            // This exception is not a RemoteException, so it leaves the method without being
            // rewrapped.
            if (nativeRet != 0)
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[GetPaperUsage] getPrinterPaperUsage returned " + nativeRet);
        } catch (RemoteException ex) {
            logger.error("[GetPaperUsage] Exception.", ex);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[GetPaperUsage] Exception.", ex);
        }
        return bytesToInt(returnedBytes);
    }

    @Override
    public void ResetPaperUsage() throws GediException {
        try {
            int ret = this.nativePrinter.resetPaperUsage();
            // The catch below also wraps this exception, so the caller gets it as the cause of the
            // outer PRNTR_ERROR.
            if (ret != 0)
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[ResetPaperUsage] getPrinterPaperUsage returned " + ret);
        } catch (Exception ex) {
            logger.error("[GetPaperUsage] Exception.", ex);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[ResetPaperUsage] Exception.", ex);
        }
    }

    @Override
    public void SetPrintDensity(GEDI_PRNTR_e_PrintDensity level)
            throws GediException {
        try {
            // A null level throws NullPointerException here, which the catch reports as
            // PRNTR_ERROR.
            int value = level.getValue();
            // On any model other than the two named, the native gray level is one above the enum
            // value, e.g. 2 becomes 3.
            if (!Build.MODEL.equals("GPOS700") && !Build.MODEL.equals("GPOS780")) {
                value++;
            }
            int ret = this.nativePrinter.setGrayLevel(value);
            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[SetPrintDensity] setGrayLevel returned " + ret);
            }
        } catch (Exception ex) {
            logger.error("[SetPrintDensity] Exception.", ex);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[SetPrintDensity] Exception.", ex);
        }
    }

    /**
     * One deferred draw call: the name picks the helper, and the arguments are stored by position
     * in the order the public method passed them.
     */
    private class PendingCommand {
        String name;
        List<Object> args;

        PendingCommand(String name, Object... args) {
            this.name = name;
            this.args = new ArrayList<>();
            // The varargs are copied into a new list, so the command keeps its own argument list.
            this.args.addAll(Arrays.asList(args));
        }

        void execute() throws GediException {
            // A name with no matching case does nothing, without an error.
            switch (name) {
                case "DrawStringExt":
                    logger.debug("[execute] DrawStringExt_");
                    drawString((GEDI_PRNTR_st_StringConfig) args.get(0), (String) args.get(1));
                    break;
                case "DrawPictureExt":
                    logger.debug("[execute] DrawPictureExt_");
                    drawPicture((GEDI_PRNTR_st_PictureConfig) args.get(0), (Bitmap) args.get(1));
                    break;
                case "DrawBarCode":
                    logger.debug("[execute] DrawBarCode_");
                    drawBarCode((GEDI_PRNTR_st_BarCodeConfig) args.get(0), (String) args.get(1));
                    break;
                case "DrawBlankLine":
                    logger.debug("[execute] DrawBlankLine_");
                    // The cast unboxes the Integer that DrawBlankLine stored.
                    printBlankLines((int) args.get(0));
                    break;
            }
        }
    }
}

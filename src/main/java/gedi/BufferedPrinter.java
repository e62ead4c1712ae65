/*
 * Buffers receipt drawing requests and prints them later, in one batch, through a native printer
 * client. DrawStringExt, DrawPictureExt, DrawBarCode and DrawBlankLine only append a PrintCommand
 * holding their arguments to the commands list. Output() takes the lock, checks the printer
 * status, then replays each queued command through execute(), which calls printString,
 * printPicture, printBarCode or feedPaper; these call nativePrinter directly. Init() resets the
 * native side and empties the queue. Status, paper usage, density and threshold calls skip the
 * queue and go straight to nativePrinter.
 */
package gedi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.RemoteException;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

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
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements the PrinterBase drawing calls by queueing them. Only Output() touches the printer for
 * drawing, and it runs under the lock.
 */
public class BufferedPrinter extends br.com.gertec.gedi.PrinterBase {

    // A queued print operation, replayed by Output()
    private class PrintCommand {
        /**
         * Tag that execute() matches to choose the print method; a tag no case matches makes
         * execute() do nothing.
         */
        String name;
        /**
         * Positional arguments, cast back by execute() in the order the queueing method stored
         * them.
         */
        List<Object> args;

        /**
         * The varargs are copied into a fresh ArrayList. An int height is autoboxed to Integer
         * here and unboxed by the (int) cast in execute().
         */
        PrintCommand(String name, Object... args) {
            this.name = name;
            this.args = new ArrayList();
            this.args.addAll(Arrays.asList(args));
        }

        void execute() throws GediException {
            // Argument order per tag: DrawBlankLine (height); the other three (config, text or
            // bitmap).
            switch (this.name) {
                case "DrawBlankLine":
                    LOG.debug("[execute] DrawBlankLine_");
                    feedPaper((int) args.get(0));
                    break;
                case "DrawBarCode":
                    LOG.debug("[execute] DrawBarCode_");
                    printBarCode((GEDI_PRNTR_st_BarCodeConfig) args.get(0), (String) args.get(1));
                    break;
                case "DrawStringExt":
                    LOG.debug("[execute] DrawStringExt_");
                    printString((GEDI_PRNTR_st_StringConfig) args.get(0), (String) args.get(1));
                    break;
                case "DrawPictureExt":
                    LOG.debug("[execute] DrawPictureExt_");
                    printPicture((GEDI_PRNTR_st_PictureConfig) args.get(0), (Bitmap) args.get(1));
                    break;
            }
        }
    }

    private static final Logger LOG = Logger.getLogger(BufferedPrinter.class.getSimpleName());
    private GediClient nativePrinter;
    /**
     * Held only for the duration of Output(), so two batches cannot interleave on the printer.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Pending queue. Draw* methods append to it, Output() removes each command after it prints,
     * and Init() clears it.
     */
    private List<PrintCommand> commands;

    BufferedPrinter(GediClient nativePrinter) {
        this.commands = new ArrayList<>();
        this.nativePrinter = nativePrinter;
    }


    // Big-endian bytes to int
    private static int bytesToInt(final byte[] data) {
        // A null or empty array yields 0.
        if (data == null || data.length == 0) return 0;
        int ret = 0;
        for (int i = 0; i < data.length; i++) {
            // Each byte lands 8 bits further left the earlier it sits, e.g. {0x00,0x00,0x01,0x02}
            // gives 1*256 + 2 = 258. With 4 bytes, a first byte of 0x80 or more reaches bit 31 and
            // the result is negative.
            ret += (data[i] & 0xFF) << (8 * (data.length - i - 1));
        }
        return ret;
    }

    /**
     * One-to-one by constant name. Any constant not listed reaches default and throws PRNTR_ERROR.
     * A null argument would fail at the switch, so printBarCode checks for null before calling
     * this.
     */
    private BarcodeType toNativeBarcodeType(GEDI_PRNTR_e_BarCodeType barCodeType)
            throws GediException {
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
            default:
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR,
                        "Invalid barcode type" + barCodeType);
        }
    }

    protected Bitmap renderText(String text, GEDI_PRNTR_st_StringConfig stringConfig) {

        // The usable width is 384 pixels minus the left offset, e.g. offset 20 gives 364. An
        // offset of 384 or more leaves no positive width, and creating the layout or bitmap then
        // throws; printString catches that and reports PRNTR_ERROR.
        int width = 384 - stringConfig.offset;
        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
        // The Paint alignment becomes the layout alignment; RIGHT maps to ALIGN_OPPOSITE.
        switch (stringConfig.paint.getTextAlign()) {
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
        // Placement now comes only from the layout alignment. This setting is written into the
        // passed config's paint.
        stringConfig.paint.setTextAlign(Paint.Align.LEFT);
        // Line spacing multiplier 1.0 plus stringConfig.lineSpace extra pixels per line, with no
        // font padding.
        StaticLayout staticLayout = new StaticLayout(text, new TextPaint(stringConfig.paint),
                width, align, 1.0F, stringConfig.lineSpace, false);

        // The height adds lineSpace once more, leaving a blank band under the last line. New
        // ARGB_8888 pixels start transparent, so only the glyphs are drawn.
        final Bitmap bitmap = Bitmap.createBitmap(width, staticLayout.getHeight() + stringConfig.lineSpace, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        staticLayout.draw(canvas);
        return bitmap;


    }

    @Override
    public GEDI_PRNTR_e_Status Status()
            throws GediException {
        // One-element out parameter that getPrinterStatus fills.
        int[] status = new int[1];
        try {

            final int ret = nativePrinter.getPrinterStatus(status);

            // A return of -101 is checked before the status value and maps to POWER_NO_BATTERY.
            // Any other return value is ignored, and status[0] is read as given.
            if (ret == -101) {
                LOG.error("[Status] Exception.", ret);
                throw new GediException(GEDI_e_Ret.POWER_NO_BATTERY, "[Status] Exception." + ret);
            } else if (status[0] == 0) {
                // Status 0, 138 and 139 are returned; 1, 6 and 7 are thrown as INVALID_PARAMETER,
                // PRNTR_ERROR and PRNTR_NOT_READY.
                return GEDI_PRNTR_e_Status.OK;
            } else if (status[0] == 1) {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER);
            } else if (status[0] == 6) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR);
            } else if (status[0] == 7) {
                throw new GediException(GEDI_e_Ret.PRNTR_NOT_READY);
            } else if (status[0] == 138) {
                return GEDI_PRNTR_e_Status.OUT_OF_PAPER;
            } else if (status[0] == 139) {
                return GEDI_PRNTR_e_Status.OVERHEAT;
            }
        } catch (RemoteException e) {
            LOG.error("[getPrinterStatus] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[getPrinterStatus] Exception.", e);
        }

        // Reached for any status code not listed above.
        return GEDI_PRNTR_e_Status.UNKNOWN_ERROR;
    }

    @Override
    public void Init()
            throws GediException {
        try {
            // Order: native init, then native cache clear, then the local queue. If either native
            // call fails, the queue keeps its commands and the failure is rethrown as PRNTR_ERROR.
            nativePrinter.printInit();
            Log.e("Prntr", "printInit successfully executed");
            nativePrinter.clearPrintDataCache();
            Log.e("Prntr", "clearPrintDataCache successfully executed");

            this.commands.clear();
        } catch (Exception e) {
            LOG.error("[Init] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Init] Exception.", e);
        }
    }

    @Override
    public void DrawStringExt(GEDI_PRNTR_st_StringConfig stringConfig, String text)
            throws GediException {
        LOG.debug("[DrawStringExt]");
        // Nothing prints until Output(); the queue holds clone() of the config. A null config
        // throws NullPointerException here.
        this.commands.add(new PrintCommand("DrawStringExt", stringConfig.clone(), text));
    }

    /**
     * Text is printed as an image. renderText already applied the alignment inside the bitmap, so
     * the bitmap is sent LEFT-aligned at pConfig.offset.
     */
    public void printString(GEDI_PRNTR_st_StringConfig pConfig, String text)
            throws GediException {
        try {
            // A null config falls back to a config built on a default Paint.
            if (null == pConfig) {
                pConfig = new GEDI_PRNTR_st_StringConfig(new Paint());
            }

            Bitmap bitmap = this.renderText(text, pConfig);
            int ret = nativePrinter.printBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(),
                    Alignment.LEFT,
                    pConfig.offset);
            // This GediException is caught by the catch below and rethrown wrapped, so callers see
            // it as the cause of an outer PRNTR_ERROR.
            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawStringExt] Error in printImageBase ret=" + ret);
            }
        } catch (Exception e) {
            LOG.error("[DrawStringExt] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawStringExt] Exception.", e);
        }
    }


    @Override
    public void DrawPictureExt(GEDI_PRNTR_st_PictureConfig pictureConfig, Bitmap bitmap)
            throws GediException {
        LOG.debug("[DrawPictureExt]");
        if (null != bitmap) {
            // The pixel count is capped at 35,000,000, e.g. 384x1000 = 384,000 is accepted.
            int size = bitmap.getHeight() * bitmap.getWidth();
            if (35000000 >= size) {
                // Bitmap.copy queues a separate bitmap with the same config and mutability, so
                // later changes to the caller's bitmap do not reach the print. A null
                // pictureConfig throws NullPointerException at clone().
                this.commands.add(new PrintCommand("DrawPictureExt", pictureConfig.clone(), bitmap.copy(bitmap.getConfig(), bitmap.isMutable())));
            } else {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawPictureExt] Image too large.");
            }
        } else {
            throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawPictureExt] Bitmap is null.");
        }
    }

    /**
     * Fills in defaults, then prints. A negative offset becomes 0, a width or height of 0 or less
     * takes the bitmap's own size, and a null alignment becomes LEFT.
     */
    public void printPicture(GEDI_PRNTR_st_PictureConfig pictureConfig, Bitmap bitmap)
            throws GediException {

        if (null != bitmap) {
            if (pictureConfig == null) {
                pictureConfig = new GEDI_PRNTR_st_PictureConfig();
            }

            int offset = pictureConfig.offset;
            int width = pictureConfig.width;
            int height = pictureConfig.height;
            GEDI_PRNTR_e_Alignment alignment = pictureConfig.alignment;
            if (offset < 0) {
                offset = 0;
            }
            width = width <= 0 ? bitmap.getWidth() : width;
            height = height <= 0 ? bitmap.getHeight() : height;
            if (alignment == null) {
                alignment = GEDI_PRNTR_e_Alignment.LEFT;
            }

            try {
                Alignment align;
                switch (alignment) {
                    case LEFT:
                    // default shares the LEFT branch, so any alignment not listed prints
                    // left-aligned.
                    default:
                        align = Alignment.LEFT;
                        break;
                    case CENTER:
                        align = Alignment.CENTER;
                        break;
                    case RIGHT:
                        align = Alignment.RIGHT;
                }
                this.nativePrinter.printBitmap(bitmap, width, height, align, offset);
            } catch (Exception e) {
                LOG.error("[DrawPictureExt] Exception.", e);
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawPictureExt] Exception.", e);
            }
        } else {
            throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawPictureExt] Bitmap is null.");
        }
    }

    @Override
    public void DrawBlankLine(int height)
            throws GediException {
        LOG.debug("[DrawBlankLine]");
        this.commands.add(new PrintCommand("DrawBlankLine", height));
    }

    /**
     * Scales the requested height by 0.03 into native feed units, with a minimum of 1.
     */
    public void feedPaper(int height)
            throws GediException {
        try {
            // Examples: 100 gives 3.0, rounded to 3; 50 gives 1.5, rounded to 2; 20 gives 0.6,
            // raised to 1.
            float feeding = height * 0.03F;
            if (height > 0) {
                if (feeding < 1) feeding = 1;
                // A height of 1 feeds 1 unit directly. Larger heights use the rounded, floored
                // feeding value.
                if (height <= 1) height = 1;
                else {
                    height = Math.round(feeding);
                }

                int ret = nativePrinter.feedPaper(height);
                if (ret != 0) {
                    throw new GediException(GEDI_e_Ret.PRNTR_ERROR,
                            "[DrawBlankLine] Error in printPaperGap ret=" + ret);
                }
            } else {
                // A height of 0 or less lands in the catch below and surfaces as PRNTR_ERROR with
                // this exception as its cause.
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Height must be greater than 0.");
            }
        } catch (Exception e) {
            LOG.error("[DrawBlankLine] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBlankLine] Exception.", e);
        }
    }

    @Override
    public void DrawBarCode(GEDI_PRNTR_st_BarCodeConfig barCodeConfig, String text)
            throws GediException {
        LOG.debug("[DrawBarCode]");
        this.commands.add(new PrintCommand("DrawBarCode", barCodeConfig.clone(), text));
    }

    /**
     * Picks a zoom level and height from the configured width, then calls the native barcode
     * print. pConfig.height is overwritten, so the caller's height is kept in a local first.
     */
    public void printBarCode(GEDI_PRNTR_st_BarCodeConfig pConfig, String text)
            throws GediException {
        try {
            if (null != pConfig) {
                GEDI_PRNTR_e_BarCodeType type = pConfig.barCodeType;
                if (type == null) {
                    throw new GediException(GEDI_e_Ret.INVALID_PARAMETER,
                            "[DrawBarCode] Config barCodeType is null.");
                } else {
                    // The original height, still needed for every type other than PDF_417 and
                    // MAXICODE.
                    int height = pConfig.height;
                    int width = pConfig.width;
                    ZoomLevel zoomLevel;

                    // Thresholds: width >= 384 gives HUGE/384, >= 300 gives LARGE/300, >= 200
                    // gives NORMAL/200, >= 100 gives SMALL/100, and anything less gives SMALL/50.
                    // For example, width 250 gives NORMAL and height 200.
                    if (width >= 384) {
                        pConfig.height = 384;
                        zoomLevel = ZoomLevel.HUGE;

                    } else {
                        if (width >= 300) {
                            zoomLevel = ZoomLevel.LARGE;

                            pConfig.height = 300;
                        } else {
                            if (width >= 200) {
                                zoomLevel = ZoomLevel.NORMAL;

                                pConfig.height = 200;
                            } else {
                                if (width >= 100) {
                                    zoomLevel = ZoomLevel.SMALL;

                                    pConfig.height = 100;
                                } else {
                                    zoomLevel = ZoomLevel.SMALL;

                                    pConfig.height = 50;
                                }
                            }
                        }
                    }
                    int ret;
                    // PDF_417 needs a positive width and passes the derived zoom, the derived
                    // height and white_Space.
                    if (type == GEDI_PRNTR_e_BarCodeType.PDF_417) {
                        if (width > 0) {
                            ret = this.nativePrinter.printBarcode(text, toNativeBarcodeType(type), zoomLevel, pConfig.height, pConfig.white_Space);
                        } else {
                            throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config width is less than or equals 0.");
                        }
                    } else if (pConfig.height > 0) {
                        // MAXICODE uses the derived zoom and height. All other types always use
                        // HUGE with the caller's original height and no white space.
                        if (type == GEDI_PRNTR_e_BarCodeType.MAXICODE) {
                            ret = this.nativePrinter.printBarcode(text, toNativeBarcodeType(type), zoomLevel, pConfig.height, 0);
                        } else {
                            ret = this.nativePrinter.printBarcode(text, toNativeBarcodeType(type), ZoomLevel.HUGE, height, 0);
                        }
                    } else {
                        throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config height is less than or equals 0.");
                    }

                    if (ret != 0) {
                        throw new GediException(GEDI_e_Ret.PRNTR_ERROR,
                                String.format("[DrawBarCode] Error in native print. Type=%s; ret=%d.", pConfig.barCodeType, ret));
                    }
                }
            } else {
                throw new GediException(GEDI_e_Ret.INVALID_PARAMETER, "[DrawBarCode] Config is null.");
            }
        } catch (GediException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBarCode] Exception.", e);
        }
    }

    /**
     * Throws the printer's error for a status other than 0: 6 or 7 busy, 138 out of paper, 139
     * overheat, anything else a printer error.
     */
    private static void checkStatus(int status) throws GediException {
        if (status == 6 || status == 7) {
            throw new GediException(GEDI_e_Ret.PRNTR_NOT_READY, "[Output] Native method returned: " + status);
        } else if (status == 138) {
            throw new GediException(GEDI_e_Ret.PRNTR_OUT_OF_PAPER, "[Output] Native method returned: " + status);
        } else if (status == 139) {
            throw new GediException(GEDI_e_Ret.PRNTR_OVERHEAT, "[Prntr] Native method returned: " + status);
        } else if (status != 0) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Output] Native method returned: " + status);
        }
    }

    @Override
    public void Output()
            throws GediException {
        int[] status = new int[1];
        LOG.debug("[Output] Init.");
        try {
            this.lock.lock();
            try {
                // If this call throws, status[0] keeps its initial 0 and the check below passes.
                final int rc = nativePrinter.getPrinterStatus(status);
                LOG.debug("[Output] getPrinterStatus(status) return=" + rc);
            } catch (Exception e) {
                e.printStackTrace();
            }

            checkStatus(status[0]);
            // Each command waits (up to 100 polls) while the printer reports busy
            for (final PrintCommand cmd : new ArrayList<>(commands)) {
                int count = 0;
                // A command runs only on a poll that reads status 0. Any other status sleeps
                // 20 ms and repeats only while it stays 7, for at most 100 polls (about 2 s).
                // A status still other than 0 then (busy, out of paper, overheat) stops the
                // batch with its error.
                do {
                    nativePrinter.getPrinterStatus(status);
                    count++;
                    if (status[0] == 0) {
                        // A command leaves the queue once printed. If execute() or a status
                        // stops the batch, the commands not yet printed stay queued for the
                        // next Output() unless Init() clears them.
                        cmd.execute();
                        // PrintCommand does not override equals, so this removes exactly this
                        // command object.
                        commands.remove(cmd);
                    } else {
                        Thread.sleep(20);
                    }
                } while (7 == status[0] && 100 >= count);
                // After a successful execute the status read is 0, so this passes.
                checkStatus(status[0]);
            }

            try {
                // Reached only when every command printed. A failure here is only printed, not
                // thrown.
                final int rc = nativePrinter.printFinish();
                LOG.debug("[Output] printFinish() return=" + rc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (GediException e) {
            // Keeps the error code and cause, and prefixes the message with "[Output] ".
            throw new GediException(e.getErrorCode(), "[Output] " + e.getMessage(), e.getCause());
        } catch (Exception e) {
            LOG.error("[Output] Exception.", e);
            // Catches other failures, such as an interrupted sleep or a RemoteException from the
            // polling loop.
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Output] Exception.", e);
        } finally {
            // Wait for the printer to leave the busy state before releasing the lock
            int count = 0;
            // This runs even after an exception, polling every 20 ms while the status is 7, up to
            // 1000 polls (about 20 s). If getPrinterStatus or the sleep fails here, the lock is released
            // before the throw.
            do {
                try {
                    nativePrinter.getPrinterStatus(status);
                    Thread.sleep(20L);
                } catch (RemoteException | InterruptedException e) {
                    this.lock.unlock();
                    // A throw from finally replaces any exception already leaving the try block.
                    throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Output] Native method returned: " + status[0]);
                }
                count++;
            } while (7 == status[0] && 1000 >= count);
            this.lock.unlock();
        }
    }

    /**
     * Reads a 4-byte native counter and decodes it big-endian through bytesToInt.
     */
    @Override
    public int GetPaperUsage() throws GediException {
        // Four bytes match the 32-bit int that bytesToInt builds.
        byte[] buffer = new byte[4];
        try {
            final int ret = nativePrinter.readPaperUsage(buffer);
            // A nonzero return is rethrown directly, because only RemoteException is caught below.
            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[GetPaperUsage] getPrinterPaperUsage returned " + ret);
            }
        } catch (RemoteException e) {
            LOG.error("[GetPaperUsage] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[GetPaperUsage] Exception.", e);
        }
        return bytesToInt(buffer);
    }

    @Override
    public void ResetPaperUsage() throws GediException {
        try {
            // Unlike GetPaperUsage, every exception is caught, including the one thrown for a
            // nonzero return, and rewrapped as PRNTR_ERROR.
            final int ret = nativePrinter.resetPaperUsage();
            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[ResetPaperUsage] getPrinterPaperUsage returned " + ret);
            }
        } catch (Exception e) {
            LOG.error("[GetPaperUsage] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[ResetPaperUsage] Exception.", e);
        }
    }

    @Override
    public void SetPrintDensity(GEDI_PRNTR_e_PrintDensity printDensity) throws GediException {
        // LOW sends 2, MEDIUM 3 and HIGH 4; any other value, including null, sends 0.
        int n = 0;
        try {
            if (printDensity == GEDI_PRNTR_e_PrintDensity.LOW) {
                n = 2;
            } else if (printDensity == GEDI_PRNTR_e_PrintDensity.MEDIUM) {
                n = 3;
            } else if (printDensity == GEDI_PRNTR_e_PrintDensity.HIGH) {
                n = 4;
            }
            final int ret = nativePrinter.setGrayLevel(n);
            if (ret != 0) {
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[SetPrintDensity] setPrinterGray returned " + ret);
            }
        } catch (Exception e) {
            LOG.error("[SetPrintDensity] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[SetPrintDensity] Exception.", e);
        }
    }

    @Override
    public void SetPrintThreshold(int threshold) throws GediException {

        // Accepted range is 128 to 253 inclusive; e.g. 253 passes and 254 is rejected.
        if (threshold < 128 || threshold >= 254) {
            try {
                // Thrown and caught at once, so callers see PRNTR_ERROR with this message as the
                // cause.
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[SetPrintThreshold] SetPrintThreshold range threshold >= 128 && threshold < 254 " + threshold);

            } catch (Exception e) {
                LOG.error("[SetPrintThreshold] Exception.", e);
                throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[SetPrintThreshold] Exception.", e);
            }
        } else try {
            // The native return value is not read; only an exception is reported.
            nativePrinter.setPrintThreshold(threshold);
        } catch (Exception e) {
            LOG.error("[SetPrintThreshold] Exception.", e);
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR.getValue(), "[SetPrintThreshold] Exception.", e);
        }
    }
}

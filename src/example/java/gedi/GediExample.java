package gedi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import br.com.gertec.gedi.GEDI;
import br.com.gertec.gedi.ISMART;
import br.com.gertec.gedi.enums.GEDI_PRNTR_e_Alignment;
import br.com.gertec.gedi.enums.GEDI_PRNTR_e_BarCodeType;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Slot;
import br.com.gertec.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.gertec.gedi.interfaces.IPRNTR;
import br.com.gertec.gedi.structs.GEDI_MSR_st_Tracks;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.gertec.gedi.structs.GEDI_PRNTR_st_StringConfig;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example: an app's use of the SDK. On a terminal the app only builds a facade and calls it; here
 * the host's part is done too: the terminal's stand-ins (stubs/) are registered with Robolectric
 * the way the terminal serves them, cards are put into them and the printed paper is taken out.
 * Run it with the README's command; the receipts go to target/example/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GediExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(GediExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric keeps its main looper thread alive: end the run here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host's part: what the terminal does around the app. */
    interface Terminal {
        void swipe(String track1, String track2, String track3);

        void insertChipCard(byte[] atr, UnaryOperator<byte[]> apdu);

        /** The paper printed since the app started, as one picture. */
        Bitmap paper();

        String lastBeep();
    }

    /** The app's part: the same calls on any of the facades. */
    static void useTheSdk(String name, GEDI gedi, Terminal terminal) throws Exception {
        System.out.println("== " + name + " " + gedi.VersionGet());

        IPRNTR printer = gedi.getPRNTR();
        printer.Init();
        Paint paint = new Paint();
        paint.setTextSize(24);
        printer.DrawStringExt(new GEDI_PRNTR_st_StringConfig(paint), "GEDI example - Total 10,00");
        Bitmap logo = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        new Canvas(logo).drawCircle(60, 30, 28, paint);
        printer.DrawPictureExt(new GEDI_PRNTR_st_PictureConfig(), logo);
        GEDI_PRNTR_st_BarCodeConfig barcode = new GEDI_PRNTR_st_BarCodeConfig();
        barcode.barCodeType = GEDI_PRNTR_e_BarCodeType.QR_CODE;
        barcode.alignment = GEDI_PRNTR_e_Alignment.CENTER;
        barcode.width = 160;
        barcode.height = 160;
        printer.DrawBarCode(barcode, "https://example.com/receipt/0001");
        printer.Output();
        File png = new File("target/example/" + name + "-receipt.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            terminal.paper().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("printed " + printer.GetPaperUsage() + " dot rows of paper: " + png);

        terminal.swipe("B4111111111111111^EXAMPLE/CARD^2512", "4111111111111111=2512", "");
        GEDI_MSR_st_Tracks tracks = gedi.getMSR().Read();
        System.out.println("magnetic card: track 1 \"" + new String(tracks.abTk1Buf) + "\", track 2 \""
                + new String(tracks.abTk2Buf) + "\", track 3 " + gedi.getMSR().LastErrorGet().peTk3Err);

        terminal.insertChipCard(HexUtils2.hexToBytes("3B6800000073C84013009000"),
                apdu -> HexUtils2.hexToBytes("6F0A840850415920444154419000"));
        ISMART smart = gedi.getSMART();
        System.out.println("chip card: " + smart.Status(GEDI_SMART_e_Slot.USER) + ", ATR "
                + HexUtils2.bytesToHex(smart.ResetEMV(GEDI_SMART_e_Slot.USER, GEDI_SMART_e_Voltage.VOLTAGE_5V).abATR)
                + ", SELECT answered " + HexUtils2.bytesToHex(smart.SendAPDU(GEDI_SMART_e_Slot.USER,
                        HexUtils2.hexToBytes("00A404000E315041592E5359532E4444463031"))));
        smart.PowerOff(GEDI_SMART_e_Slot.USER);

        gedi.getAUDIO().Beep();
        System.out.println("beep: " + terminal.lastBeep());
    }

    /** Stacks the printed strips into one white roll. */
    static Bitmap roll(List<Bitmap> strips) {
        int width = 384;
        int height = 0;
        for (Bitmap strip : strips) {
            width = Math.max(width, strip.getWidth());
            height += strip.getHeight();
        }
        Bitmap roll = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roll);
        canvas.drawColor(Color.WHITE);
        int y = 0;
        for (Bitmap strip : strips) {
            canvas.drawBitmap(strip, 0, y, null);
            y += strip.getHeight();
        }
        return roll;
    }

    @Test
    public void gediDevice() throws Exception {
        DeviceHostPosService pos = GediDeviceHosts.POS;
        pos.printer.bitmaps.clear();
        pos.printer.barcodes.clear();
        pos.printer.barcodeOptions.clear();
        useTheSdk("GediDevice", GediDeviceHosts.start(), new Terminal() {
            @Override
            public void swipe(String track1, String track2, String track3) {
                // The reader's card event: type 2 (magnetic), a byte, the three lengths, the tracks.
                ByteArrayOutputStream info = new ByteArrayOutputStream();
                info.writeBytes(new byte[] {2, 0, (byte) track1.length(), (byte) track2.length(), (byte) track3.length()});
                info.writeBytes((track1 + track2 + track3).getBytes());
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent("com.fpos.cardinfo.callback").putExtra("cardInfo", info.toByteArray()));
                shadowOf(Looper.getMainLooper()).idle();
            }

            @Override
            public void insertChipCard(byte[] atr, UnaryOperator<byte[]> apdu) {
                DeviceHostIcReader.Card card = new DeviceHostIcReader.Card();
                card.atr = atr;
                card.apdu = apdu;
                pos.chip.slots[0] = card;
            }

            /** This printer takes barcodes as data and draws them itself: drawn here with ZXing. */
            @Override
            public Bitmap paper() {
                List<Bitmap> strips = new ArrayList<>(pos.printer.bitmaps);
                for (int i = 0; i < pos.printer.barcodes.size(); i++) {
                    int size = pos.printer.barcodeOptions.get(i).getInt("height");
                    strips.add(qrCode(pos.printer.barcodes.get(i), size));
                }
                return roll(strips);
            }

            @Override
            public String lastBeep() {
                return pos.buzzer.frequency + " Hz for " + pos.buzzer.duration + " ms";
            }
        });
    }

    static Bitmap qrCode(String data, int size) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, size, size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

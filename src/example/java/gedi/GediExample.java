package gedi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import org.robolectric.annotation.Config;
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

    /**
     * Runs the three tests without a test tool and prints each failure's trace; the exit code is 0
     * only when every test passed.
     */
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

        /** A chip card in the user slot that answers one APDU (and 6D00 to any other). */
        void insertChipCard(byte[] atr, String apdu, String reply);

        /** The paper printed since the app started, as one picture. */
        Bitmap paper();

        String lastBeep();
    }

    /** The app's part: the same calls on any of the facades. */
    static void useTheSdk(String name, GEDI gedi, Terminal terminal) throws Exception {
        // From here on only GEDI calls are made, so every facade is driven by the same steps and
        // their receipts can be compared.
        System.out.println("== " + name + " " + gedi.VersionGet());

        IPRNTR printer = gedi.getPRNTR();
        // Init comes before the drawing calls and Output comes before paper() is read, so the
        // receipt holds the text, the logo and the QR code.
        printer.Init();
        Paint paint = new Paint();
        paint.setTextSize(24);
        printer.DrawStringExt(new GEDI_PRNTR_st_StringConfig(paint), "GEDI example - Total 10,00");
        // A 120 by 60 logo with a circle of radius 28 at its centre, filled because the text paint
        // keeps its default fill style.
        Bitmap logo = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        new Canvas(logo).drawCircle(60, 30, 28, paint);
        printer.DrawPictureExt(new GEDI_PRNTR_st_PictureConfig(), logo);
        GEDI_PRNTR_st_BarCodeConfig barcode = new GEDI_PRNTR_st_BarCodeConfig();
        barcode.barCodeType = GEDI_PRNTR_e_BarCodeType.QR_CODE;
        barcode.alignment = GEDI_PRNTR_e_Alignment.CENTER;
        // 160 by 160 is also the size barcode() asks ZXing for, so both kinds of printer give
        // barcodes of the same size.
        barcode.width = 160;
        barcode.height = 160;
        printer.DrawBarCode(barcode, "https://example.com/receipt/0001");
        printer.Output();
        // The path is relative to the working directory; mkdirs creates target/example when it is
        // missing.
        File png = new File("target/example/" + name + "-receipt.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            terminal.paper().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("printed " + printer.GetPaperUsage() + " dot rows of paper: " + png);

        // Track 3 is left empty, so each host has to cope with an empty track.
        terminal.swipe("B4111111111111111^EXAMPLE/CARD^2512", "4111111111111111=2512", "");
        GEDI_MSR_st_Tracks tracks = gedi.getMSR().Read();
        // new String uses the platform charset; the track data here is ASCII, so each byte is one
        // character.
        System.out.println("magnetic card: track 1 \"" + new String(tracks.abTk1Buf) + "\", track 2 \""
                + new String(tracks.abTk2Buf) + "\", track 3 " + gedi.getMSR().LastErrorGet().peTk3Err);

        String select = "00A404000E315041592E5359532E4444463031";
        // The card must be in place before Status and ResetEMV. It answers only a command whose
        // bytesToHex form equals select exactly.
        terminal.insertChipCard(HexUtils2.hexToBytes("3B6800000073C84013009000"), select, "6F0A840850415920444154419000");
        ISMART smart = gedi.getSMART();
        // Java evaluates this concatenation left to right: Status, then ResetEMV, then SendAPDU,
        // the order a card session needs.
        System.out.println("chip card: " + smart.Status(GEDI_SMART_e_Slot.USER) + ", ATR "
                + HexUtils2.bytesToHex(smart.ResetEMV(GEDI_SMART_e_Slot.USER, GEDI_SMART_e_Voltage.VOLTAGE_5V).abATR)
                + ", SELECT answered " + HexUtils2.bytesToHex(smart.SendAPDU(GEDI_SMART_e_Slot.USER,
                        HexUtils2.hexToBytes(select))));
        // Powers the user slot down after the one exchange.
        smart.PowerOff(GEDI_SMART_e_Slot.USER);

        gedi.getAUDIO().Beep();
        System.out.println("beep: " + terminal.lastBeep());
    }

    /** Stacks what was printed into one white roll: bitmaps, and barcodes noted as "TYPE:data". */
    static Bitmap roll(List<?> printed) {
        List<Bitmap> strips = new ArrayList<>();
        // The roll is at least 384 dots wide; a wider strip widens the whole roll.
        int width = 384;
        int height = 0;
        for (Object line : printed) {
            // Anything that is not a Bitmap must be a "TYPE:data" String, or the cast throws
            // ClassCastException.
            Bitmap strip = line instanceof Bitmap ? (Bitmap) line : barcode((String) line);
            strips.add(strip);
            width = Math.max(width, strip.getWidth());
            height += strip.getHeight();
        }
        // The height is at least 1 because Bitmap.createBitmap rejects a zero height, which is
        // what an empty list would give.
        Bitmap roll = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roll);
        // The roll is painted white first, so strips narrower than the roll leave white to their
        // right.
        canvas.drawColor(Color.WHITE);
        int y = 0;
        for (Bitmap strip : strips) {
            // Strips are left-aligned and stacked in list order, each starting where the one
            // before it ended.
            canvas.drawBitmap(strip, 0, y, null);
            y += strip.getHeight();
        }
        return roll;
    }

    /** Draws a barcode the way a printer that takes barcodes as data does, here with ZXing. */
    static Bitmap barcode(String typeAndData) {
        String[] parts = typeAndData.split(":", 2);
        try {
            // The type must be a BarcodeFormat constant name. A wrong name, or a string with no
            // colon, fails inside the try and is rethrown as IllegalStateException.
            BitMatrix matrix = new MultiFormatWriter().encode(parts[1], BarcodeFormat.valueOf(parts[0]), 160, 160);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Each set module becomes a black pixel and every other module a white one.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A chip card's stand-in answer: the reply to its one APDU, 6D00 (not supported) to others. */
    static UnaryOperator<byte[]> answering(String apdu, String reply) {
        // Compares hex strings, so apdu must be spelled the way bytesToHex spells it; any other
        // command gets the bytes of 6D00.
        return command -> HexUtils2.hexToBytes(HexUtils2.bytesToHex(command).equals(apdu) ? reply : "6D00");
    }

    @Test
    public void gediDevice() throws Exception {
        DeviceHostPosService pos = GediDeviceHosts.POS;
        useTheSdk("GediDevice", GediDeviceHosts.start(), new Terminal() {
            @Override
            public void swipe(String track1, String track2, String track3) {
                // The reader's card event: type 2 (magnetic), a byte, the three lengths, the tracks.
                ByteArrayOutputStream info = new ByteArrayOutputStream();
                // Lengths are cast to byte. The example's tracks give {2, 0, 35, 21, 0}; a track
                // over 127 characters would wrap to a negative length.
                info.writeBytes(new byte[] {2, 0, (byte) track1.length(), (byte) track2.length(), (byte) track3.length()});
                // The tracks follow with no separators, and the lengths above tell the reader
                // where each one ends. getBytes gives one byte per ASCII character.
                info.writeBytes((track1 + track2 + track3).getBytes());
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent("com.fpos.cardinfo.callback").putExtra("cardInfo", info.toByteArray()));
                // Runs the queued broadcast on the main looper, so the app's receiver has the card
                // before Read is called.
                shadowOf(Looper.getMainLooper()).idle();
            }

            @Override
            public void insertChipCard(byte[] atr, String apdu, String reply) {
                DeviceHostIcReader.Card card = new DeviceHostIcReader.Card();
                card.atr = atr;
                card.apdu = answering(apdu, reply);
                // Replaces any card already in slots[0]; the card stays there until it is
                // replaced.
                pos.chip.slots[0] = card;
            }

            /** This printer takes barcodes as data (mode 0: QR code) after the bitmaps of this receipt. */
            @Override
            public Bitmap paper() {
                List<Object> printed = new ArrayList<>(pos.printer.bitmaps);
                for (String data : pos.printer.barcodes) {
                    // The prefix is the BarcodeFormat name that barcode() parses.
                    printed.add("QR_CODE:" + data);
                }
                return roll(printed);
            }

            @Override
            public String lastBeep() {
                return pos.buzzer.frequency + " Hz for " + pos.buzzer.duration + " ms";
            }
        });
    }

    @Test
    public void gediApp() throws Exception {
        GediAppHost host = new GediAppHost();
        // The terminal's package manager tells each app's signing level: none, an ordinary app.
        host.installKey = "";
        // The terminal's provider lets this app use the facade's version and the four modules it calls.
        GediApp gedi = host.start("[\"VersionGet\",\"IPRNTR\",\"IMSR\",\"ISMART\",\"IAUDIO\"]");
        useTheSdk("GediApp", gedi, new Terminal() {
            @Override
            public void swipe(String track1, String track2, String track3) {
                // This host takes the tracks as bytes, with no length header and no sentinels.
                host.base.swipe(host.app, track1.getBytes(), track2.getBytes(), track3.getBytes());
                // As with the other hosts, the looper must be idled before the app reads the card.
                shadowOf(Looper.getMainLooper()).idle();
            }

            @Override
            public void insertChipCard(byte[] atr, String apdu, String reply) {
                // Replaces any earlier card in the user slot.
                host.base.user = new AppHostCard(atr).reply(apdu, reply);
            }

            @Override
            public Bitmap paper() {
                // printed is passed as it is, so it must hold only Bitmaps and "TYPE:data"
                // Strings.
                return roll(host.base.printed);
            }

            @Override
            public String lastBeep() {
                // Reads the last recorded beep, so Beep must have been called at least once.
                int[] beep = host.base.beeps.get(host.base.beeps.size() - 1);
                return beep.length == 0 ? "the buzzer's own tone" : beep[0] + " Hz for " + beep[1] + " ms";
            }
        });
    }

    @Test
    @Config(shadows = DalServiceManagerShadow.class)
    public void gediTerminal() throws Exception {
        DalHost host = DalHost.INSTANCE;
        Context app = RuntimeEnvironment.getApplication();
        useTheSdk("GediTerminal", new GediTerminal(app), new Terminal() {
            @Override
            public void swipe(String track1, String track2, String track3) {
                // This reader hands on each track with its start and end sentinels.
                host.swipe(app, "%" + track1 + "?", ";" + track2 + "?", track3.isEmpty() ? "" : ";" + track3 + "?");
                shadowOf(Looper.getMainLooper()).idle();
            }

            @Override
            public void insertChipCard(byte[] atr, String apdu, String reply) {
                DalHost.Card card = new DalHost.Card();
                card.atr = atr;
                card.apdu = answering(apdu, reply);
                // Replaces any card already in host.chip.
                host.chip = card;
            }

            @Override
            public Bitmap paper() {
                return roll(host.printer.printed);
            }

            @Override
            public String lastBeep() {
                // Reads the last recorded beep, so Beep must have run first.
                int[] beep = host.beeps.get(host.beeps.size() - 1);
                return beep[0] + " Hz for " + beep[1] + " ms";
            }
        });
    }
}

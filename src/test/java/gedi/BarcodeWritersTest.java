/*
 * Checks the project's BarcodeWriter against ZXing's MultiFormatWriter for each format, checks its
 * EAN-8 length error, and checks QrCodeBitmap's ZXing-based and zint-based renderings.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeWritersTest {

    /**
     * Compares the whole BitMatrix at 60 by 40 for each text; the message carries the format and
     * text, so a failure names its input.
     */
    private static void assertSameAsZxing(BarcodeFormat format, String... texts) throws Exception {
        for (String text : texts) {
            assertEquals(format + " " + text, new MultiFormatWriter().encode(text, format, 60, 40),
                    new BarcodeWriter().encode(text, format, 60, 40));
        }
    }

    @Test
    public void eachWriterDrawsWhatZxingDraws() throws Exception {
        assertSameAsZxing(BarcodeFormat.AZTEC, "Aztec 123, abc!");
        assertSameAsZxing(BarcodeFormat.QR_CODE, "https://example.com/?q=42");
        assertSameAsZxing(BarcodeFormat.UPC_A, "03600029145");
        // Both lengths are covered: seven digits, to which the writer adds the check digit, and
        // eight digits that already carry one.
        assertSameAsZxing(BarcodeFormat.EAN_8, "1234567", "96385074");
        assertSameAsZxing(BarcodeFormat.CODABAR, "A0123456789-$:/.+B", "*2E", "45");
        assertSameAsZxing(BarcodeFormat.CODE_93, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%", "Mixed case\t%!\u001b");
        assertSameAsZxing(BarcodeFormat.ITF, "00012345678905");
        // ASCII with digit pairs, C40, Text, X12, EDIFACT and Base 256 runs
        assertSameAsZxing(BarcodeFormat.DATA_MATRIX, "Hello, World! 0123456789",
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ", "lowercase text only here", "ABC>DEF*GHI\r123*456>789",
                ".A.C1.3.DATA.123DATA.123DATA", "\u00e4\u00f6\u00fc\u00df\u00e9\u00e8\u00ea\u00eb\u00e0 x");
    }

    @Test
    public void ean8RejectsWrongLength() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new BarcodeWriter().encode("123456", BarcodeFormat.EAN_8, 60, 40));
        // The message is matched exactly, so rewording the writer's error breaks this test.
        assertEquals("Requested contents should be 7 or 8 digits long, but got 6", e.getMessage());
    }

    @Test
    public void qrCodeBitmapRendersByWritersAndByZint() throws Exception {
        Bitmap bitmap = QrCodeBitmap.encode("GEDI 123", BarcodeFormat.QR_CODE, 84, 84);
        int[] pixels = new int[84 * 84];
        bitmap.getPixels(pixels, 0, 84, 0, 0, 84, 84);
        // The pixels are decoded back as a pure barcode, which shows the bitmap round-trips to the
        // same text.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(84, 84, pixels)));
        assertEquals("GEDI 123", new MultiFormatReader().decode(image, Map.of(DecodeHintType.PURE_BARCODE, true)).getText());
        // More digits than a QR code holds
        assertNull(QrCodeBitmap.encode("9".repeat(8000), BarcodeFormat.QR_CODE, 84, 84));

        // 21 modules plus a one-module margin, drawn 4 pixels each from (4, 4)
        Bitmap zint = QrCodeBitmap.encodeZint("GEDI", 100, 100, 1);
        assertEquals(100, zint.getWidth());
        // Pixel (6, 6) falls in the margin cell that spans pixels 4 to 7, so it is white. Pixel
        // (8, 8) is the symbol's first module, the corner of a finder pattern, so it is black.
        assertEquals(Color.WHITE, zint.getPixel(6, 6));
        assertEquals(Color.BLACK, zint.getPixel(8, 8));
        Bitmap scaled = QrCodeBitmap.encodeZintScaled("GEDI", 46, 69, 0);
        // The requested height of 69 is kept, and with a margin of 0 a dark module must cover (2,
        // 3).
        assertEquals(69, scaled.getHeight());
        assertEquals(Color.BLACK, scaled.getPixel(2, 3));
    }
}

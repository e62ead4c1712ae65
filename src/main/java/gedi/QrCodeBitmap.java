/*
 * Draws barcodes as Android bitmaps. renderBitmap encodes text through BarcodeWriter into a
 * BitMatrix and copies it pixel by pixel into an ARGB_8888 bitmap. The Zint methods pass their
 * arguments straight to Zint.
 */
package gedi;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.topwise.sdk.jni.Zint;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;

/*
** QrCodeBitmap
**
** Util class to create Android Bitmap objects of a given encoded String, Width and Height
*/
public class QrCodeBitmap {

    public static Bitmap encode(String pbText, BarcodeFormat penType, int piWidth, int piHeight) {
        return renderBitmap(pbText, penType, piWidth, piHeight);
    }

    // Renderer
    public static Bitmap renderBitmap(String pbText, BarcodeFormat penType, int piWidth, int piHeight) {
        BarcodeWriter writer = new BarcodeWriter();
        BitMatrix boBitMatrix = null;
        try {
            HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Text is encoded as UTF-8 and the margin hint is set to "0".
            hints.put(EncodeHintType.MARGIN, "0");
            boBitMatrix = writer.encode(pbText, penType, piWidth, piHeight, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            // An encoding failure yields null instead of an exception, so callers must check the
            // result.
            return null;
        }

        // Sizes come from the matrix, not from the requested piWidth and piHeight.
        int iWidth = boBitMatrix.getWidth();
        int iHeight = boBitMatrix.getHeight();
        int[] piPixels = new int[iWidth * iHeight];
        for (int y = 0; y < iHeight; y++) {
            // Row-major index: with a width of 200, module (5, 2) lands at 2 * 200 + 5 = 405.
            int offset = y * iWidth;
            for (int x = 0; x < iWidth; x++) {
                piPixels[offset + x] = boBitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap poBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        // The stride equals iWidth, matching the row-major layout filled above.
        poBitmap.setPixels(piPixels, 0, iWidth, 0, 0, iWidth, iHeight);
        return poBitmap;
    }

    public static Bitmap encodeWithZint(String pbText, String pbText2, int piWidth, int piHeight,
                                        int piDataMode) {
        // Passes piDataMode before width and height, unlike encodeZint, which passes it last.
        return Zint.a(pbText, pbText2, piDataMode, piWidth, piHeight);
    }

    public static Bitmap encodeZint(String pbText, int piWidth, int piHeight, int piDataMode) {
        return Zint.a(pbText, piWidth, piHeight, piDataMode);
    }

    public static Bitmap encodeZintScaled(String pbText, int piWidth, int piHeight, int piDataMode) {
        return Zint.b(pbText, piWidth, piHeight, piDataMode);
    }

    public static Bitmap encodeZintPair(String pbText, String pbText2, int piWidth, int piHeight) {
        return Zint.a(pbText, pbText2, piWidth, piHeight);
    }

}

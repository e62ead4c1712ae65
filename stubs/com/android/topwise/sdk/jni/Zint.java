package com.android.topwise.sdk.jni;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the terminal's native Zint barcode library (JNI). It draws QR codes black on white
 * and hands the symbol encoding to ZXing. dataMode is Zint's input mode: 1 (UNICODE_MODE) encodes
 * the text as UTF-8, other modes take its characters as single bytes (ISO-8859-1). text2 is Zint's
 * "primary" message, which only composite and MaxiCode symbols read; a QR code has none. Like the
 * native call, it returns null when the text cannot be encoded.
 */
public final class Zint {

    private Zint() {
    }

    /** The symbol at the largest whole module size that fits width x height, centred. */
    public static Bitmap a(String text, int width, int height, int dataMode) {
        BitMatrix matrix = encode(text, dataMode, width, height);
        return matrix == null ? null : draw(matrix);
    }

    public static Bitmap a(String text, String text2, int dataMode, int width, int height) {
        return a(text, width, height, dataMode);
    }

    public static Bitmap a(String text, String text2, int width, int height) {
        return a(text, width, height, 0);
    }

    /** The symbol stretched to fill width x height exactly. */
    public static Bitmap b(String text, int width, int height, int dataMode) {
        BitMatrix matrix = encode(text, dataMode, 0, 0);
        return matrix == null ? null : Bitmap.createScaledBitmap(draw(matrix), width, height, false);
    }

    private static BitMatrix encode(String text, int dataMode, int width, int height) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, dataMode == 1 ? "UTF-8" : "ISO-8859-1");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Bitmap draw(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}

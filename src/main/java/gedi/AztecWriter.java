/*
 * Turns a string into an Aztec barcode bitmap of a requested size through ZXing. The five-argument
 * encode resolves the charset, error-correction percentage and layer count from the hints.
 * encodeWithCharset checks the format and runs ZXing's Encoder on the encoded bytes. renderMatrix
 * then scales the symbol by a whole-number factor and centres it on the output matrix.
 */
package gedi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class AztecWriter implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        // Null hints select the defaults: ISO-8859-1, 33 percent error correction and layer count
        // 0.
        return encode(contents, format, width, height, null);
    }

    private static BitMatrix encodeWithCharset(String contents,
                                               BarcodeFormat format,
                                               int width,
                                               int height,
                                               Charset charset,
                                               int eccPercent,
                                               int layers) {
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }
        // String.getBytes replaces characters the charset cannot represent rather than rejecting
        // them.
        byte[] data = contents.getBytes(charset);
        AztecCode code = Encoder.encode(data, eccPercent, layers);
        return renderMatrix(code, width, height);
    }

    private static BitMatrix renderMatrix(AztecCode code, int width, int height) {
        BitMatrix input = code.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // A requested size smaller than the symbol is raised to the symbol size, so multiple is at
        // least 1 and the code is never cropped.
        int outputWidth = Math.max(width, inputWidth);
        int outputHeight = Math.max(height, inputHeight);
        // Worked case: a 15x15 symbol into 100x80 gives multiple min(6, 5) = 5 and a 75x75
        // drawing, with leftPadding (100-75)/2 = 12 and topPadding (80-75)/2 = 2. The leftover odd
        // pixel goes to the right and bottom.
        int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
        int leftPadding = (outputWidth - inputWidth * multiple) / 2;
        int topPadding = (outputHeight - inputHeight * multiple) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        int inputY = 0;
        int outputY = topPadding;
        while (inputY < inputHeight) {
            int outputX = leftPadding;
            for (int inputX = 0; inputX < inputWidth; inputX++) {
                if (input.get(inputX, inputY)) {
                    // Each dark module becomes a multiple-by-multiple square, and light modules
                    // stay unset.
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
                outputX += multiple;
            }
            inputY++;
            outputY += multiple;
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        Charset charset = StandardCharsets.ISO_8859_1;
        int eccPercent = 33;
        // Zero leaves the layer count to ZXing's encoder.
        int layers = 0;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                // Hint values go through toString, so either a Charset object or a charset name
                // works; an unknown name makes Charset.forName throw.
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }

            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // A non-numeric value makes parseInt throw NumberFormatException, and the same
                // holds for the layers hint below.
                eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }

            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
            }
        }

        return encodeWithCharset(contents, format, width, height, charset, eccPercent, layers);
    }

}

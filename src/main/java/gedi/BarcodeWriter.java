/*
 * Picks a writer for each barcode format and passes the call on unchanged.
 */
package gedi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import java.util.Map;

/**
 * The multi-format writer: each format goes to the project's own writer, and to ZXing's where the
 * project has none (CODE_128, CODE_39, EAN_13, PDF_417, UPC_E).
 */
public final class BarcodeWriter implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // The four-argument form passes null hints on to the chosen writer.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        // A new writer is made on every call, so no state is kept between encodes. Formats not
        // listed, such as CODE_128, go to ZXing's MultiFormatWriter, which throws
        // IllegalArgumentException for a format it cannot encode.
        Writer writer = switch (format) {
            case AZTEC -> new AztecWriter();
            case CODABAR -> new CodabarWriter();
            case CODE_93 -> new Code93Encoder();
            case DATA_MATRIX -> new DataMatrixWriter();
            case EAN_8 -> new Ean8Writer();
            case ITF -> new ITFWriter();
            case QR_CODE -> new QrCodeWriter();
            case UPC_A -> new UpcAWriter();
            default -> new MultiFormatWriter();
        };
        // Contents, size and hints reach the chosen writer as given, and any WriterException it
        // throws passes straight up.
        return writer.encode(contents, format, width, height, hints);
    }
}

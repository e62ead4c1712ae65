package gedi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * ZXing's {@link Writer} whose short form passes no hints, so each writer needs only the long form.
 */
public interface BarcodeWriter extends Writer {

    @Override
    default BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }
}

/*
 * Encodes UPC-A barcodes by handing them to the EAN-13 writer, since UPC-A is EAN-13 with a
 * leading zero.
 */
package gedi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import java.util.Map;

public final class UpcAWriter implements Writer {

  private final EAN13Writer ean13Writer = new EAN13Writer();

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
    if (format != BarcodeFormat.UPC_A) {
      throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
    }
    // Example: "036000291452" becomes "0036000291452", and the digit checks and bar layout come
    // from the EAN-13 writer.
    return ean13Writer.encode('0' + contents, BarcodeFormat.EAN_13, width, height, hints);
  }

}

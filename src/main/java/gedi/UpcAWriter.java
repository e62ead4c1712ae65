package gedi;

import java.util.Map;

public final class UpcAWriter implements BarcodeWriter {

  private final Ean13Writer ean13Writer = new Ean13Writer();

  @Override
  public BitMatrix decode(String contents, BarcodeFormat2 format, int width, int height, Map<EncodeHintType, ?> hints) {
    if (format != BarcodeFormat2.UPC_A) {
      throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
    }
    // UPC-A is EAN-13 with a leading zero, so the digits are prefixed with '0' and encoded as
    // EAN-13.
    return ean13Writer.encode('0' + contents, BarcodeFormat2.EAN_13, width, height, hints);
  }

}

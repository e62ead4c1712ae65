package gedi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import java.util.Map;

public final class QrCodeWriter implements Writer {

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    return encode(contents, format, width, height, null);
  }

  private static BitMatrix renderMatrix(QRCode qr, int width, int height, int quietZone) {
    ByteMatrix input = qr.getMatrix();
    if (input == null) {
      throw new IllegalStateException();
    }
    int qrWidth = input.getWidth();
    int qrHeight = input.getHeight();
    int qrWidthWithQuiet = qrWidth + (quietZone << 1);
    int qrHeightWithQuiet = qrHeight + (quietZone << 1);
    // Output is never smaller than the code plus quiet zone, so multiple is at least 1.
    int outputWidth = Math.max(width, qrWidthWithQuiet);
    int outputHeight = Math.max(height, qrHeightWithQuiet);

    int multiple = Math.min(outputWidth / qrWidthWithQuiet, outputHeight / qrHeightWithQuiet);
    // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
    // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet zone.
    // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These will
    // handle all the padding from 100x100 (the actual QR) up to 200x160.
    int leftPadding = (outputWidth - (qrWidth * multiple)) / 2;
    // Continuing the example, padding is (200 - 100) / 2 = 50 on the left and (160 - 100) / 2 = 30
    // on top; the quiet zone is part of this padding.
    int topPadding = (outputHeight - (qrHeight * multiple)) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    for (int inputY = 0, outputY = topPadding; inputY < qrHeight; inputY++, outputY += multiple) {
      // Write the contents of this row of the barcode
      for (int inputX = 0, outputX = leftPadding; inputX < qrWidth; inputX++, outputX += multiple) {
        if (input.get(inputX, inputY) == 1) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }

    return output;
  }

  @Override
  public BitMatrix encode(String contents,
                                          BarcodeFormat format,
                                          int width,
                                          int height,
                                          Map<EncodeHintType,?> hints) throws WriterException {
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }
    if (format != BarcodeFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    }
    // Zero width or height is accepted and yields the natural size including the quiet zone.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException(
          "Requested dimensions are too small: " + width + 'x' + height);
    }
    // Without hints the level is L and the quiet zone is four modules.
    ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
    int quietZone = 4;
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        // Both hints are read through toString; a MARGIN whose text is not an integer throws
        // NumberFormatException.
        errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
    }

    QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
    return renderMatrix(code, width, height, quietZone);
  }

}

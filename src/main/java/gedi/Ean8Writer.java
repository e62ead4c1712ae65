/*
 * Turns a 7- or 8-digit string into the module sequence of an EAN-8 barcode, where true marks a
 * bar. The check digit is either computed and appended or verified through UpcEanReader. The guard
 * and digit widths also come from UpcEanReader, and appendPattern writes them into one fixed-size
 * array.
 */
package gedi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.oned.UPCEANWriter;
import java.util.Collection;
import java.util.Collections;

public final class Ean8Writer extends UPCEANWriter {

    @Override
    protected Collection<BarcodeFormat> getSupportedWriteFormats() {
        return Collections.singleton(BarcodeFormat.EAN_8);
    }

    @Override
    public boolean[] encode(String contents) {
        int length = contents.length();

        switch (length) {
            // A 7-digit input has its computed check digit appended, so encoding always works on 8
            // digits. A FormatException from a non-digit is rethrown as IllegalArgumentException.
            case 7:
                try {
                    int check = UpcEanReader.computeChecksum(contents);
                    contents += check;
                } catch (FormatException e) {
                    throw new IllegalArgumentException(e);
                }
                break;

            // An 8-digit input must already end in the correct check digit.
            case 8:
                try {
                    if (!UpcEanReader.checkChecksum(contents)) {
                        throw new IllegalArgumentException("Contents do not pass checksum");
                    }
                } catch (FormatException ignored) {
                    throw new IllegalArgumentException("Illegal contents");
                }
                break;

            default:
                throw new IllegalArgumentException("Requested contents should be 7 or 8 digits long, but got " + length);
        }

        checkNumeric(contents);

        // The 67 modules are a 3-wide start guard, 4×7 for the left digits, a 5-wide middle guard,
        // 4×7 for the right digits and a 3-wide end guard. pos reaches 3, 31, 36 and 64 along the
        // way.
        boolean[] result = new boolean[67];
        int pos = 0;
        pos += appendPattern(result, pos, UpcEanReader.startEndPattern, true);

        for (int i = 0; i <= 3; i++) {
            int digit = Character.digit(contents.charAt(i), 10);
            pos += appendPattern(result, pos, UpcEanReader.lPatterns[digit], false);
        }

        pos += appendPattern(result, pos, UpcEanReader.middlePattern, false);

        for (int i = 4; i <= 7; i++) {
            int digit = Character.digit(contents.charAt(i), 10);
            // The right half reuses the L patterns but starts with a bar (true), which inverts
            // their colours.
            pos += appendPattern(result, pos, UpcEanReader.lPatterns[digit], true);
        }

        appendPattern(result, pos, UpcEanReader.startEndPattern, true);
        return result;
    }
}

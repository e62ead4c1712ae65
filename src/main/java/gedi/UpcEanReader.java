package gedi;

import com.google.zxing.FormatException;

/**
 * <p>Encapsulates functionality and implementation that is common to UPC and EAN families
 * of one-dimensional barcodes.</p>
 */
public abstract class UpcEanReader extends AbstractGediHandler {

    static final int[] startEndPattern = {1, 1, 1};
    static final int[] middlePattern = {1, 1, 1, 1, 1};
    static final int[] extensionGuardPattern = {1, 1, 1, 1, 1, 1};
    /**
     * "Odd", or "L" patterns used to encode UPC/EAN digits.
     */
    static final int[][] lPatterns = {
            {3, 2, 1, 1}, // 0
            {2, 2, 2, 1}, // 1
            {2, 1, 2, 2}, // 2
            {1, 4, 1, 1}, // 3
            {1, 1, 3, 2}, // 4
            {1, 2, 3, 1}, // 5
            {1, 1, 1, 4}, // 6
            {1, 3, 1, 2}, // 7
            {1, 2, 1, 3}, // 8
            {3, 1, 1, 2}  // 9
    };

    /**
     * As above but also including the "even", or "G" patterns used to encode UPC/EAN digits.
     */
    static final int[][] lgPatterns;

    static {
        // Entries 0..9 are the L patterns; entries 10..19 are the same widths reversed, e.g. digit
        // 0 becomes {1,1,2,3}.
        lgPatterns = new int[20][];
        System.arraycopy(lPatterns, 0, lgPatterns, 0, 10);
        for (int i = 10; i < 20; i++) {
            int[] widths = lPatterns[i - 10];
            int[] reversedWidths = new int[widths.length];
            for (int j = 0; j < widths.length; j++) {
                reversedWidths[j] = widths[widths.length - j - 1];
            }
            lgPatterns[i] = reversedWidths;
        }
    }

    /**
     * Returns whether the last digit matches the check digit computed from the preceding digits.
     */
    static boolean checkChecksum(CharSequence s) throws FormatException {
        int length = s.length();
        if (length == 0) {
            return false;
        }
        // A non-digit last character gives -1, which no checksum equals, so the result is false.
        int check = Character.digit(s.charAt(length - 1), 10);
        return computeChecksum(s.subSequence(0, length - 1)) == check;
    }

    /**
     * Digits are weighted 3,1,3,1… from the right. Example "03600029145": (5+1+2+0+6+0)*3 = 42,
     * plus 4+9+0+0+3 = 16, total 58, (1000-58)%10 = 2.
     */
    static int computeChecksum(CharSequence s) throws FormatException {
        int length = s.length();
        int sum = 0;
        for (int i = length - 1; i >= 0; i -= 2) {
            int digit = (int) s.charAt(i) - (int) '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        sum *= 3;
        for (int i = length - 2; i >= 0; i -= 2) {
            int digit = (int) s.charAt(i) - (int) '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        // Adding 1000 keeps the result non-negative while sum stays at most 1000.
        return (1000 - sum) % 10;
    }
}

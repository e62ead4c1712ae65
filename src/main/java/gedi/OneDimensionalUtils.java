package gedi;

/**
 * Codabar's character table and a lookup helper, which ZXing keeps package-private in its reader.
 */
final class OneDimensionalUtils {

    /**
     * This follows the order of CODE_PATTERNS, so a character's index here is the index of its
     * pattern.
     */
    static final char[] CODE_CHARS = "0123456789-$:/.+ABCD".toCharArray();

    // Seven bits per character, bar first: a 1 is a wide element, a 0 a narrow one
    static final int[] CODE_PATTERNS = {
            0x003, 0x006, 0x009, 0x060, 0x012, 0x042, 0x021, 0x024, 0x030, 0x048, // 0-9
            0x00c, 0x018, 0x045, 0x051, 0x054, 0x015, 0x01a, 0x029, 0x00b, 0x00e, // -$:/.+ABCD
    };

    private OneDimensionalUtils() {
    }

    /**
     * A null array holds nothing, so the result is false.
     */
    static boolean contains(char[] array, char key) {
        if (array != null) {
            for (char c : array) {
                if (c == key) {
                    return true;
                }
            }
        }
        return false;
    }
}

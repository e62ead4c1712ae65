/*
 * Formats bytes as lowercase hex text.
 */
package gedi;

public class HexUtil {
    public HexUtil() {
    }

    /**
     * Returns null for a null or empty array. size is capped at the array length, a size of zero
     * or less gives an empty string, and 0x0A becomes "0a".
     */
    public static String toHex(byte[] src, int size) {
        StringBuilder buffer = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        } else {
            if (size > src.length) {
                size = src.length;
            }

            for (int i = 0; i < size; ++i) {
                String hex = Integer.toHexString(src[i] & 255);
                if (hex.length() < 2) {
                    buffer.append(0);
                }

                buffer.append(hex);
            }

            return buffer.toString();
        }
    }
}

/*
 * Static conversions between byte arrays, hex text and little-endian ints, plus a single-bit
 * reader. packHexInto ORs digits into an existing buffer, and hexToBytesPadded supplies it with a
 * zeroed one.
 */
package gedi;

public class HexUtils {
    private static final String hexStr = "0123456789abcdef";

    /**
     * Masking after each shift removes sign extension, so 0xA5 becomes "A5"; null input gives an
     * empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return "";
        char[] chars = hexStr.toCharArray();
        int length = bytes.length * 2;
        byte[] data = new byte[length];
        for (int i = 0; i < bytes.length; i++) {
            data[i * 2] = (byte) ((bytes[i]>>4) & 0x0F);
            data[i * 2 + 1] = (byte) (bytes[i] & 0x0F);
        }
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int index = (int) data[i];
            str.append(chars[index]);
        }
        return str.toString().toUpperCase();
    }

    /**
     * Gives the same uppercase output as bytesToHex, but null input returns null instead of an
     * empty string.
     */
    public static String bytesToHexString(byte[] buff) {
        if (buff == null)
            return null;
        int len = buff.length;
        StringBuilder sb = new StringBuilder(len * 2);
        for (byte aBuff : buff) {
            byte b = aBuff;
            sb.append("0123456789ABCDEF".charAt((b >> 4) & 0x0F));
            sb.append("0123456789ABCDEF".charAt(b & 0x0F));
        }

        return sb.toString();
    }

    /**
     * Each pair of characters becomes one byte, high digit first; odd-length input throws
     * StringIndexOutOfBoundsException on the last pair.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Least significant byte first: 0x12345678 gives 78 56 34 12.
     */
    public static byte[] intToBytes(int len) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i ++)
            b[i] = (byte) (len >>> (i * 8));
        return b;
    }

    /**
     * The byte is sign-extended before the shift, which does not change bits 0 to 7; getBit(0x02,
     * 1) is 1.
     */
    public static int getBit(byte data, int position) {
        return (data >> position) & 0x1;
    }

    /**
     * ORs nibbles into dest, so the target bytes must start at zero. Characters '0' to '?' count
     * up from '0'; any other character has bit 0x20 cleared and 'A' maps to 10, so 'a' and 'A'
     * agree. With padleft, an odd string gets a leading zero nibble: "ABC" gives 0A BC, while
     * without padleft it gives AB C0.
     */
    public static byte[] packHexInto(String s, boolean padleft, byte[] dest, int offset) {
        int slen = s.length();
        int padding = 0;
        if ((slen & 1) == 1 && padleft)
            padding = 1;

        for (int i = padding; i < slen + padding; ++i) {
            char c = s.charAt(i - padding);
            if (c >= '0' && c <= '?')
                c -= '0';
            else
                c = (char) (((char) (c & (~0x20))) - ('A' - 0xA));
            if (((i & 1) == 1))
                dest[offset + (i >> 1)] |= c << 0;
            else
                dest[offset + (i >> 1)] |= c << 4;
        }

        return dest;
    }

    /**
     * (length + 1) >> 1 rounds up, so three digits need two bytes; the new array starts zeroed, as
     * packHexInto requires.
     */
    public static byte[] hexToBytesPadded(String s, boolean padleft) {
        if (s == null)
            return null;
        int dlen = (s.length() + 1) >> 1;
        byte[] dest = new byte[dlen];
        return packHexInto(s, padleft, dest, 0);
    }
}

package gedi;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public class HexFormatter {

    /** Converts a byte array to its hexadecimal character representation
     * using uppercase letters for the letter digits.
     * @param bytes raw data
     * @return A string containing the raw data's hexadecimal representation
     */
    public static String toHex( byte[] bytes )
    {
        if (bytes == null || bytes.length == 0)
            return "";

        StringBuilder sb = new StringBuilder();
        for(byte b : bytes)
        {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff" instead of "ffffffff".
            String hex = Integer.toHexString(b & 0xFF);
            // Pads single digits so each byte takes exactly two characters, e.g. 0x0A gives "0A".
            if (hex.length() == 1) //Convert single digit output into zero-padded byte
                sb.append('0');
            sb.append(hex);
        }
        return sb.toString().toUpperCase();
    }
}

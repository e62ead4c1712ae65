/*
 * Two static helpers: bytesToHex renders each byte as two uppercase hex digits, so 0x0A becomes
 * "0A", and isGpos720 checks whether Build.MODEL equals one fixed model string.
 */
package gedi;

import android.os.Build;

public class DeviceUtil {
    public static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            stringBuilder.append(String.format("%02X", b));
        }
        return stringBuilder.toString();
    }

    public static boolean isGpos720() {
        return Build.MODEL.equals("GPOS720");
    }
}

/*
 * Static hex conversions between strings and byte arrays, plus checks of the device model reported
 * by the platform.
 */
package gedi;

import android.os.Build;

public class HexUtils2 
{
    public static byte[] hexToBytes(String hexString) {
         int len = hexString.length();
         // Two characters make one byte, e.g. "1F" gives {0x1F}; an odd length makes charAt(i + 1)
         // throw on the last pair.
         byte[] data = new byte[len / 2];
         for (int i = 0; i < len; i += 2) {
              data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                               + Character.digit(hexString.charAt(i + 1), 16));
         }
         return data;
    }
    
    public static String bytesToHex(byte[] byteArray) {
        StringBuilder sb = new StringBuilder();
        for (byte b : byteArray) {
            // %02X prints a negative byte as its unsigned value, so (byte) -1 becomes "FF".
            sb.append(String.format("%02X", b));
        } 
        return sb.toString();
    }
    
    public static String bytesToHexLimited(byte[] byteArray, int qtdBytes) {
        StringBuilder sb = new StringBuilder();
        int qtdLidos = 0;
        for (byte b : byteArray) {
            qtdLidos ++;
            // Stops after qtdBytes bytes; zero or a negative count gives an empty string.
            if(qtdLidos > qtdBytes)
                break;
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }    
    
	public static boolean isGpos760()
	{
		return Build.MODEL.equals("GPOS760");
	}
 
	public static boolean isGpos790()
	{
		return Build.MODEL.equals("GPOS790");
	}
}

/*
 * Keeps fixed message strings and a permission-check flag, which stays true because nothing here
 * changes it. It also writes debug logs.
 */
package gedi;

import android.os.Build;
import android.util.Log;

public class DalLog {
	private static boolean enabled = true;
	private static String noPermissionMessage = "no permission call this method";
	private static String thresholdMessage = "Please set a threshold between 128 and 254 ";
	public static void log(String tag, String msg) { 
				// Builds whose type is "user" write nothing, so release devices get no debug
				// output.
				if (!Build.TYPE.equals("user")) {
					Log.d(tag, msg);
				}   
	}
	public static boolean isPermissionCheckEnabled() {
		return enabled;
	}
	public static String getNoPermissionMessage() {
		return noPermissionMessage;
	}
	public static String getThresholdMessage() {
		return thresholdMessage;
	}
	
}

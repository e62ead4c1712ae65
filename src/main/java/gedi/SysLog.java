/*
 * Tagged logging helpers gated by a system property, plus lookup of a caller's class, method and
 * line from the current stack.
 */
package gedi;

import android.os.SystemProperties;
import android.util.Log;

public class SysLog 
{
	public static String tag = "PosSysApi";
	public static SysLog instance;
	/**
	 * Read once at class load; defaults to true when the property is unset.
	 */
	public static boolean enabled = SystemProperties.getBoolean("debug.enable_sysapi_log", true);

	// Singleton
	public static SysLog getInstance() {
		if (instance == null) {
			synchronized (SysLog.class) {
				if (instance == null) {
					instance = new SysLog();
				}
			}
		}

		return instance;
	}

	public static void logDebug(String classBeeingExecuted, String codeBeeingExecuted, String msg)
	{
		// Messages read as "Class.code: msg" under the fixed tag.
		if(enabled)
		Log.d(tag, classBeeingExecuted + "." + codeBeeingExecuted + ": " + msg);
	}

	public static void logError(String classBeeingExecuted, String codeBeeingExecuted, String msg)
	{
		if(enabled)
		Log.e(tag, classBeeingExecuted + "." + codeBeeingExecuted + ": " + msg);
	}

	public static String getCallerLocation() {
		final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		return formatCaller(stack, 0);
	}

	public static String formatCaller(StackTraceElement stack[], int preamble)
	{
		// Skips four frames plus preamble; e.g. preamble 1 reads stack[5], and a shorter stack
		// gives the placeholder text.
		int caller = 4 + preamble;
		if (caller >= stack.length)
		{
			return "<bottom of call stack>";
		}
		StackTraceElement e = stack[caller];
		return e.getClassName() +"."+ e.getMethodName() + ":" + e.getLineNumber();
	}
}

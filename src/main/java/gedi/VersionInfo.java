/*
 * Logs the calling package's name when a context is given, then always logs a fixed library
 * version line.
 */
package gedi;

import android.content.Context;
import android.util.Log;

public class VersionInfo {

    static String TAG = "Version";

    public static void logInfo(Context context) {
        if (context != null) {
            Log.i(TAG, "PachageName = " + context.getPackageName());
        }
        Log.i(TAG,"SDK4KeyManagerBinder jar" + ":" + "V2.2.20");
    }

}

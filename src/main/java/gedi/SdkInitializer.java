/*
 * Logs the given context's package name at info level under the tag "Version", and skips a null
 * context.
 */
package gedi;

import android.content.Context;
import android.util.Log;

public class SdkInitializer {

    static String TAG = "Version";

    public static void logPackageName(Context context) {
        if (context != null) {
            String packageName = context.getPackageName();
            Log.i(TAG, "PachageName = " + packageName);
        }
    }
}

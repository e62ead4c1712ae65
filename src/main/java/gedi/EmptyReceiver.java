/*
 * A broadcast receiver that accepts any intent and takes no action on it.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Intent;

class EmptyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(android.content.Context context, Intent intent) {
        // Intentionally does nothing.
    }
}

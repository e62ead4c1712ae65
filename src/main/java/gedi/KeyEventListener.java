/*
 * Callback contract through which each Android KeyEvent is delivered to a listener.
 */
package gedi;

import android.view.KeyEvent;

public interface KeyEventListener {
    void onKeyEvent(KeyEvent event);
}

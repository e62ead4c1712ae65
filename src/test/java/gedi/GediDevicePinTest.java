/*
 * Hands the app's own 13-button keypad to the KBD interface and has the terminal take a PIN from
 * taps on it. The buttons sit in a four-column grid inside a real activity, so each one has a
 * screen position. capturePin receives tap points computed from those positions.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import br.com.gertec.gedi.structs.GEDI_KBD_st_Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GediDevicePinTest {

    /**
     * The tap point is the button's centre in screen coordinates: its location plus half its width
     * and half its height.
     */
    private static int[] centre(Button button) {
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        return new int[] {at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2};
    }

    @Test
    public void theTerminalTakesThePinOnTheAppsKeypad() throws Exception {
        GediDevice gedi = GediDeviceHosts.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        Button[] keys = new Button[13];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new Button(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(60, 40);
            // Column i % 4 at 70-pixel steps and row i / 4 at 50-pixel steps, with 60 by 40
            // buttons, so no two buttons overlap.
            params.leftMargin = (i % 4) * 70;
            params.topMargin = (i / 4) * 50;
            frame.addView(keys[i], params);
        }
        activity.setContentView(frame);
        // Running the main looper lays the views out, so their locations and sizes are set before
        // any centre is taken.
        shadowOf(Looper.getMainLooper()).idle();
        GEDI_KBD_st_Info info = new GEDI_KBD_st_Info();
        info.btn0 = keys[0];
        info.btn1 = keys[1];
        info.btn2 = keys[2];
        info.btn3 = keys[3];
        info.btn4 = keys[4];
        info.btn5 = keys[5];
        info.btn6 = keys[6];
        info.btn7 = keys[7];
        info.btn8 = keys[8];
        info.btn9 = keys[9];
        info.btnCancel = keys[10];
        info.btnClear = keys[11];
        info.btnEnter = keys[12];
        info.activity = activity;
        gedi.getKBD().Set(info);

        String layout = "3810472965";
        // Tapping key 9, Clear, keys 1 to 4 and Enter gives 1234, because Clear drops the first
        // digit.
        assertEquals("1234", GediDeviceHosts.POS.capturePin(layout, centre(keys[9]), centre(keys[11]),
                centre(keys[1]), centre(keys[2]), centre(keys[3]), centre(keys[4]), centre(keys[12])));
        // Cancel after one digit ends entry with no PIN.
        assertNull(GediDeviceHosts.POS.capturePin(layout, centre(keys[5]), centre(keys[10])));
    }
}

/*
 * Checks GediKeyboard against on-screen buttons. Clicking a button queues its key, and Get hands
 * that key back once, or returns NONE when its timeout runs out. Passing true as the second
 * argument drops a press made before the call. Before each test, setUp builds an activity and
 * thirteen buttons and passes them to Set.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.gertec.gedi.enums.GEDI_KBD_e_Key;
import br.com.gertec.gedi.structs.GEDI_KBD_st_Info;

@RunWith(RobolectricTestRunner.class)
public class GediKeyboardTest {
    /**
     * JUnit makes a new instance of the class for each test method, so every test starts with a
     * fresh keyboard holding no leftover keys.
     */
    private final GediKeyboard keyboard = new GediKeyboard();
    private GEDI_KBD_st_Info info;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        info = new GEDI_KBD_st_Info();
        info.btn0 = new Button(activity);
        info.btn1 = new Button(activity);
        info.btn2 = new Button(activity);
        info.btn3 = new Button(activity);
        info.btn4 = new Button(activity);
        info.btn5 = new Button(activity);
        info.btn6 = new Button(activity);
        info.btn7 = new Button(activity);
        info.btn8 = new Button(activity);
        info.btn9 = new Button(activity);
        info.btnCancel = new Button(activity);
        info.btnClear = new Button(activity);
        info.btnEnter = new Button(activity);
        info.activity = activity;
        keyboard.Set(info);
    }

    @Test
    public void clickIsWhatGetReturnsOnce() throws Exception {
        info.btn7.performClick();
        // The click ran before Get, so the key is already waiting and comes back at once, well
        // inside the 1000 ms timeout.
        assertEquals(GEDI_KBD_e_Key.NUM7, keyboard.Get(1000, false));
        info.btnEnter.performClick();
        assertEquals(GEDI_KBD_e_Key.ENTER, keyboard.Get(1000, false));
        // The key was consumed, so the next Get waits out its timeout.
        assertEquals(GEDI_KBD_e_Key.NONE, keyboard.Get(100, false));
    }

    @Test
    public void getTimesOutToNoneAndStartDropsAnEarlierPress() throws Exception {
        long start = System.currentTimeMillis();
        assertEquals(GEDI_KBD_e_Key.NONE, keyboard.Get(120, false));
        // With no key pressed, Get returns NONE only after the full 120 ms has passed.
        assertTrue(System.currentTimeMillis() - start >= 120);

        info.btnCancel.performClick();
        // Cancel was clicked before this Get, yet with true it returns NONE after 60 ms: the
        // earlier press is dropped.
        assertEquals(GEDI_KBD_e_Key.NONE, keyboard.Get(60, true));
    }
}

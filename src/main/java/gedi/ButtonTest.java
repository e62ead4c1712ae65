package gedi;

import android.app.Activity;
import android.widget.Button;

/**
 * Hands the on-screen PIN keypad's key positions to the terminal.
 */
public interface ButtonTest {

    int runButtonTest(byte[] pin, Button buttonA, Button buttonB, Button buttonC, Button buttonD, Button buttonE,
            Button buttonF, Button buttonG, Button buttonH, Button buttonI, Button buttonJ, Button buttonK,
            Button buttonL, Button buttonM, Activity act);
}

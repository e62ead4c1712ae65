package gedi;

import android.app.Activity;
import android.widget.Button;

/**
 * Hands the on-screen PIN keypad's key positions to the terminal.
 */
public interface ButtonTest {

    /**
     * Takes the region bytes, the thirteen keypad buttons and the activity that shows them.
     */
    int writeKeyRegions(byte[] regions, Button key0, Button key1, Button key2, Button key3, Button key4,
            Button key5, Button key6, Button key7, Button key8, Button key9, Button keyBlue,
            Button keyYellow, Button keyGreen, Activity activity);
}

package br.com.gertec.gedi.structs;

import android.app.Activity;
import android.widget.Button;

/**
 * The app's keypad: one button per digit, the CANCEL, CLEAR and ENTER buttons, and the activity
 * that shows them.
 */
public class GEDI_KBD_st_Info {
    public Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    /**
     * CANCEL, CLEAR and ENTER complete the thirteen keypad buttons.
     */
    public Button btnCancel;
    public Button btnClear;
    public Button btnEnter;
    public Activity activity;
}

package br.com.gertec.gedi;

import android.app.Activity;
import android.widget.Button;

import java.util.Arrays;

import br.com.gertec.gedi.structs.GEDI_KBD_st_Info;

/**
 * The app's keypad as handed to IKBD.Set: the digit buttons 0 to 9, CANCEL, CLEAR and ENTER, and
 * the activity that shows them.
 */
public class KbdData {
    public final Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9;
    public final Button cancelButton;
    public final Button clearButton;
    public final Button enterButton;
    public final Activity activity;

    /**
     * The button references are copied once, so later changes to info's fields are not seen here.
     */
    public KbdData(GEDI_KBD_st_Info info) {
        this.button0 = info.btn0;
        this.button1 = info.btn1;
        this.button2 = info.btn2;
        this.button3 = info.btn3;
        this.button4 = info.btn4;
        this.button5 = info.btn5;
        this.button6 = info.btn6;
        this.button7 = info.btn7;
        this.button8 = info.btn8;
        this.button9 = info.btn9;
        this.cancelButton = info.btnCancel;
        this.clearButton = info.btnClear;
        this.enterButton = info.btnEnter;
        this.activity = info.activity;
    }

    private Button[] buttons() {
        // The order matters: index d is digit d for 0 to 9, then CANCEL, CLEAR and ENTER sit at 10
        // to 12.
        return new Button[]{button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, cancelButton, clearButton, enterButton};
    }

    /** True when any of the thirteen buttons is missing. */
    public boolean hasNullButton() {
        for (Button button : buttons()) {
            if (button == null) {
                return true;
            }
        }
        return false;
    }

    /** The button of a digit, 0 to 9. */
    public Button getButton(int digit) {
        // Values 10 to 12 give CANCEL, CLEAR and ENTER; values outside 0 to 12 throw
        // ArrayIndexOutOfBoundsException.
        return buttons()[digit];
    }

    /** The buttons, digits first, for logs. */
    public String describeButtons() {
        return Arrays.toString(buttons());
    }
}

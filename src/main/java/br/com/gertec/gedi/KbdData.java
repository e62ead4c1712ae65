package br.com.gertec.gedi;

import android.app.Activity;
import android.widget.Button;

import java.util.Arrays;

import br.com.gertec.gedi.structs.GEDI_KBD_st_Info;

/**
 * The app's keypad as handed to IKBD.Set: a..j are the digit buttons 0 to 9, k is CANCEL, l is
 * CLEAR, m is ENTER, and n is the activity that shows them.
 */
public class KbdData {
    public final Button a, b, c, d, e, f, g, h, i, j;
    public final Button k;
    public final Button l;
    public final Button m;
    public final Activity n;

    public KbdData(GEDI_KBD_st_Info info) {
        this.a = info.btn0;
        this.b = info.btn1;
        this.c = info.btn2;
        this.d = info.btn3;
        this.e = info.btn4;
        this.f = info.btn5;
        this.g = info.btn6;
        this.h = info.btn7;
        this.i = info.btn8;
        this.j = info.btn9;
        this.k = info.btnCancel;
        this.l = info.btnClear;
        this.m = info.btnEnter;
        this.n = info.activity;
    }

    private Button[] buttons() {
        return new Button[]{a, b, c, d, e, f, g, h, i, j, k, l, m};
    }

    /** True when any of the thirteen buttons is missing. */
    public boolean a() {
        for (Button button : buttons()) {
            if (button == null) {
                return true;
            }
        }
        return false;
    }

    /** The button of a digit, 0 to 9. */
    public Button a(int digit) {
        return buttons()[digit];
    }

    /** The buttons, digits first, for logs. */
    public String c() {
        return Arrays.toString(buttons());
    }
}

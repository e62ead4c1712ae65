/*
 * Turns taps on an on-screen keypad into key codes for the GEDI keyboard API. Set builds the
 * keypad from the caller's info and attaches a click listener to each of its thirteen buttons;
 * each listener only overwrites one shared field with its key. Get reads that field, after an
 * optional bounded wait, then clears it. So a tap is returned by at most one Get, and when several
 * taps arrive between reads only the latest survives. getKeypad returns null until Set has run.
 */
package gedi;

import android.view.View;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_KBD_e_Key;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_KBD_st_Info;

class GediKeyboard extends br.com.gertec.gedi.KbdBase {

    static {
        Logger.getLogger( GediKeyboard.class.getName() );
    }

    /**
     * Replaced on every Set call; the listeners are bound to the buttons of whichever keypad Set
     * created last.
     */
    private br.com.gertec.gedi.KbdData keypad;
    /**
     * Written on the UI thread by the listeners and read by Get on the caller's thread, so it is
     * volatile.
     */
    private volatile GEDI_KBD_e_Key lastKey = GEDI_KBD_e_Key.NONE;

    /**
     * Needs keypad to be non-null, so it runs only after Set assigns it. Taps are not queued: a
     * second tap before Get reads the field replaces the first.
     */
    private void bindKeyListeners() {
        this.keypad.button0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GediKeyboard.this.lastKey = GEDI_KBD_e_Key.NUM0;
            }
        });
        this.keypad.button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GediKeyboard.this.lastKey = GEDI_KBD_e_Key.NUM1;
            }
        });
        this.keypad.button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GediKeyboard.this.lastKey = GEDI_KBD_e_Key.NUM2;
            }
        });
        this.keypad.button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GediKeyboard.this.lastKey = GEDI_KBD_e_Key.NUM3;
            }
        });
        this.keypad.button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GediKeyboard.this.lastKey = GEDI_KBD_e_Key.NUM4;
            }
        });
        this.keypad.button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GediKeyboard.this.lastKey = GEDI_KBD_e_Key.NUM5;
            }
        });
        this.keypad.button6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GediKeyboard.this.lastKey = GEDI_KBD_e_Key.NUM6;
            }
        });
        this.keypad.button7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GediKeyboard.this.lastKey = GEDI_KBD_e_Key.NUM7;
            }
        });
        this.keypad.button8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GediKeyboard.this.lastKey = GEDI_KBD_e_Key.NUM8;
            }
        });
        this.keypad.button9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GediKeyboard.this.lastKey = GEDI_KBD_e_Key.NUM9;
            }
        });
        this.keypad.enterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GediKeyboard.this.lastKey = GEDI_KBD_e_Key.ENTER;
            }
        });
        this.keypad.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GediKeyboard.this.lastKey = GEDI_KBD_e_Key.CANCEL;
            }
        });
        this.keypad.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GediKeyboard.this.lastKey = GEDI_KBD_e_Key.CLEAR;
            }
        });
    }

    @Override
    public void Set(GEDI_KBD_st_Info kbd_Info) throws GediException {
        // Created before binding because bindKeyListeners dereferences this keypad's buttons;
        // clearing lastKey next drops a tap left over from an earlier keypad.
        this.keypad = new br.com.gertec.gedi.KbdData(kbd_Info);
        this.lastKey = GEDI_KBD_e_Key.NONE;
        bindKeyListeners();
    }

    @Override
    public GEDI_KBD_e_Key Get(int time_ms, boolean a_start) throws GediException {
        try {
            if (a_start)
                this.lastKey = GEDI_KBD_e_Key.NONE;

            if (time_ms > 0)
            {
                long ms_0 = System.currentTimeMillis();
                // Polls every 50 ms until a tap arrives or time_ms passes, so a tap is seen up to
                // about 50 ms late; with time_ms 1000 and no tap, about 20 sleeps run and NONE is
                // returned.
                while((this.lastKey == GEDI_KBD_e_Key.NONE) && ((System.currentTimeMillis() - ms_0) < time_ms))
                    Thread.sleep(50);
            }

            GEDI_KBD_e_Key key = this.lastKey;
            // Clearing after the read keeps the next Get from reporting the same tap again.
            this.lastKey = GEDI_KBD_e_Key.NONE;
            return key;
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.SYS_ERROR, "[Get] Error.", e);
        }
    }

    public br.com.gertec.gedi.KbdData getKeypad() {
        return this.keypad;
    }

}

/*
 * Adapts an on-screen keypad to polled key reads. Set wraps the given info in a KbdData and binds
 * click listeners on its buttons; each listener stores its key in lastKey. Get then polls lastKey
 * until a key appears or the timeout passes, returns it and resets it to NONE. Set has to run
 * before any press can be seen, and getKeypad returns null until then.
 */
package gedi;

import android.view.View;

import br.com.gertec.Logger;
import br.com.gertec.gedi.enums.GEDI_KBD_e_Key;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_KBD_st_Info;

class KeyboardModule extends br.com.gertec.gedi.KbdBase {

    private static final Logger logger = Logger.getLogger(KeyboardModule.class.getName());

    private br.com.gertec.gedi.KbdData keypad;
    /**
     * Holds only the most recent press. A second press before Get reads overwrites the first, so
     * each Get returns at most one key.
     */
    private GEDI_KBD_e_Key lastKey = GEDI_KBD_e_Key.NONE;

    public KeyboardModule(GediBridge bridge) {
    }

    @Override
    public void Set(GEDI_KBD_st_Info info) throws GediException {
        // Each call builds a fresh KbdData from info. Listeners bound on the previous keypad's
        // buttons are left in place, not moved.
        keypad = new br.com.gertec.gedi.KbdData(info);

        logger.debug("[Set] This: " + this + " " + (System.identityHashCode(this)) + "\nButtons: " + keypad.describeButtons());

        // Discards any press recorded before this keypad existed, so the first Get after Set can't
        // return a stale key.
        lastKey = GEDI_KBD_e_Key.NONE;
        this.bindKeys();
    }

    /**
     * Covers the ten digit buttons plus enter, cancel and clear. A press only stores its key;
     * nothing wakes a waiting Get, which notices it on its next poll.
     */
    private void bindKeys() {
        keypad.button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastKey = GEDI_KBD_e_Key.NUM0;
            }
        });

        keypad.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastKey = GEDI_KBD_e_Key.NUM1;
            }
        });

        keypad.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastKey = GEDI_KBD_e_Key.NUM2;
            }
        });

        keypad.button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastKey = GEDI_KBD_e_Key.NUM3;
            }
        });

        keypad.button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastKey = GEDI_KBD_e_Key.NUM4;
            }
        });

        keypad.button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastKey = GEDI_KBD_e_Key.NUM5;
            }
        });

        keypad.button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastKey = GEDI_KBD_e_Key.NUM6;
            }
        });

        keypad.button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastKey = GEDI_KBD_e_Key.NUM7;
            }
        });

        keypad.button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastKey = GEDI_KBD_e_Key.NUM8;
            }
        });

        keypad.button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastKey = GEDI_KBD_e_Key.NUM9;
            }
        });

        keypad.enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastKey = GEDI_KBD_e_Key.ENTER;
            }
        });

        keypad.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastKey = GEDI_KBD_e_Key.CANCEL;
            }
        });

        keypad.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastKey = GEDI_KBD_e_Key.CLEAR;
            }
        });
    }

    @Override
    public GEDI_KBD_e_Key Get(int timeout, boolean clear) throws GediException {
        // With clear set, a key pressed before this call is dropped, so only presses during the
        // wait count.
        if (clear) {
            lastKey = GEDI_KBD_e_Key.NONE;
        }

        try {
            // The timeout is in milliseconds. When it is zero or negative there is no wait, and
            // Get returns whatever key is already stored, or NONE.
            if (timeout > 0) {
                final long now = System.currentTimeMillis();

                // Poll until a key is pressed or the timeout elapses
                while (
                        (lastKey == GEDI_KBD_e_Key.NONE) &&
                        ((System.currentTimeMillis() - now) < timeout)
                ) {
                    // Polling every 50 ms means a press is noticed up to 50 ms late, and the wait
                    // can overrun the timeout by up to that. A 1000 ms timeout polls about 20
                    // times.
                    Thread.sleep(50);
                }
            }
        } catch (Exception e) {
            // An interrupted sleep surfaces as a GediException with SYS_ERROR, and lastKey is left
            // untouched.
            throw new GediException(GEDI_e_Ret.SYS_ERROR, "[Get] Error.", e);
        }

        // Read-then-reset hands each press out once. A timed-out wait returns NONE.
        GEDI_KBD_e_Key ret = lastKey;
        lastKey = GEDI_KBD_e_Key.NONE;
        return ret;
    }

    /**
     * Same reset as Get's clear flag, without waiting.
     */
    void resetKey() {
        lastKey = GEDI_KBD_e_Key.NONE;
    }

    public br.com.gertec.gedi.KbdData getKeypad() {
        return keypad;
    }
}

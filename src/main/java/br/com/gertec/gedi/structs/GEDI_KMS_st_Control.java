package br.com.gertec.gedi.structs;

import br.com.gertec.gedi.enums.GEDI_KBD_e_Key;

/**
 * PIN entry settings: timeouts in ms, PIN length limits, whether an empty PIN is accepted, and
 * the callbacks told of each key. After a clear capture acClearPIN holds the PIN.
 */
public class GEDI_KMS_st_Control {
    public int uiEventTimeout;
    public int uiGlobalTimeout;
    /**
     * uiMinPINLen and uiMaxPINLen bound the length of the PIN that is entered.
     */
    public int uiMinPINLen;
    public int uiMaxPINLen;
    public boolean boNullPIN;
    public Callbacks cb;
    public String acClearPIN;

    /**
     * Told of each key pressed during PIN entry.
     */
    public interface Callbacks {
        void onKeyPress(GEDI_KBD_e_Key key);
    }
}

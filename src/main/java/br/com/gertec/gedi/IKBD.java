package br.com.gertec.gedi;

import br.com.gertec.gedi.enums.GEDI_KBD_e_Key;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_KBD_st_Info;

/**
 * The on-screen keypad: the app hands in its buttons, Get returns the key pressed.
 */
public interface IKBD {
    void Set(GEDI_KBD_st_Info info) throws GediException;

    /**
     * NONE is the answer when no key was pressed; timeoutMs is in milliseconds.
     */
    GEDI_KBD_e_Key Get(int timeoutMs, boolean clear) throws GediException;
}

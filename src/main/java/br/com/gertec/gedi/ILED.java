/*
 * Contract for switching one LED, named by GEDI_LED_e_Id, on or off.
 */
package br.com.gertec.gedi;

import br.com.gertec.gedi.enums.GEDI_LED_e_Id;
import br.com.gertec.gedi.exceptions.GediException;

/** The terminal's LEDs. */
public interface ILED {
    void Set(GEDI_LED_e_Id led, boolean on) throws GediException;
}

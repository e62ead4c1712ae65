/*
 * Every audio call reports failure by throwing GediException.
 */
package br.com.gertec.gedi.interfaces;

import br.com.gertec.gedi.exceptions.GediException;

/** The buzzer and the keypad's volume. */
public interface IAUDIO {
    void Beep() throws GediException;

    /**
     * Like Beep, but with a frequency and duration chosen by the caller.
     */
    void Beep(int frequency, int duration) throws GediException;

    void setKBDVolume(int volume) throws GediException;

    int getKBDVolume() throws GediException;
}

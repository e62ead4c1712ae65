package br.com.gertec.gedi.enums;

/** Where the clock takes the time from. */
public enum GEDI_CLOCK_e_ProvidedTime {
    /**
     * Passed to ICLOCK.SetProvidedTime, which accepts only these two sources.
     */
    NETWORK,
    GPS
}

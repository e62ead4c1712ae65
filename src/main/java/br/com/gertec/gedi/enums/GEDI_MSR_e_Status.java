package br.com.gertec.gedi.enums;

/**
 * Outcome of reading one magnetic track.
 */
public enum GEDI_MSR_e_Status {
    /**
     * Holds the outcome for one track; GEDI_MSR_st_LastErrors holds one for each of three.
     */
    SUCCESS,
    NO_DATA,
    ABSENT_TRACK,
    UNKNOWN_CHAR
}

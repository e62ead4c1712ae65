package br.com.gertec.gedi.structs;

import br.com.gertec.gedi.enums.GEDI_MSR_e_Status;

/**
 * How the last read of each track went.
 */
public class GEDI_MSR_st_LastErrors {
    /**
     * Each status is the outcome for the matching buffer in GEDI_MSR_st_Tracks.
     */
    public GEDI_MSR_e_Status peTk1Err;
    public GEDI_MSR_e_Status peTk2Err;
    public GEDI_MSR_e_Status peTk3Err;
}

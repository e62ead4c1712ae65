/*
 * Contract for the magnetic stripe reader: Read returns the swiped tracks and LastErrorGet reports
 * per-track errors such as peTk3Err.
 */
package br.com.gertec.gedi;

import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.structs.GEDI_MSR_st_LastErrors;
import br.com.gertec.gedi.structs.GEDI_MSR_st_Tracks;

/**
 * Magnetic stripe reader.
 */
public interface IMSR {
    GEDI_MSR_st_Tracks Read() throws GediException;

    GEDI_MSR_st_LastErrors LastErrorGet() throws GediException;
}

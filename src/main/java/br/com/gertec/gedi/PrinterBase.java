package br.com.gertec.gedi;

import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;
import br.com.gertec.gedi.interfaces.IPRNTR;

/** Base of the printer modules (IPRNTR). */
public abstract class PrinterBase implements IPRNTR {
    /** Printers without a threshold setting keep this. */
    @Override
    public void SetPrintThreshold(int threshold) throws GediException {
        // Modules that have a threshold override this; all other callers get a GediException with
        // NOT_SUPPORTED.
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[SetPrintThreshold] NOT_SUPPORTED.");
    }
}

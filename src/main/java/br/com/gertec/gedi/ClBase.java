package br.com.gertec.gedi;

import br.com.gertec.gedi.enums.GEDI_CL_e_MF_Type;
import br.com.gertec.gedi.enums.GEDI_e_Ret;
import br.com.gertec.gedi.exceptions.GediException;

/**
 * Base of the contactless modules (ICL).
 */
public abstract class ClBase implements ICL {
    /**
     * Reads the raw card information into rData and its length into rLen[0]; returns 0 or a
     * GEDI error code.
     */
    public abstract int readCardInfo(byte[] rData, int[] rLen);

    /** Readers that cannot tell the Mifare type report it as not supported. */
    @Override
    public GEDI_CL_e_MF_Type getMifareType() throws GediException {
        // Modules that can tell the Mifare type override this; the others keep this NOT_SUPPORTED
        // answer.
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED, "[getMifareType] Not supported.");
    }
}

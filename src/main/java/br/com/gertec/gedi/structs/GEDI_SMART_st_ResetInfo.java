package br.com.gertec.gedi.structs;

import br.com.gertec.gedi.enums.GEDI_SMART_e_Type;

/**
 * Result of a chip card reset: the card's protocol and its answer to reset.
 */
public class GEDI_SMART_st_ResetInfo {
    /**
     * Only T1 can appear here, since GEDI_SMART_e_Type has no other value.
     */
    public GEDI_SMART_e_Type peCardType;
    public byte[] abATR;
}

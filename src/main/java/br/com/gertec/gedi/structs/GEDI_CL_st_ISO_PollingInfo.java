package br.com.gertec.gedi.structs;

import br.com.gertec.gedi.enums.GEDI_CL_e_ISO_Type;

/**
 * What polling found: the card type and its ISO 14443 answers (Type A: ATQA, SAK, ATS; Type B:
 * ATQB, PUPI, ATTRIB response) and its UID.
 */
public class GEDI_CL_st_ISO_PollingInfo {
    public GEDI_CL_e_ISO_Type peType;
    public byte[] abUID;
    /**
     * ATQA, SAK and ATS apply to Type A cards, and the three below to Type B.
     */
    public byte[] abATQA;
    public byte bSAK;
    public byte[] abATS;
    public byte[] abATQB;
    public byte[] abPUPI;
    public byte[] abATTRIBResp;
}

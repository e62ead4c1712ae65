package br.com.gertec.gedi.structs;

/**
 * Answer to reset of a contactless card.
 */
public class GEDI_CL_st_ResetEMVInfo {
    /**
     * The card's raw answer to reset, as bytes.
     */
    public byte[] abATR;
}

package br.com.gertec.gedi.structs;

import br.com.gertec.gedi.enums.GEDI_KMS_e_BLOCKTYPE;

/**
 * One PIN block to capture: its format, the PAN it is built with, and the encrypted block.
 */
public class GEDI_KMS_st_PINBlock {
    public GEDI_KMS_e_BLOCKTYPE eBlockType;
    public String szPan;
    /**
     * Filled in by the capture; the format and PAN above are inputs.
     */
    public byte[] abEncPINBlock;
}

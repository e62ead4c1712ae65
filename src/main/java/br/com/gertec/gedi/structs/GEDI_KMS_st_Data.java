package br.com.gertec.gedi.structs;

import br.com.gertec.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.gertec.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.gertec.gedi.enums.GEDI_KMS_e_OP;

/**
 * One EncryptData (or PIN block) request and its result: the key, the mode and direction, the
 * session key, IV and input, and the output and KSN written back.
 */
public class GEDI_KMS_st_Data {
    public GEDI_KMS_e_OP eOperation;
    public GEDI_KMS_e_KEYTYPE eKeyType;
    public GEDI_KMS_e_EncMode eMode;
    /**
     * Index of the stored key, of the type eKeyType names.
     */
    public int uiKeyIndex;
    /**
     * abSK, abICV and abInput are inputs; abOutput and abKSN are written back.
     */
    public byte[] abSK;
    public byte[] abICV;
    public byte[] abInput;
    public byte[] abOutput;
    public byte[] abKSN;
}

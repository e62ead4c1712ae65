package br.com.gertec.gedi.enums;

/**
 * Direction of EncryptData.
 */
public enum GEDI_KMS_e_OP {
    /**
     * Chooses the direction that GEDI_KMS_st_Data.eOperation asks for.
     */
    ENCRYPT,
    DECRYPT
}

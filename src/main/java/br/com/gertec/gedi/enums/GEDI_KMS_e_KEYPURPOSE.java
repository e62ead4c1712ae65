package br.com.gertec.gedi.enums;

/**
 * What a stored key is for.
 */
public enum GEDI_KMS_e_KEYPURPOSE {
    /**
     * These constants carry no numeric value, unlike GEDI_KMS_e_KEYTYPE.
     */
    PIN,
    DATA,
    KEK,
    AUTH,
    SRED
}

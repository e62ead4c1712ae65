package br.com.gertec.gedi.enums;

/**
 * ISO 14443 card type found by polling; ERR when it could not be told.
 */
public enum GEDI_CL_e_ISO_Type {
    /**
     * ERR is an ordinary value, so polling results must be checked for it.
     */
    A_3,
    A_4,
    B,
    ERR
}

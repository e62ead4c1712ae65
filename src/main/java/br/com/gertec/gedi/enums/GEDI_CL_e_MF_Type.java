/*
 * Mifare card families, the result type of ICL.getMifareType.
 */
package br.com.gertec.gedi.enums;

/**
 * Mifare card family.
 */
public enum GEDI_CL_e_MF_Type {
    CLASSIC_1K,
    CLASSIC_4K,
    ULTRALIGHT,
    ULTRALIGHT_C,
    ULTRALIGHT_EV1,
    MINI,
    DESFIRE,
    PLUS,
    UNKNOWN
}

/*
 * Horizontal placement used by the barcode and picture print configs.
 */
package br.com.gertec.gedi.enums;

public enum GEDI_PRNTR_e_Alignment {
    LEFT,
    CENTER,
    RIGHT
}

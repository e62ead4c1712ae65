/*
 * What the printer's Status call reports about its condition.
 */
package br.com.gertec.gedi.enums;

public enum GEDI_PRNTR_e_Status {
    OK,
    OUT_OF_PAPER,
    OVERHEAT,
    UNKNOWN_ERROR
}

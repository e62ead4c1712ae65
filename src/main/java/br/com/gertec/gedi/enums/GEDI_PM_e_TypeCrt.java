/*
 * Which terminal certificate GetNameCrt is asked to name.
 */
package br.com.gertec.gedi.enums;

public enum GEDI_PM_e_TypeCrt {
    GEDI_FACTORY,
    GEDI_ENHANCED,
    GEDI_CUSTOMER
}

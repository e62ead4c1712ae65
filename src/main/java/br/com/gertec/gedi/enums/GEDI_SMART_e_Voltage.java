package br.com.gertec.gedi.enums;

/**
 * Card supply voltage for a reset.
 */
public enum GEDI_SMART_e_Voltage {
    /**
     * 5 V is the only supply voltage a reset can request.
     */
    VOLTAGE_5V
}

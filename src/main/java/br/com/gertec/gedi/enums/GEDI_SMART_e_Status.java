package br.com.gertec.gedi.enums;

/**
 * Whether a card is in the slot.
 */
public enum GEDI_SMART_e_Status {
    /**
     * Reports whether a card is in one GEDI_SMART_e_Slot.
     */
    ABSENT,
    PRESENT
}

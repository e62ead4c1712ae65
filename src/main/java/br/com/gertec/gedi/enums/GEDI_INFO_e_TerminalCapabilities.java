/*
 * Hardware features that IINFO.TerminalCapabilitiesGet takes one at a time, returning true or
 * false for each.
 */
package br.com.gertec.gedi.enums;

/** Hardware that TerminalCapabilitiesGet asks about. */
public enum GEDI_INFO_e_TerminalCapabilities {
    PRINTER,
    FLASH,
    PHYSICAL_KEYBOARD,
    BARCODE_READER,
    MAGNETIC_STRIPE_CARD_READER,
    SIM_CARD_READER,
    NFC_READER,
    BACK_CAMERA,
    FRONTAL_CAMERA,
    PINPAD
}

package br.com.gertec.gedi.enums;

/**
 * Keypad keys. NONE means no key was pressed.
 */
public enum GEDI_KBD_e_Key {
    /**
     * NUM0 to NUM9 follow NONE in digit order, so NUMd has ordinal d + 1.
     */
    NONE,
    NUM0,
    NUM1,
    NUM2,
    NUM3,
    NUM4,
    NUM5,
    NUM6,
    NUM7,
    NUM8,
    NUM9,
    ENTER,
    CANCEL,
    CLEAR,
    ASTERISK
}

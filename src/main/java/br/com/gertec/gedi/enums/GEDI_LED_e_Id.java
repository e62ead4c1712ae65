package br.com.gertec.gedi.enums;

/** LED ids; the numbered contactless LEDs and the coloured ones name the same four lights. */
public enum GEDI_LED_e_Id {
    GEDI_LED_ID_CONTACTLESS_1,
    GEDI_LED_ID_CONTACTLESS_2,
    GEDI_LED_ID_CONTACTLESS_3,
    GEDI_LED_ID_CONTACTLESS_4,
    GEDI_LED_ID_CONTACTLESS_BLUE,
    GEDI_LED_ID_CONTACTLESS_RED,
    GEDI_LED_ID_CONTACTLESS_GREEN,
    GEDI_LED_ID_CONTACTLESS_ORANGE,
    GEDI_LED_ID_CONTACTLESS_ALL,
    /**
     * The keyboard backlight is not one of the four contactless lights.
     */
    GEDI_LED_ID_BACKLIGHT_KEYBOARD
}

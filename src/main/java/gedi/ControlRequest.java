package gedi;

/**
 * Hardware whose presence can be asked of the terminal.
 */
public enum ControlRequest {
    /**
     * No numeric values are attached; each constant is known only by its name and order.
     */
    PRINTER,
    BACK_CAMERA,
    FRONTAL_CAMERA,
    FLASH,
    NFC_READER,
    SIM_CARD_READER,
    MAGNETIC_STRIPE_CARD_READER,
    PHYSICAL_KEYBOARD,
    BARCODE_READER
}

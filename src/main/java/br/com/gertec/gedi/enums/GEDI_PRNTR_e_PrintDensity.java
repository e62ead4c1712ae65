package br.com.gertec.gedi.enums;

/** Print density; getValue() is the gray level GediPrinterImpl sends (plus 1 on some models). */
public enum GEDI_PRNTR_e_PrintDensity {
    /**
     * The values are explicit, so reordering the constants keeps the level that is sent.
     */
    LOW(0),
    MEDIUM(1),
    HIGH(2);

    private final int value;

    GEDI_PRNTR_e_PrintDensity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

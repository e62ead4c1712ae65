package br.com.gertec.gedi.enums;

/**
 * Chip card slots. The numbers are the device's slot numbers: USER is 0, SAM_n is n.
 */
public enum GEDI_SMART_e_Slot {
    USER(0),
    SAM_1(1),
    SAM_2(2),
    SAM_3(3),
    SAM_4(4);

    /**
     * Kept explicit so the slot number sent never depends on declaration order.
     */
    private final int value;

    GEDI_SMART_e_Slot(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

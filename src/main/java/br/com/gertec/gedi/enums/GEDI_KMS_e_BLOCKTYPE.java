/*
 * PIN block formats, each keeping its ISO 9564 format number for mapping between enum and int.
 */
package br.com.gertec.gedi.enums;

/**
 * ISO 9564 PIN block format.
 */
public enum GEDI_KMS_e_BLOCKTYPE {
    ISO_0(0),
    ISO_1(1),
    ISO_3(3),
    ISO_4(4);

    private final int value;

    GEDI_KMS_e_BLOCKTYPE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Does a linear search over values(). For example, 3 gives ISO_3, while 2 throws
     * IllegalArgumentException because no constant carries it.
     */
    public static GEDI_KMS_e_BLOCKTYPE valueOf(int value) {
        for (GEDI_KMS_e_BLOCKTYPE t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        throw new IllegalArgumentException("No PIN block type " + value);
    }
}

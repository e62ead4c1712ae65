/*
 * Key types, each tied to a fixed number; getValue and valueOf(int) convert between constant and
 * number.
 */
package br.com.gertec.gedi.enums;

/**
 * Key algorithm of a stored key.
 */
public enum GEDI_KMS_e_KEYTYPE {
    DES(0),
    TDES(1),
    AES(2),
    DUKPT_DES(3),
    DUKPT_TDES(4),
    DUKPT_AES(5),
    RSA(6),
    KBPK(7);

    private final int value;

    GEDI_KMS_e_KEYTYPE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans every constant, so valueOf(3) gives DUKPT_DES, and a number with no constant, such as
     * 8, throws IllegalArgumentException.
     */
    public static GEDI_KMS_e_KEYTYPE valueOf(int value) {
        for (GEDI_KMS_e_KEYTYPE t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        throw new IllegalArgumentException("No key type " + value);
    }
}

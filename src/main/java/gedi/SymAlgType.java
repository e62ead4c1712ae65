package gedi;

/** Symmetric algorithm of a loaded key, sent in the key-load frame. */
public enum SymAlgType {
    /**
     * These numbers are what the key-load frame carries, so a value must not change.
     */
    SYM_ALG_TYPE_DES(0),
    SYM_ALG_TYPE_AES(1),
    SYM_ALG_TYPE_SM4(2);

    private final int value;

    SymAlgType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

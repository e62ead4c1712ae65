package gedi;

/** Key usage byte closing an encrypt frame; 0 is a plain data key. */
public enum UsageType {
    /**
     * 1 is the usage byte sent; a plain data key (0) has no constant.
     */
    DUKPT_DES_USE_DATA_REQ(1);

    private final int value;

    UsageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

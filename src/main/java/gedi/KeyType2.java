package gedi;

/** Key slot types of the secure processor, sent as the first byte of its key frames. */
public enum KeyType2 {
    KEY_TYPE_NULL(0),
    KEY_TYPE_SPECIAL(1),
    KEY_TYPE_TMK(2),
    KEY_TYPE_PEK(3),
    KEY_TYPE_TEK(4),
    KEY_TYPE_FIXED_MAK(5),
    KEY_TYPE_DAM_KEY(6),
    KEY_TYPE_PROCESS_KEY(7),
    KEY_TYPE_DUKPT_DES_IPEK(8),
    KEY_TYPE_DUKPT_AES_IPEK(9);

    /**
     * Explicit values rather than ordinals, so reordering constants changes nothing, but editing a
     * number does.
     */
    private final int value;

    KeyType2(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

package gedi;

/** Result codes of the DAL services; callers read them with getCode or getValue. */
public enum ResultCode {
    SUCCESS(0),
    Fail(-1);

    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Same number as getCode; callers may use either.
     */
    public int getValue() {
        return code;
    }
}

package gedi;

/**
 * Three card power actions, each tied to a fixed integer code.
 */
public enum PowerAction {
    RESET(0),
    POWEROFF(1),
    NONE(2);
    private int code;

    PowerAction(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}

package gedi;

/**
 * Defines useful Location operation modes.
 */


public enum LocationMode {
    /** using network information */
    NETWORK(0),
    /** using gps information */
    GPS(1),
    /** turn off */
    OFF(2);

    /**
     * The numeric value is kept per constant and does not depend on declaration order.
     */
    LocationMode(int d) {
        mValue = d;
    }

    public int getValue() {
        return mValue;
    }

    private int mValue;
}

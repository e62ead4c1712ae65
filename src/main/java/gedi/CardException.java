/*
 * Checked exception for card operations, built with no argument, a message, or a cause.
 */
package gedi;

public final class CardException extends Exception {

    public CardException() {
        super();
    }

    public CardException(String message) {
        super(message);
    }

    public CardException(Throwable cause) {
        super(cause);
    }

}

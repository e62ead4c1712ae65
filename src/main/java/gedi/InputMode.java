/*
 * Lists four input modes: AUTO, TEXT, BYTE and NUMERIC.
 */
package gedi;

public enum InputMode {
    AUTO,

    TEXT,

    BYTE,

    NUMERIC
}

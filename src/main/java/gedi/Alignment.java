/*
 * Three alignment constants, each declared with an integer code.
 */
package gedi;

public enum Alignment {
    LEFT(0), CENTER(1), RIGHT(2);

    Alignment(int value) {
    }
}

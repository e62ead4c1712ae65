/*
 * Three shape options: unconstrained, forced square, or forced rectangle.
 */
package gedi;

public enum ForceMode {
    FORCE_NONE,
    FORCE_SQUARE,
    FORCE_RECTANGLE
}

/*
 * Four zoom steps from SMALL to HUGE, declared with sizes 2 to 5.
 */
package gedi;

public enum ZoomLevel {
    SMALL(2),
    NORMAL(3),
    LARGE(4),
    HUGE(5);

    ZoomLevel(int size) {}
}

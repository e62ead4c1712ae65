package gedi;

/**
 * Each entry is indexed by its digit.
 */
public final class PatternPositions extends UpcEanReader {
    // Ten 6-bit patterns, one for each digit 0-9
    static final int[] positions = {
            0x00,
            0x0B,
            0x0D,
            0x0E,
            0x13,
            0x19,
            0x1C,
            0x15,
            0x16,
            0x1A
    };

}

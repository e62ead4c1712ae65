package gedi;

import com.google.zxing.common.BitArray;

/**
 * One candidate encoding of an Aztec message prefix for {@link Pdf417HighLevelEncoder} (ZXing keeps
 * its own package-private): the chain of written links, the current mode, the bytes of an open
 * binary shift and the bits spent so far.
 */
final class EdgeState {

    /**
     * Every encoding starts in mode 0 with nothing written and no bits spent.
     */
    static final EdgeState INITIAL_STATE = new EdgeState(Link.EMPTY, 0, 0, 0);

    private final Link link;
    private final int mode;
    private final int shiftCount;
    private final int cost;

    private EdgeState(Link link, int mode, int shiftCount, int cost) {
        this.link = link;
        this.mode = mode;
        this.shiftCount = shiftCount;
        this.cost = cost;
    }

    int getMode() {
        return mode;
    }

    int getShiftCount() {
        return shiftCount;
    }

    int getCost() {
        return cost;
    }

    // Digit mode writes 4-bit codes, the other modes 5-bit ones
    private static int codeBits(int mode) {
        return mode == 2 ? 4 : 5;
    }

    /**
     * Latches to mode, if not already there, and writes value in it.
     */
    EdgeState latchTo(int mode, int value) {
        Link next = link;
        int bits = cost;
        if (mode != this.mode) {
            int latch = Pdf417HighLevelEncoder.LATCH_TABLE[this.mode][mode];
            // A latch table entry packs the code in its low 16 bits and the code's bit length
            // above them.
            next = next.newChild(latch & 0xFFFF, latch >> 16);
            bits += latch >> 16;
        }
        next = next.newChild(value, codeBits(mode));
        // Latching resets the binary-shift count to 0.
        return new EdgeState(next, mode, 0, bits + codeBits(mode));
    }

    /**
     * Shifts to mode for value only, staying in this mode.
     */
    EdgeState shiftTo(int mode, int value) {
        // The shift code takes the width of the current mode; the shifted value always takes 5
        // bits.
        Link next = link.newChild(Pdf417HighLevelEncoder.SHIFT_TABLE[this.mode][mode], codeBits(this.mode))
                .newChild(value, 5);
        return new EdgeState(next, this.mode, 0, cost + codeBits(this.mode) + 5);
    }

    /**
     * Adds the byte at index to the binary shift, opening one (from upper case if in punctuation or
     * digit mode) when none is open.
     */
    EdgeState binaryShift(int index) {
        Link next = link;
        int newMode = mode;
        int bits = cost;
        if (mode == 4 || mode == 2) {
            int latch = Pdf417HighLevelEncoder.LATCH_TABLE[mode][0];
            next = next.newChild(latch & 0xFFFF, latch >> 16);
            bits += latch >> 16;
            newMode = 0;
        }
        // B/S and a 5-bit length open a shift and again at 31 bytes; at 62 the length grows to 16 bits
        int delta = shiftCount == 0 || shiftCount == 31 ? 18 : shiftCount == 62 ? 9 : 8;
        // For example, bytes 1 to 31 of a shift cost 18 + 30 × 8 = 258 bits, and byte 32 adds 18
        // more.
        EdgeState state = new EdgeState(next, newMode, shiftCount + 1, bits + delta);
        // 2047 + 31 bytes is the longest binary shift
        return state.shiftCount == 2078 ? state.atIndex(index + 1) : state;
    }

    /**
     * Closes an open binary shift that ends before index.
     */
    EdgeState atIndex(int index) {
        if (shiftCount == 0) {
            return this;
        }
        // The alternate link covers the shifted run, e.g. 3 bytes open before index 10 start at 7.
        return new EdgeState(link.newAltChild(index - shiftCount, shiftCount), mode, 0, cost);
    }

    /**
     * True if this state costs no more than other even after moving to other's mode.
     */
    boolean dominates(EdgeState other) {
        int bits = cost + (Pdf417HighLevelEncoder.LATCH_TABLE[mode][other.mode] >> 16);
        if (shiftCount < other.shiftCount) {
            // other's open binary shift has paid for its B/S headers already
            bits += shiftHeaderCost(other.shiftCount) - shiftHeaderCost(shiftCount);
        } else if (shiftCount > other.shiftCount && other.shiftCount > 0) {
            // this one may cross a 31-byte boundary that other stays below
            bits += 10;
        }
        return bits <= other.cost;
    }

    private static int shiftHeaderCost(int bytes) {
        // These are the header bits beyond 8 per byte that binaryShift adds: 10, then 20 past 31
        // bytes, then 21 past 62.
        return bytes > 62 ? 21 : bytes > 31 ? 20 : bytes > 0 ? 10 : 0;
    }

    BitArray toBits(byte[] text) {
        java.util.Deque<Link> links = new java.util.ArrayDeque<>();
        // Links chain from last to first, so pushing them reverses them into message order. Any
        // open shift is closed at the end of the text first.
        for (Link l = atIndex(text.length).link; l != null; l = l.getParent()) {
            links.push(l);
        }
        BitArray bits = new BitArray();
        for (Link l : links) {
            l.write(bits, text);
        }
        return bits;
    }
}

/*
 * Links form a parent-pointing chain: each node keeps a final parent, and newChild and newAltChild
 * append a FormatInfo or BinaryShiftBlock under the current node.
 */
package gedi;

import com.google.zxing.common.BitArray;

abstract class Link {

    /**
     * Shared root node; its parent is null.
     */
    static final Link EMPTY = new FormatInfo(null , 0 , 0);

    private final Link parent;

    Link(Link parent) {
        this.parent = parent;
    }

    final Link getParent() {
        return parent;
    }

    final Link newChild(int value, int bitCount) {
        return new FormatInfo(this, value, bitCount);
    }

    final Link newAltChild(int start, int byteCount) {
        return new BinaryShiftBlock(this, start, byteCount);
    }

    abstract void write(BitArray buffer, byte[] data);

}

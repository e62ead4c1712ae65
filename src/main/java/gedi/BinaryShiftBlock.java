/*
 * Writes a run of input bytes as one or two headed blocks, each header being the value 31 in 5
 * bits followed by a count, then every byte in 8 bits. toString shows the inclusive index range.
 */
package gedi;

import com.google.zxing.common.BitArray;

final class BinaryShiftBlock extends Link {
    private final short start;
    private final short length;

    BinaryShiftBlock(Link parent, int start, int bytecount) {
        super(parent);
        this.start = (short) start;
        this.length = (short) bytecount;
    }

    @Override
    public void write(BitArray bits, byte[] in) {
        for (int i = 0; i < length; i++) {
            // A header goes before byte 0 and, for 32 to 62 bytes, again before byte 31. For
            // example, 40 bytes give count 31, then later count 9. Above 62 bytes a single header
            // holds length minus 31 in 16 bits.
            if (i == 0 || (i == 31 && length <= 62)) {
                bits.appendBits(31, 5);
                if (length > 62) {
                    bits.appendBits(length - 31, 16);
                } else if (i == 0) {
                    bits.appendBits(Math.min(length, 31), 5);
                } else {
                    bits.appendBits(length - 31, 5);
                }
            }
            bits.appendBits(in[start + i], 8);
        }
    }

    public String toString() {
        return "<" + start + "::" + (start + length - 1) + '>';
    }
}

package gedi;

/**
 * EDIFACT encodation (mode 4): characters ' ' to '^' as 6-bit values, four to three codewords,
 * closed by the 6-bit unlatch 31 unless the rest fits better in ASCII.
 */
final class EdifactEncoder implements Encoder {

    @Override
    public int getEncodingType() {
        return 4;
    }

    @Override
    public void encode(EncodeContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMoreCharacters()) {
            char c = context.getCurrentChar();
            if (!FrameUtils.isNativeEdifact(c)) {
                FrameUtils.throwInvalid(c);
            }
            // Only the low 6 bits are kept, so '@' gives 0, 'A' gives 1 and ' ' gives 32.
            buffer.append((char) (c & 0x3f));
            context.pos++;
            if (buffer.length() >= 4) {
                context.writeCodewords(pack(buffer));
                buffer.delete(0, 4);
                // The mode is reconsidered only after a full group of four, so a group is never
                // split across modes.
                if (FrameUtils.chooseMode(context.getMessage(), context.pos, getEncodingType()) != getEncodingType()) {
                    break;
                }
            }
        }
        // The unlatch rides in the buffer, and flushBuffer either writes it or drops it.
        buffer.append((char) 31); // unlatch
        flushBuffer(context, buffer);
        context.switchEncoder(0);
    }

    private static void flushBuffer(EncodeContext context, StringBuilder buffer) {
        // The buffer also holds the unlatch, so restChars counts only the data values.
        int restChars = buffer.length() - 1;
        if (restChars == 0) {
            // Only the unlatch is left: it is dropped when the rest fits in at most two codewords
            context.updateSymbolInfo();
            int available = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount();
            int remaining = context.getRemainingChars();
            if (remaining > available) {
                // One more codeword may call for the next symbol size, so capacity is measured
                // again before deciding.
                context.updateSymbolInfo(context.getCodewordCount() + 1);
                available = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount();
            }
            if (remaining <= available && available <= 2) {
                return;
            }
        }
        String encoded = pack(buffer);
        // One or two characters at the end of the message go back to ASCII unless the symbol
        // still has room for three codewords
        boolean restInAscii = !context.hasMoreCharacters() && restChars <= 2;
        if (restChars <= 2) {
            context.updateSymbolInfo(context.getCodewordCount() + restChars);
            if (context.getSymbolInfo().getDataCapacity() - context.getCodewordCount() >= 3) {
                restInAscii = false;
                context.updateSymbolInfo(context.getCodewordCount() + encoded.length());
            }
        }
        if (restInAscii) {
            context.resetSymbolInfo();
            // Rewinding pos hands these characters back to the ASCII encoder.
            context.pos -= restChars;
        } else {
            context.writeCodewords(encoded);
        }
    }

    // Up to four 6-bit values into as many codewords as there are values, at most three
    private static String pack(CharSequence values) {
        // Values 1, 2, 3, 4 make v = 0x0420C4, which gives the codewords 0x04, 0x20, 0xC4. Missing
        // values count as 0.
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v = (v << 6) + (i < values.length() ? values.charAt(i) : 0);
        }
        // One value gives one codeword and two give two; only the leading bytes of v are written.
        int len = Math.min(values.length(), 3);
        char[] codewords = new char[len];
        for (int i = 0; i < len; i++) {
            codewords[i] = (char) ((v >> (16 - 8 * i)) & 0xff);
        }
        return new String(codewords);
    }
}

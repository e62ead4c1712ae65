/*
 * Maps characters to small values and buffers them. Each time the buffer length reaches a multiple
 * of three, it passes them to the inherited writeTriplet, then asks chooseMode whether another
 * mode suits the rest of the message and switches to mode 0 if so. flushBuffer then rewinds the
 * position by the buffer length and may write an unlatch codeword.
 */
package gedi;

final class C40Encoder extends TextEncoderBase {


    public int getEncodingType() {
        return 3;
    }

    public void encode(EncodeContext ctx) {
        StringBuilder buffer = new StringBuilder();
        while (ctx.hasMoreCharacters()) {
            char c = ctx.getCurrentChar();
            ctx.pos++;
            encodeChar(c, buffer);
            if (buffer.length() % 3 == 0) {
                writeTriplet(ctx, buffer);
                int newMode = FrameUtils.chooseMode(ctx.getMessage(), ctx.pos, getEncodingType());
                if (newMode != getEncodingType()) {
                    ctx.switchEncoder(0);
                    break;
                }
            }
        }
        flushBuffer(ctx, buffer);
    }

     /**
      * Space, '>', '*' and CR map to 3, 2, 1 and 0. Digits map to 4 to 13 ('7' gives 11) and
      * capitals to 14 to 39 ('C' gives 16). Any other character goes to throwInvalid, and -1 is
      * returned if that call returns.
      */
     int encodeChar(char c, StringBuilder buffer) {
        switch (c) {
            case ' ':
                buffer.append((char) 3);
                return 1;
            case '>':
                buffer.append((char) 2);
                return 1;
            case '*':
                buffer.append((char) 1);
                return 1;
            case '\r':
                buffer.append((char) 0);
                return 1;
            default:
                if (c >= '0' && c <= '9') {
                    buffer.append((char) ((c - 48) + 4));
                    return 1;
                } else if (c < 'A' || c > 'Z') {
                    FrameUtils.throwInvalid(c);
                    return -1;
                } else {
                    buffer.append((char) ((c - 65) + 14));
                    return 1;
                }
        }
    }

     void flushBuffer(EncodeContext ctx, StringBuilder buffer) {
        ctx.updateSymbolInfo();
        int available = ctx.getSymbolInfo().getDataCapacity() - ctx.getCodewordCount();
        int count = buffer.length();
        // Steps ctx.pos back over as many characters as the buffer holds, so they are read again.
        ctx.pos -= count;
        // The unlatch codeword is skipped only when remaining characters and free codewords are
        // equal and both at most 1.
        if (ctx.getRemainingChars() > 1 || available > 1 || ctx.getRemainingChars() != available) {
            // unlatch codeword
            ctx.writeCodeword('\u00fe');
        }
        if (ctx.getNewMode() < 0) {
            ctx.switchEncoder(0);
        }
    }
}

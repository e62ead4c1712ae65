/*
 * Encodes a run of message characters as length-prefixed codewords, each scrambled by its
 * position. encode copies characters until FrameUtils.chooseMode picks a different mode, then
 * writes a length prefix and emits all buffered characters through shiftChar.
 */
package gedi;

final class MessageFramer implements Encoder {

    // Scrambles a codeword value depending on its position
    private static char shiftChar(char e, int cwPosition) {
        // Multiply and modulo bind before the addition: e=200 at position 1 gives 200+149+1=350,
        // which wraps to 94.
        int shifted = e + cwPosition * 149 % 255 + 1;
        return (shifted <= 255) ? (char) shifted : (char) (shifted - 256);
    }

    public int getEncodingType() {
        return 5;
    }

    @Override
    public void encode(EncodeContext context) {
        StringBuilder buffer = new StringBuilder();
        // placeholder for the length field
        buffer.append('\0');
        while(context.hasMoreCharacters()) {
            buffer.append(context.getCurrentChar());
            context.pos++;
            if(FrameUtils.chooseMode(context.getMessage(), context.pos, getEncodingType()) != getEncodingType()) {
                context.switchEncoder(0);
                break;
            }
        }
        int count = buffer.length() - 1; //Don't count the length placeholder
        int codewordCount = context.getCodewordCount() + count + 1;
        context.updateSymbolInfo(codewordCount);
        int newMode = context.getSymbolInfo().getDataCapacity() - codewordCount;
        boolean restInBase18 = newMode > 0;
        if(context.hasMoreCharacters() || restInBase18) {
            // A length is written only if characters remain or capacity is left; otherwise the
            // placeholder stays 0. A count of 300 gives the prefix 250 followed by 50.
            if(count <= 249) {
                buffer.setCharAt(0, (char) count);
            } else if((count >= 250) && count <= 1555) {
                buffer.setCharAt(0, (char) (count / 250 + 249));
                buffer.insert(1, (char) (count % 250));
            } else {
                throw new IllegalStateException("Message length not in valid ranges: " + count);
            }
        }
        for(int i = 0, c = buffer.length(); i < c; i++) {
            context.writeCodeword(shiftChar(buffer.charAt(i), context.getCodewordCount() + 1));
        }
    }
}

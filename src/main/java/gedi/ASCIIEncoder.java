/*
 * Each call encodes one step of the message from context.pos, writing one or two codewords and
 * either advancing pos or handing the rest to another encoder through context.switchEncoder. Digit
 * pairs become one codeword. For any other character, FrameUtils.chooseMode is asked first whether
 * to leave this mode.
 */
package gedi;

/**
 * ASCII 编码
 *
 */
final class ASCIIEncoder implements Encoder {

    /**
     * Mode id 0. The result of chooseMode is compared against this value to decide whether to stay
     * in this mode.
     */
    public int getEncodingType() {
        return 0;
    }

    @Override
    public void encode(EncodeContext context) {
        // Encode two digits as one codeword 连续是两个数字，则按双字节编码
        if (FrameUtils.countConsecutiveDigits(context.getMessage(), context.pos) >= 2) {
            // A count of two or more means pos + 1 is still inside the message.
            char c1 = context.getMessage().charAt(context.pos);
            char c2 = context.getMessage().charAt(context.pos + 1);
            char newcode = encodeDigitPair(c1, c2);
            context.writeCodeword(newcode);
            context.pos += 2;
        } else {
            char c = context.getCurrentChar();

            // Look ahead for a mode other than this one; if found, write its latch codeword and switch to it
            int newMode = FrameUtils.chooseMode(context.getMessage(), context.pos, getEncodingType());
            // On a switch, only the latch codeword is written and pos is not advanced, so the new
            // encoder encodes this same character.
            if (newMode != getEncodingType()) {
                switch (newMode) {
                    case 1:
                        context.writeCodeword('\u00e6');
                        context.switchEncoder(1);
                        break;
                    case 2:
                        context.writeCodeword('\u00ef');
                        context.switchEncoder(2);
                        break;
                    case 3:
                        context.writeCodeword('\u00ee');
                        context.switchEncoder(3);
                        break;
                    case 4:
                        context.writeCodeword('\u00f0');
                        context.switchEncoder(4);
                        break;
                    case 5:
                        context.writeCodeword('\u00e7');
                        context.switchEncoder(5);
                        break;
                    default:
                        throw new IllegalStateException("Illegal mode: " + newMode);
                }
            } else if (FrameUtils.isExtendedAscii(c)) {//如果是扩展ASCII码
                context.writeCodeword('\u00eb');
                // After the prefix codeword, the character is shifted into the low range: a
                // character of 200 becomes 200 - 128 + 1 = 73.
                context.writeCodeword((char) (c - 128 + 1));
                context.pos += 1;
            } else {
                // Plain characters are offset by one, e.g. 'A' (65) is written as 66.
                context.writeCodeword((char) (c + 1));
                context.pos += 1;
            }
        }
    }

    //将两个数字转化为一个码字
    private static char encodeDigitPair(char c1, char c2) {
        if (FrameUtils.isDigit(c1) && FrameUtils.isDigit(c2)) {
            // E.g. '4','2' gives 4 * 10 + 2 + 130 = 172, so the pairs 00..99 map to 130..229.
            return (char) ((c1 - 48) * 10 + (c2 - 48) + 130);
        }
        throw new IllegalArgumentException("not digits: " + c1 + c2);
    }

}

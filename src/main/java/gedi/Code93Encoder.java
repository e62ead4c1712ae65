package gedi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.OneDimensionalCodeWriter;
import java.util.Collection;
import java.util.Collections;

public class Code93Encoder extends OneDimensionalCodeWriter {

    private static int writeBits(boolean[] target, int pos, int bits) {
        for (int i = 0; i < 9; ++i) {
            target[pos + i] = (bits & (1 << (8 - i))) != 0;
        }
        return 9;
    }

    private static int computeCheckSum(String contents, int maxWeight) {
        int weight = 1;
        int total = 0;
        for (int i = contents.length() - 1; i >= 0; --i) {
            total += weight * "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".indexOf(contents.charAt(i));
            weight++;
            if (weight > maxWeight) {
                weight = 1;
            }
        }
        total = total % 47;
        return total;
    }

    /**
     * Converts string to a string where all special characters are escaped using ascii lower chars
     */
    static String encodeExtended(String contents) {
        int length = contents.length();
        StringBuilder newContentsBuffer = new StringBuilder(length << 1);
        for (int i = 0; i < length; ++i) {
            char character = contents.charAt(i);
            if (character == '\u0000') {
                newContentsBuffer.append("bU");
            } else if (character <= '\u001a') {
                newContentsBuffer.append('a');
                newContentsBuffer.append((char) (character + 'A' - 1));
            } else if (character <= '\u001f') {
                newContentsBuffer.append('b');
                newContentsBuffer.append((char) (character + 'A' - 27));
            } else if (character == ' ' || character == '$' || character == '%' || character == '+') {
                newContentsBuffer.append(character);
            } else if (character <= ',') {
                newContentsBuffer.append('c');
                newContentsBuffer.append((char) (character + 'A' - 33));
            } else if (character <= '9') {
                newContentsBuffer.append(character);
            } else if (character == ':') {
                newContentsBuffer.append("cZ");
            } else if (character <= '?') {
                newContentsBuffer.append('b');
                newContentsBuffer.append((char) (character + 'F' - 59));
            } else if (character == '@') {
                newContentsBuffer.append("bV");
            } else if (character <= 'Z') {
                newContentsBuffer.append(character);
            } else if (character <= '_') {
                newContentsBuffer.append('b');
                newContentsBuffer.append((char) (character + 'K' - 91));
            } else if (character == '`') {
                newContentsBuffer.append("bW");
            } else if (character <= 'z') {
                newContentsBuffer.append('d');
                newContentsBuffer.append((char) (character + 'A' - 97));
            } else if (character <= '\u007f') {
                newContentsBuffer.append('b');
                newContentsBuffer.append((char) (character + 'P' - 123));
            } else {
                throw new IllegalArgumentException("Requested content contains a non-encodable character: '" + character +
                        "'");
            }
        }
        return newContentsBuffer.toString();
    }

    @Override
    protected Collection<BarcodeFormat> getSupportedWriteFormats() {
        return Collections.singleton(BarcodeFormat.CODE_93);
    }


    @Override
    public boolean[] encode(String contents) {
        contents = encodeExtended(contents);
        int length = contents.length();
        if (length > 80) {
            throw new IllegalArgumentException(
                    "Requested contents should be less than 80 digits long after converting to extended encoding, but got " + length);
        }

        // 9 modules each for start, contents, two check characters and stop, plus one termination bar
        boolean[] result = new boolean[(contents.length() + 2 + 2) * 9 + 1];
        int pos = 0;

        pos += writeBits(result, pos, Code93Patterns.ASTERISK_ENCODING);

        for (int i = 0; i < length; ++i) {
            int indexInString = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".indexOf(contents.charAt(i));
            pos += writeBits(result, pos, Code93Patterns.CHARACTER_ENCODINGS[indexInString]);
        }

        int check1 = computeCheckSum(contents, 20);
        pos += writeBits(result, pos, Code93Patterns.CHARACTER_ENCODINGS[check1]);
        int check2 = computeCheckSum(contents + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".charAt(check1), 15);
        pos += writeBits(result, pos, Code93Patterns.CHARACTER_ENCODINGS[check2]);

        pos += writeBits(result, pos, Code93Patterns.ASTERISK_ENCODING);
        result[pos] = true;
        return result;
    }
}

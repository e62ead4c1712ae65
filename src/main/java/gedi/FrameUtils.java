/*
 * Turns a message into Data Matrix data codewords. encode loops over the mode encoders, and each
 * one consumes characters from the shared EncodeContext until it asks for another mode. It then
 * closes the last mode and pads to the data capacity of the smallest symbol that fits. The
 * encoders call chooseMode to decide when to leave their mode, and they share the character-class
 * tests defined here.
 */
package gedi;

import com.google.zxing.Dimension;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

/**
 * Data Matrix high-level encoding (ISO/IEC 16022): runs the mode encoders over the message, picks
 * modes with the standard's look-ahead, and pads the codewords to the chosen symbol's capacity.
 * Modes are 0 ASCII, 1 C40, 2 Text, 3 X12, 4 EDIFACT and 5 Base 256.
 */
final class FrameUtils {

    private FrameUtils() {
    }

    /**
     * Returns the data codewords, one char each.
     */
    static String encode(String msg, SymbolShapeHint shape, Dimension minSize, Dimension maxSize) {
        // Each encoder's array position is the mode number that switchEncoder hands over, so the
        // order must follow the numbering 0 to 5.
        Encoder[] encoders = {new ASCIIEncoder(), new TextEncoderBase(), new TextEncoder(),
                new C40Encoder(), new EdifactEncoder(), new MessageFramer()};
        EncodeContext context = new EncodeContext(msg, shape, minSize, maxSize);
        int mode = 0;
        while (context.hasMoreCharacters()) {
            encoders[mode].encode(context);
            // The requested mode is reset to -1 right after it is read, so a later encoder that
            // keeps going is not switched again.
            if (context.getNewMode() >= 0) {
                mode = context.getNewMode();
                context.switchEncoder(-1);
            }
        }
        int len = context.getCodewordCount();
        // Sizes the symbol for the codewords written so far, which sets how many pads follow.
        context.updateSymbolInfo();
        int capacity = context.getSymbolInfo().getDataCapacity();
        // Only C40, Text and X12 need an explicit unlatch, and only when the symbol still has room
        // for it.
        if (len < capacity && mode != 0 && mode != 4 && mode != 5) {
            context.writeCodeword('\u00fe'); // unlatch from C40, Text or X12
        }
        if (context.getCodewordCount() < capacity) {
            context.writeCodeword((char) 129); // pad
        }
        while (context.getCodewordCount() < capacity) {
            // further pads are scrambled by position (253-state randomising)
            int pad = 129 + (149 * (context.getCodewordCount() + 1)) % 253 + 1;
            context.writeCodeword((char) (pad <= 254 ? pad : pad - 254));
        }
        return context.getCodewords();
    }

    /**
     * The look-ahead test: the mode that encodes the message from startpos most compactly, seen
     * from currentMode. X12 and EDIFACT are kept only while their next group is all native.
     */
    static int chooseMode(CharSequence msg, int startpos, int currentMode) {
        int mode = lookAhead(msg, startpos, currentMode);
        // Staying in X12 or EDIFACT also requires the next 3 or 4 characters to be native; any
        // other character sends the encoder back to ASCII.
        if (mode == currentMode && (mode == 3 || mode == 4)) {
            int end = Math.min(startpos + (mode == 3 ? 3 : 4), msg.length());
            for (int i = startpos; i < end; i++) {
                if (!(mode == 3 ? isNativeX12(msg.charAt(i)) : isNativeEdifact(msg.charAt(i)))) {
                    return 0;
                }
            }
        }
        return mode;
    }

    private static int lookAhead(CharSequence msg, int startpos, int currentMode) {
        // At the end of the message the current mode is kept.
        if (startpos >= msg.length()) {
            return currentMode;
        }
        // Codewords spent so far per mode; leaving the current mode costs a latch
        float[] counts = currentMode == 0 ? new float[] {0, 1, 1, 1, 1, 1.25f}
                : new float[] {1, 2, 2, 2, 2, 2.25f};
        counts[currentMode] = 0;
        int[] rounded = new int[6];
        for (int processed = 0; ; ) {
            // When the message runs out, ASCII wins any tie. A single other winner is taken in the
            // order Base 256, EDIFACT, Text, X12, and any other tie falls to C40.
            if (startpos + processed == msg.length()) {
                int min = roundUp(counts, rounded);
                if (rounded[0] == min) {
                    return 0;
                }
                int winners = 0;
                for (int v : rounded) {
                    winners += v == min ? 1 : 0;
                }
                if (winners == 1) {
                    for (int m : new int[] {5, 4, 2, 3}) {
                        if (rounded[m] == min) {
                            return m;
                        }
                    }
                }
                return 1;
            }
            char ch = msg.charAt(startpos + processed++);
            boolean ext = isExtendedAscii(ch);
            if (isDigit(ch)) {
                // Digits count half a codeword, since two share one. Any other character first
                // rounds up a pending half, then costs 1, or 2 when it is extended ASCII.
                counts[0] += 0.5f;
            } else {
                counts[0] = (float) Math.ceil(counts[0]) + (ext ? 2 : 1);
            }
            counts[1] += isNativeC40(ch) ? 2.0f / 3.0f : ext ? 8.0f / 3.0f : 4.0f / 3.0f;
            counts[2] += isNativeText(ch) ? 2.0f / 3.0f : ext ? 8.0f / 3.0f : 4.0f / 3.0f;
            counts[3] += isNativeX12(ch) ? 2.0f / 3.0f : ext ? 13.0f / 3.0f : 10.0f / 3.0f;
            counts[4] += isNativeEdifact(ch) ? 3.0f / 4.0f : ext ? 17.0f / 4.0f : 13.0f / 4.0f;
            counts[5]++;
            // From the fourth character on, a mode is returned early once it beats the others by
            // enough. For example, "1234" seen from ASCII rounds to 2 for ASCII, 4 for C40, Text,
            // X12 and EDIFACT, and 6 for Base 256, so ASCII is chosen.
            if (processed >= 4) {
                roundUp(counts, rounded);
                if (rounded[0] < min(rounded, 0)) {
                    return 0;
                }
                if (rounded[5] < rounded[0] || rounded[5] + 1 < min(rounded, 0, 5)) {
                    return 5;
                }
                for (int m : new int[] {4, 2, 3}) {
                    if (rounded[m] + 1 < min(rounded, m)) {
                        return m;
                    }
                }
                if (rounded[1] + 1 < min(rounded, 1, 3)) {
                    if (rounded[1] < rounded[3]) {
                        return 1;
                    }
                    if (rounded[1] == rounded[3]) {
                        // X12 wins if a terminator comes before a character X12 cannot take
                        for (int p = startpos + processed + 1; p < msg.length(); p++) {
                            char t = msg.charAt(p);
                            if (t == '\r' || t == '*' || t == '>') {
                                return 3;
                            }
                            if (!isNativeX12(t)) {
                                break;
                            }
                        }
                        return 1;
                    }
                }
            }
        }
    }

    // Rounds each count up into rounded and returns the least
    private static int roundUp(float[] counts, int[] rounded) {
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < 6; i++) {
            rounded[i] = (int) Math.ceil(counts[i]);
            min = Math.min(min, rounded[i]);
        }
        return min;
    }

    // The least count among the modes other than those given
    private static int min(int[] rounded, int... skip) {
        int min = Integer.MAX_VALUE;
        outer:
        for (int i = 0; i < 6; i++) {
            for (int s : skip) {
                if (i == s) {
                    continue outer;
                }
            }
            min = Math.min(min, rounded[i]);
        }
        return min;
    }

    static int countConsecutiveDigits(CharSequence msg, int startpos) {
        // Delegates to ZXing's own count of consecutive digits from startpos.
        return HighLevelEncoder.determineConsecutiveDigitCount(msg, startpos);
    }

    static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    static boolean isExtendedAscii(char c) {
        return c >= 128 && c <= 255;
    }

    private static boolean isNativeC40(char c) {
        return c == ' ' || isDigit(c) || (c >= 'A' && c <= 'Z');
    }

    private static boolean isNativeText(char c) {
        return c == ' ' || isDigit(c) || (c >= 'a' && c <= 'z');
    }

    private static boolean isNativeX12(char c) {
        return c == '\r' || c == '*' || c == '>' || isNativeC40(c);
    }

    static boolean isNativeEdifact(char c) {
        return c >= ' ' && c <= '^';
    }

    static void throwInvalid(char c) {
        throw new IllegalArgumentException(String.format("Illegal character: %c (0x%04x)", c, (int) c));
    }
}

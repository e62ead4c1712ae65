package gedi;

import com.google.zxing.Dimension;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

/**
 * State of one Data Matrix high-level encoding: the message and the read position, the codewords
 * written so far, the mode an encoder asks to switch to, and the smallest symbol that fits.
 */
final class EncodeContext {

    private final String msg;
    private final SymbolShapeHint shape;
    private final Dimension minSize;
    private final Dimension maxSize;
    private final StringBuilder codewords;
    /**
     * Encoders move pos forward and back directly, and it stays between 0 and the message length.
     */
    int pos;
    private int newMode = -1;
    private SymbolInfo symbolInfo;

    EncodeContext(String msg, SymbolShapeHint shape, Dimension minSize, Dimension maxSize) {
        // Characters above 255 are rejected before any encoding, because every encoder works on
        // ISO-8859-1 values.
        for (int i = 0; i < msg.length(); i++) {
            if (msg.charAt(i) > 255) {
                throw new IllegalArgumentException("Message contains characters outside ISO-8859-1 encoding.");
            }
        }
        this.msg = msg;
        this.shape = shape;
        this.minSize = minSize;
        this.maxSize = maxSize;
        // Codewords are kept one per char, each from 0 to 255.
        this.codewords = new StringBuilder(msg.length());
    }

    String getMessage() {
        return msg;
    }

    char getCurrentChar() {
        return msg.charAt(pos);
    }

    boolean hasMoreCharacters() {
        return pos < msg.length();
    }

    int getRemainingChars() {
        return msg.length() - pos;
    }

    void writeCodewords(String codewords) {
        this.codewords.append(codewords);
    }

    void writeCodeword(char codeword) {
        codewords.append(codeword);
    }

    int getCodewordCount() {
        return codewords.length();
    }

    String getCodewords() {
        return codewords.toString();
    }

    /**
     * The mode the current encoder hands on to, or -1 while it keeps going.
     */
    int getNewMode() {
        return newMode;
    }

    /**
     * Passing -1 means the current encoder keeps going.
     */
    void switchEncoder(int mode) {
        newMode = mode;
    }

    SymbolInfo getSymbolInfo() {
        return symbolInfo;
    }

    void updateSymbolInfo() {
        updateSymbolInfo(getCodewordCount());
    }

    /**
     * Looks up a bigger symbol once len codewords no longer fit the current one.
     */
    void updateSymbolInfo(int len) {
        // The symbol never shrinks here: the current one stays while len fits. ZXing's lookup
        // throws when no symbol in the size range fits.
        if (symbolInfo == null || len > symbolInfo.getDataCapacity()) {
            symbolInfo = SymbolInfo.lookup(len, shape, minSize, maxSize, true);
        }
    }

    void resetSymbolInfo() {
        // After a reset, the next update does a fresh lookup that may pick a smaller symbol.
        symbolInfo = null;
    }
}

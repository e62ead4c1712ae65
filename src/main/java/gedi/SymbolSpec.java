package gedi;

import com.google.zxing.datamatrix.encoder.SymbolInfo;

/**
 * A Data Matrix symbol size whose data is split into interleaved Reed-Solomon blocks of uneven
 * length. ZXing keeps the constructor that takes the block sizes package-private, so this one takes
 * them for the reader's sake only; the subclass gives the block count and lengths.
 */
abstract class SymbolSpec extends SymbolInfo {

    /**
     * rsBlockData and rsBlockError are not passed on, so changing them alone has no effect; the
     * block layout comes only from the subclass's overrides.
     */
    SymbolSpec(boolean rectangular, int dataCapacity, int errorCodewords, int matrixWidth, int matrixHeight,
               int dataRegions, int rsBlockData, int rsBlockError) {
        super(rectangular, dataCapacity, errorCodewords, matrixWidth, matrixHeight, dataRegions);
    }

    public abstract int getDataCount();

    public abstract int getModuleCount(int part);
}

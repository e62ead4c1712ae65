package gedi;

final class BarcodeSpec extends SymbolSpec {

    BarcodeSpec() {
        super(false, 1558, 620, 22, 22, 36, -1, 62);
    }

    @Override
    public int getDataCount() {
        return 10;
    }

    // parts 0..8 hold one more codeword than the remaining ones
    @Override
    public int getModuleCount(int part) {
        // Nine parts of 156 plus one of 155 give 1559 in total.
        return part <= 8 ? 156 : 155;
    }


}

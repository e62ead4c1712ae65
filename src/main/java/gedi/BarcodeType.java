/*
 * Enumerates barcode symbologies, each declared with a sequential integer code from 0 to 16.
 */
package gedi;

public enum BarcodeType {
    AZTEC(0),

    CODABAR(1),

    CODE_39(2),

    CODE_93(3),

    CODE_128(4),

    DATA_MATRIX(5),

    EAN_8(6),

    EAN_13(7),

    ITF(8),

    MAXICODE(9),

    PDF_417(10),

    QR_CODE(11),

    RSS_14(12),

    RSS_EXPANDED(13),

    UPC_A(14),

    UPC_E(15),

    UPC_EAN_EXTENSION(16);

    BarcodeType(int value) {}
}

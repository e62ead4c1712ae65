/*
 * Scores a candidate QR code matrix under four penalty rules: long runs of one value, 2x2 blocks
 * of equal cells, finder-like 1011101 patterns, and skew between set and clear cells. It also
 * tests whether a mask pattern selects a given cell. calculateTotalPenalty adds only the row and
 * column run scores; the block, finder and balance scores are separate methods. Cells are compared
 * as bytes, with 1 taken as set.
 */
package gedi;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class MaskPenalty {

    /**
     * Applies the run-length penalty horizontally and vertically and returns the sum.
     */
    static int calculateTotalPenalty(ByteMatrix matrix) {
        return penaltyRuns(matrix, true) + penaltyRuns(matrix, false);
    }

    /**
     * Penalizes runs of five or more equal cells in a row or column.
     */
    private static int penaltyRuns(ByteMatrix matrix, boolean isHorizontal) {
        int penalty = 0;
        // The outer index walks rows when horizontal and columns otherwise, and the cell is read
        // as [i][j] or [j][i] to match.
        int iLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int jLimit = isHorizontal ? matrix.getWidth(): matrix.getHeight();
        byte[][] matrixArray = matrix.getArray();
        for (int i = 0; i < iLimit; i++) {
            int runLength = 0;
            // -1 never equals a 0 or 1 cell, so the first cell always starts a new run of length
            // 1.
            byte prevBit = -1;
            for (int j = 0; j < jLimit; j++) {
                byte bit = isHorizontal ? matrixArray[i][j] : matrixArray[j][i];
                if (bit == prevBit) {
                    runLength++;
                } else {
                    if (runLength >= 5) {
                        // A run of 7 scores 3 + (7 - 5) = 5; runs shorter than 5 score nothing.
                        penalty += 3 + (runLength-5);
                    }
                    runLength = 1;
                    prevBit = bit;
                }
            }
            // Scores a run that reaches the end of the line, since no differing cell follows it to
            // trigger the check above.
            if (runLength >= 5) {
                penalty += 3 + (runLength-5);
            }
        }
        return penalty;
    }

    /**
     * Penalizes each 2x2 block of equal cells.
     */
    static int penaltyBlocks(ByteMatrix matrix) {
        int penalty = 0;
        byte[][] matrixArray = matrix.getArray();
        int cols = matrix.getWidth();
        // Stops one short in each direction because every block also reads the cell to the right
        // and the cell below.
        int iLimit = matrix.getHeight() - 1;
        int jLimit = cols - 1;
        for(int i = 0; i < iLimit; i++) {
            for (int j = 0; j < jLimit; j++) {
                byte val = matrixArray[i][j];
                if (val == matrixArray[i][j + 1] && val == matrixArray[i + 1][j] &&
                        val == matrixArray[i + 1][j + 1]) {
                    penalty++;
                }
            }
        }
        return 3 * penalty;
    }

    /**
     * Penalizes 1011101 patterns that have four clear cells on either side.
     */
    static int penaltyFinderLike(ByteMatrix matrix) {
        int penalty = 0;
        byte[][] matrixArray = matrix.getArray();
        int cols = matrix.getWidth();
        int rows = matrix.getHeight();

        for(int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (j+6 < cols) {
                    if ( (matrixArray[i][j] == 1) &&
                            (matrixArray[i][j+1] == 0) &&
                            (matrixArray[i][j+2] == 1) &&
                            (matrixArray[i][j+3] == 1) &&
                            (matrixArray[i][j+4] == 1) &&
                            (matrixArray[i][j+5] == 0) &&
                            (matrixArray[i][j+6] == 1) ) {
                        // Counts the pattern once if either the four cells before it or the four
                        // after it are clear; isRangeClear clamps the range to the row, so cells
                        // beyond the edge count as clear.
                        if ( (isRangeClear(matrixArray[i], j-4, j)) || (isRangeClear(matrixArray[i], j+7, j+11)) ) {
                            penalty++;
                        }
                    }
                }
                if (i+6 < rows) {
                    if ( (matrixArray[i][j] == 1) &&
                            (matrixArray[i+1][j] == 0) &&
                            (matrixArray[i+2][j] == 1) &&
                            (matrixArray[i+3][j] == 1) &&
                            (matrixArray[i+4][j] == 1) &&
                            (matrixArray[i+5][j] == 0) &&
                            (matrixArray[i+6][j] == 1) ) {
                        if ( (isColumnRangeClear(matrixArray, j, i-4, i)) || (isColumnRangeClear(matrixArray, j, i+7, i+11)) ) {
                            penalty++;
                        }
                    }
                }
            }
        }
        // Each match costs 40.
        return 40*penalty;
    }

    static private boolean isRangeClear(byte[] arr, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, arr.length);
        for (int i = from; i < to; i++) {
            if (arr[i] == 1) {
                return false;
            }
        }
        return true;
    }

    static private boolean isColumnRangeClear(byte[][] arr, int column, int from, int to) {
        from = Math.max(from, 0);
        // Clamps to the number of rows, since this range runs down a column.
        to = Math.min(to, arr.length);
        for (int i = from; i < to; i++) {
            if (arr[i][column] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Penalizes imbalance between set and unset cells.
     */
    static int penaltyBalance(ByteMatrix matrix) {
        byte[][] matrixArray = matrix.getArray();
        int cols = matrix.getWidth();
        int rows = matrix.getHeight();

        int cntOne = 0;

        for(int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (matrixArray[i][j] == 1) {
                    cntOne++;
                }
            }
        }

        int cntAll = matrix.getHeight() * matrix.getWidth();
        // Scores in steps of 10 per 10 percent deviation from half, rounded down: in a 21x21
        // matrix with 300 set cells, |600 - 441| * 10 / 441 = 3, giving 30.
        return 10*((Math.abs((cntOne << 1) - cntAll) * 10) / cntAll);
    }


    /**
     * Returns true if the given mask pattern applies to the cell at (x, y).
     */
    static boolean isMaskBitSet(int maskPattern, int x, int y) {
        int bit;
        switch (maskPattern) {
            case 0 -> bit = (y + x) & 0x1;
            case 1 -> bit = y & 0x1;
            case 2 -> bit = x % 3;
            case 3 -> bit = (x + y) % 3;
            case 4 -> bit = ((y / 2) + (x / 3)) & 0x1;
            // Case 5 sums (x*y)&1 and (x*y)%3, which is zero only when both are zero; x=2, y=3
            // gives 0 + 0 = 0, so the pattern selects that cell.
            case 5 -> bit = (x * y & 0x01) + (x * y % 3);
            case 6 -> bit = ((x * y & 0x01) + (x * y % 3)) & 0x01;
            case 7 -> bit = (x + y & 0x01) + (x * y % 3) & 0x01;
            default -> throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        // A computed value of zero means the pattern selects this cell; pattern 1, for example,
        // selects every cell with an even y.
        return bit == 0;
    }
}

/*
 * Lays a string of codewords into a numcols by numrows grid using the ECC 200 placement of ISO/IEC
 * 16022. place() walks the grid in alternating up and down diagonal sweeps. Each placed shape
 * takes the next codeword index pos, and utah or one of four corner shapes writes its eight bits
 * through module. All steps share bits, where -1 marks a module not yet set, and the sweeps skip
 * modules already taken. place() must run once before getBit returns anything but false.
 */
package datamatrix;

import java.util.Arrays;

/**
 * Places the codewords into the data region of an ECC 200 symbol (ISO/IEC 16022, annex F): each
 * codeword fills the 8 modules of a "utah" shape, swept diagonally, with the four corner cases.
 */
public class DefaultPlacement {

    private final CharSequence codewords;
    private final int numrows;
    private final int numcols;
    /**
     * Row-major grid with index row * numcols + col; -1 means unset, and 0 or 1 is the module
     * value.
     */
    private final byte[] bits;

    public DefaultPlacement(CharSequence codewords, int numcols, int numrows) {
        this.codewords = codewords;
        this.numcols = numcols;
        this.numrows = numrows;
        this.bits = new byte[numcols * numrows];
        Arrays.fill(this.bits, (byte) -1);
    }

    public final boolean getBit(int col, int row) {
        // Unset modules (-1) read as false, the same as 0.
        return bits[row * numcols + col] == 1;
    }

    private void setBit(int col, int row, boolean bit) {
        bits[row * numcols + col] = (byte) (bit ? 1 : 0);
    }

    private boolean noBit(int col, int row) {
        return bits[row * numcols + col] < 0;
    }

    public final void place() {
        // pos indexes codewords and rises once per shape drawn; the walk starts at row 4, column
        // 0.
        int pos = 0;
        int row = 4;
        int col = 0;
        do {
            if (row == numrows && col == 0) {
                corner1(pos++);
            }
            // A corner shape is drawn only at its trigger cell and only for fitting column counts.
            // For example, numcols = 12 gives 12 % 4 == 0 and 12 % 8 == 4, so corner3 fires at row
            // numrows - 2 and corner2 does not.
            if (row == numrows - 2 && col == 0 && numcols % 4 != 0) {
                corner2(pos++);
            }
            if (row == numrows - 2 && col == 0 && numcols % 8 == 4) {
                corner3(pos++);
            }
            if (row == numrows + 4 && col == 2 && numcols % 8 == 0) {
                corner4(pos++);
            }
            // sweep upward diagonally
            do {
                // The diagonal overruns the grid edges; cells outside it are skipped, not drawn.
                if (row < numrows && col >= 0 && noBit(col, row)) {
                    utah(row, col, pos++);
                }
                row -= 2;
                col += 2;
            } while (row >= 0 && col < numcols);
            // Turns from the end of the upward sweep to the start of the downward one.
            row++;
            col += 3;
            // sweep downward diagonally
            do {
                if (row >= 0 && col < numcols && noBit(col, row)) {
                    utah(row, col, pos++);
                }
                row += 2;
                col -= 2;
            } while (row < numrows && col >= 0);
            row += 3;
            col++;
        } while (row < numrows || col < numcols);
        // the lower right corner is fixed when it was not filled
        if (noBit(numcols - 1, numrows - 1)) {
            setBit(numcols - 1, numrows - 1, true);
            setBit(numcols - 2, numrows - 2, true);
        }
    }

    private void module(int row, int col, int pos, int bit) {
        // A shape sticking out above the grid wraps to the bottom and shifts by 4 - ((numrows + 4)
        // % 8); for numrows 10 the shift is 4 - 6 = -2.
        if (row < 0) {
            row += numrows;
            col += 4 - ((numrows + 4) % 8);
        }
        if (col < 0) {
            col += numcols;
            row += 4 - ((numcols + 4) % 8);
        }
        int v = codewords.charAt(pos);
        // Bit 1 is the most significant: bit 1 tests mask 1 << 7 = 128, and bit 8 tests 1.
        v &= 1 << (8 - bit);
        setBit(col, row, v != 0);
    }

    private void utah(int row, int col, int pos) {
        // Bit 8 lands on (row, col) and the other bits fill the two rows and columns up and to the
        // left, so shapes near an edge rely on module to wrap.
        module(row - 2, col - 2, pos, 1);
        module(row - 2, col - 1, pos, 2);
        module(row - 1, col - 2, pos, 3);
        module(row - 1, col - 1, pos, 4);
        module(row - 1, col, pos, 5);
        module(row, col - 2, pos, 6);
        module(row, col - 1, pos, 7);
        module(row, col, pos, 8);
    }

    private void corner1(int pos) {
        module(numrows - 1, 0, pos, 1);
        module(numrows - 1, 1, pos, 2);
        module(numrows - 1, 2, pos, 3);
        module(0, numcols - 2, pos, 4);
        module(0, numcols - 1, pos, 5);
        module(1, numcols - 1, pos, 6);
        module(2, numcols - 1, pos, 7);
        module(3, numcols - 1, pos, 8);
    }

    private void corner2(int pos) {
        module(numrows - 3, 0, pos, 1);
        module(numrows - 2, 0, pos, 2);
        module(numrows - 1, 0, pos, 3);
        module(0, numcols - 4, pos, 4);
        module(0, numcols - 3, pos, 5);
        module(0, numcols - 2, pos, 6);
        module(0, numcols - 1, pos, 7);
        module(1, numcols - 1, pos, 8);
    }

    private void corner3(int pos) {
        module(numrows - 3, 0, pos, 1);
        module(numrows - 2, 0, pos, 2);
        module(numrows - 1, 0, pos, 3);
        module(0, numcols - 2, pos, 4);
        module(0, numcols - 1, pos, 5);
        module(1, numcols - 1, pos, 6);
        module(2, numcols - 1, pos, 7);
        module(3, numcols - 1, pos, 8);
    }

    private void corner4(int pos) {
        module(numrows - 1, 0, pos, 1);
        module(numrows - 1, numcols - 1, pos, 2);
        module(0, numcols - 3, pos, 3);
        module(0, numcols - 2, pos, 4);
        module(0, numcols - 1, pos, 5);
        module(1, numcols - 3, pos, 6);
        module(1, numcols - 2, pos, 7);
        module(1, numcols - 1, pos, 8);
    }
}

/*
 * Computes Reed-Solomon check codewords over GF(256) and appends them after the data codewords.
 * The log and antilog tables are built once when the class loads. encode checks the length against
 * SymbolInfo. It then either codes all data as one block, or deals the data round-robin into
 * getInterleavedBlockCount blocks and writes each block's check codewords back in the same
 * round-robin order.
 */
package datamatrix;

/**
 * Adds the Reed-Solomon error correction codewords of ECC 200 (GF(256), polynomial 301,
 * generator roots 2^1 .. 2^n) to the data codewords, block-interleaved for the large symbols.
 */
public final class SymbolEncoder {

    private static final int MODULO_VALUE = 0x12D;
    private static final int[] LOG = new int[256];
    private static final int[] ALOG = new int[255];

    static {
        // ALOG[i] = 2^i and LOG is its inverse; doubling past 255 is reduced by XOR with 0x12D,
        // e.g. 2^8 = 256 ^ 301 = 45. LOG[0] is never set, and multiply guards zero instead.
        int p = 1;
        for (int i = 0; i < 255; i++) {
            ALOG[i] = p;
            LOG[p] = i;
            p *= 2;
            if (p >= 256) {
                p ^= MODULO_VALUE;
            }
        }
    }

    private SymbolEncoder() {
    }

    private static int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Exponents add mod 255; for example, multiply(2, 2) = ALOG[1 + 1] = 4.
        return ALOG[(LOG[a] + LOG[b]) % 255];
    }

    /** Coefficients g[0..n-1] of the generator polynomial (x + 2^1)...(x + 2^n), without x^n. */
    private static int[] generator(int n) {
        int[] g = new int[n + 1];
        g[0] = 1;
        for (int i = 1; i <= n; i++) {
            int root = ALOG[i % 255];
            // Descending k reads g[k - 1] before it is overwritten, and addition here is XOR. For
            // n = 1, g goes from [1, 0] to [2, 1] and [2] is returned.
            for (int k = i; k >= 1; k--) {
                g[k] = g[k - 1] ^ multiply(g[k], root);
            }
            g[0] = multiply(g[0], root);
        }
        // g[k] is the coefficient of x^k; g[n] == 1 is left out
        int[] result = new int[n];
        System.arraycopy(g, 0, result, 0, n);
        return result;
    }

    private static char[] createECCBlock(CharSequence codewords, int numECWords) {
        int[] poly = generator(numECWords);
        int[] ecc = new int[numECWords];
        for (int i = 0; i < codewords.length(); i++) {
            // Polynomial division as a shift register: ecc[numECWords - 1] is the leading
            // remainder coefficient, folded with each data codeword in turn.
            int m = ecc[numECWords - 1] ^ codewords.charAt(i);
            for (int k = numECWords - 1; k > 0; k--) {
                ecc[k] = ecc[k - 1] ^ multiply(m, poly[k]);
            }
            ecc[0] = multiply(m, poly[0]);
        }
        char[] result = new char[numECWords];
        for (int i = 0; i < numECWords; i++) {
            // Reversed so the highest-order remainder coefficient comes first.
            result[i] = (char) ecc[numECWords - i - 1];
        }
        return result;
    }

    /** The data codewords followed by their error correction codewords. */
    public static String encode(String codewords, SymbolInfo symbolInfo) {
        if (codewords.length() != symbolInfo.getDataCapacity()) {
            throw new IllegalArgumentException("The number of codewords does not match the selected symbol");
        }
        int dataCapacity = symbolInfo.getDataCapacity();
        StringBuilder sb = new StringBuilder(dataCapacity + symbolInfo.getErrorCodewords());
        sb.append(codewords);
        int blockCount = symbolInfo.getInterleavedBlockCount();
        if (blockCount == 1) {
            sb.append(createECCBlock(codewords, symbolInfo.getErrorCodewords()));
            return sb.toString();
        }
        // The builder was created with capacity dataCapacity + errorCodewords, so this extends it
        // with '\0' chars that the block loop overwrites.
        sb.setLength(sb.capacity());
        for (int block = 0; block < blockCount; block++) {
            int errorSize = symbolInfo.getErrorLengthForInterleavedBlock(block + 1);
            StringBuilder temp = new StringBuilder(symbolInfo.getDataLengthForInterleavedBlock(block + 1));
            // Block b takes data codewords b, b + blockCount, and so on. For 204 data codewords in
            // 2 blocks, block 0 takes the even indices, and its 42 check codewords go to
            // dataCapacity + 0, 2, ..., 82.
            for (int d = block; d < dataCapacity; d += blockCount) {
                temp.append(codewords.charAt(d));
            }
            char[] ecc = createECCBlock(temp, errorSize);
            int pos = 0;
            for (int e = block; e < errorSize * blockCount; e += blockCount) {
                sb.setCharAt(dataCapacity + e, ecc[pos++]);
            }
        }
        return sb.toString();
    }
}

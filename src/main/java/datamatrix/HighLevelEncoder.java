/*
 * Produces data codewords from a message by ASCII encodation. It then asks SymbolInfo.lookup for
 * the smallest symbol that fits the shape and size limits, and pads to that symbol's data
 * capacity. Lookup runs with fail set, so a message too long for every allowed symbol throws.
 */
package datamatrix;

import android.util.Size;

import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

/**
 * Turns a message into ECC 200 data codewords with ASCII encodation (ISO/IEC 16022 5.2.3): digit
 * pairs take one codeword, other characters up to 127 their value + 1, characters 128 to 255 an
 * upper shift (235) first. The codewords are padded to the capacity of the chosen symbol.
 */
public final class HighLevelEncoder {

    private static final char PAD = 129;
    private static final char UPPER_SHIFT = 235;

    private HighLevelEncoder() {
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Pad value for a 1-based codeword position. For position 4: 149*4 % 253 = 90, +1 = 91, and
     * 129 + 91 = 220. Position 5 gives 369, which wraps to 115.
     */
    private static char randomize253State(int codewordPosition) {
        int pseudoRandom = ((149 * codewordPosition) % 253) + 1;
        int value = PAD + pseudoRandom;
        return (char) (value <= 254 ? value : value - 254);
    }

    /** The data codewords (one char each, 0 to 255) of the message, padded for its symbol. */
    public static String encodeHighLevel(String msg, SymbolShapeHint shape, Size minSize, Size maxSize) {
        StringBuilder sb = new StringBuilder(msg.length());
        int i = 0;
        while (i < msg.length()) {
            char c = msg.charAt(i);
            // Only two adjacent digits pair up: "12" becomes 130 + 12 = 142, while a lone '3'
            // takes the plain path as 52.
            if (isDigit(c) && i + 1 < msg.length() && isDigit(msg.charAt(i + 1))) {
                int pair = (c - '0') * 10 + (msg.charAt(i + 1) - '0');
                sb.append((char) (130 + pair));
                i += 2;
                continue;
            }
            // Characters above 255 have no ASCII encodation and throw.
            if (c > 255) {
                throw new IllegalArgumentException("Illegal character: " + c + " (0x" + Integer.toHexString(c) + ')');
            }
            if (c > 127) {
                sb.append(UPPER_SHIFT);
                sb.append((char) (c - 128 + 1));
            } else {
                sb.append((char) (c + 1));
            }
            i++;
        }
        SymbolInfo symbol = SymbolInfo.lookup(sb.length(), shape, minSize, maxSize, true);
        int capacity = symbol.getDataCapacity();
        // The first pad is always 129, and later pads are scrambled by position. For example,
        // "123" gives 142 and 52, fits the 3-codeword symbol when shape and sizes allow it, and
        // gets one 129.
        if (sb.length() < capacity) {
            sb.append(PAD);
        }
        while (sb.length() < capacity) {
            sb.append(randomize253State(sb.length() + 1));
        }
        return sb.toString();
    }
}

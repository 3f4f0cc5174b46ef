/*
 * Maps one hex character to its value 0 to 15 in either case; for example 'b' and 'B' both give
 * 11.
 */
package hex;

public abstract class HexDigits {

    static final public int toDigit(char c) {
        return digitValue(c);
    }

    static private final int digitValue(char c) {
        // ':' follows '9', and 'g' and 'G' follow 'f' and 'F', so these upper bounds are
        // exclusive; all other characters throw.
        if ('0' <= c && c < ':') {
            return c - '0';
        }
        if ('a' <= c && c < 'g') {
            return c - 'a' + 10;
        }
        if ('A' <= c && c < 'G') {
            return c - 'A' + 10;
        }

        throw new IllegalArgumentException("Unexpected hex digit: " + c);
    }
}

/*
 * Null check that hands the value back, so it can guard an argument inline.
 */
package support;

/**
 * Argument checks.
 */
public final class Checks {

    private Checks() {
    }

    /** The value itself; a null value throws NullPointerException. */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}

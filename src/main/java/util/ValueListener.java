/*
 * One-method callback that receives the new value, untyped, after a change.
 */
package util;

/**
 * Hears a changed value.
 */
public interface ValueListener {
    void onChanged(Object value);
}

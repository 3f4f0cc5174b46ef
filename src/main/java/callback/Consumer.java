/*
 * Callback contract that receives one untyped value and returns nothing.
 */
package callback;

public interface Consumer {
    void accept(Object value);
}

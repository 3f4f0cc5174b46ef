/*
 * Holds one int value, fixed at construction.
 */
package report;

public class SubTypeValue {
    public final int value;

    public SubTypeValue(int value) {
        this.value = value;
    }
}

/*
 * Casts for reading values held in ValueHolder objects.
 */
package sectionlist;

public abstract class ValueUtils {
    public static int asInt(Object object) {
        // Throws unless object is a ValueHolder holding an Integer; a null value fails on
        // unboxing.
        return (Integer) ((ValueHolder) object).getValue();
    }

    public static ValueHolder asValueHolder(Object object) {
        return (ValueHolder) object;
    }
}

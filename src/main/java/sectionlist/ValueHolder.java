/*
 * Generic get-and-set access to one value of type T.
 */
package sectionlist;

public interface ValueHolder<T> {
    void setValue(T value);

    T getValue();
}

package sectionlist;

/**
 * Holds one value that can be read and replaced.
 */
public interface ValueHolder {
    void setValue(Object value);

    Object getValue();
}

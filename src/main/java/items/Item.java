/*
 * Lets an item carry a long id that can be read and replaced.
 */
package items;

/**
 * An item with a stable id; -1 means no id has been given yet.
 */
public interface Item {
    long getId();

    void setId(long id);
}

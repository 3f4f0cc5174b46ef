package sectionlist;

import java.util.List;

/**
 * Source of the item list a section shows.
 */
public interface Itemized<T> {
    /**
     * @return the list of items
     */
    List<T> getItems();
}

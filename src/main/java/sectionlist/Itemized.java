package sectionlist;

import java.util.List;

/**
 * Source of the item list a section shows.
 */
public interface Itemized {
    /**
     * @return the list of items
     */
    List getItems();
}

/*
 * Contract for tracking, clearing and committing a set of selected items.
 */
package sectionlist;

import java.util.Set;

public interface Selectable {
    void select(Object item);

    boolean isSelectionActive();

    void clearSelection();

    Set getSelectedItems();

    void commitSelection();

    void deselect(Object item);
}

/*
 * Defines one block of rows that a combined adapter shows in sequence, along with the callbacks
 * that adapter must offer. A block reports its size and its items by position within itself. The
 * parent turns those into absolute positions by adding getItemCountBefore of the block's order.
 * Row changes go back through the parent's notify methods, and items can be registered with the
 * parent as view-type prototypes.
 */
package adapter;

import items.ListItem;

import java.util.List;
import java.util.Set;

/**
 * One block of rows inside a combined list adapter (the parent). The parent places the blocks by
 * their order, hears their changes and keeps the observers.
 */
public abstract class AdapterBase {

    /** The combined adapter that shows the blocks one after another. */
    public interface Parent {
        /** Number of rows of all blocks placed before the given order. */
        int getItemCountBefore(int order);

        void notifyItemRangeInserted(int position, int itemCount);

        void notifyItemRangeRemoved(int position, int itemCount);

        void notifyItemRangeChanged(int position, int itemCount);

        void notifyDataSetChanged();

        Set<DataObserver> getObservers();

        /** Remembers the item as the prototype of its view type. */
        void registerType(ListItem item);
    }

    private Parent parent;
    /**
     * Stays -1 until the block is placed, and getOrder returns it unchanged, so callers see -1 for
     * an unplaced block.
     */
    private int order = -1;

    public abstract int getItemCount();

    public abstract ListItem getItem(int position);

    public Parent getParentAdapter() {
        return parent;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Does nothing while no parent is set or the list is null; otherwise each item goes to the
     * parent in list order.
     */
    protected void registerTypes(List<ListItem> items) {
        if (parent != null && items != null) {
            for (ListItem item : items) {
                parent.registerType(item);
            }
        }
    }
}

/*
 * Adapter extension that tracks item selection on clicks or long clicks, as selectOnLongClick
 * decides, and only while selectionEnabled is set. Selection lives on each ListItem. getSelections
 * derives position sets by scanning the adapter, while select and deselect update the item and
 * then call the adapter with that position. The data-change callbacks are empty.
 */
package selection;

import android.view.MotionEvent;
import android.view.View;

import com.mikepenz.fastadapter.a_2;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import collection.CompactSet;

import itemadapter.AdapterExtension;
import items.ListItem;

public class SelectionHandler implements AdapterExtension {

    private boolean singleSelect = false;
    private boolean multiSelect = false;
    private boolean selectOnLongClick = false;
    private boolean allowDeselect = true;
    private boolean selectionEnabled = false;
    private a_2 adapter;

    @Override
    public void onFilter(CharSequence constraint) {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onItemsChanged(int oldPosition, int newPosition, Object payload) {
    }

    @Override
    public void onItemsRemoved(int position, int itemCount) {
    }

    @Override
    public void onItemsSet(List list, boolean replace) {
    }

    @Override
    public void onItemsInserted(int position, int itemCount) {
    }

    @Override
    public boolean onClick(View v, int position, a_2 adapter, ListItem item) {
        if (!selectOnLongClick && selectionEnabled) {
            toggleSelection(v, item, position);
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v, int position, a_2 adapter, ListItem item) {
        if (selectOnLongClick && selectionEnabled) {
            toggleSelection(v, item, position);
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event, int position, a_2 adapter, ListItem item) {
        return false;
    }

    private void toggleSelection(View v, ListItem item, int position) {
        if (!item.isSelectable()) {
            return;
        }

        boolean selected = item.isSelected();
        // An already selected item is left alone when allowDeselect is false.
        if (!selected || allowDeselect) {
            // With a view and no single-select mode, the toggle goes straight to the item and its
            // view, and unless multiSelect is set, every other selected position is deselected
            // first. Example: with positions 1 and 4 selected, tapping 4 deselects 1 and then
            // clears 4.
            if (!singleSelect && v != null) {
                if (!multiSelect) {
                    for (int pos : (Set<Integer>) getSelections()) {
                        if (pos != position) {
                            deselect(pos);
                        }
                    }
                }
                item.setSelected(!selected);
                v.setSelected(!selected);
                return;
            }

            // Single-select mode or a null view takes the position-based path. Without multiSelect
            // everything is cleared before the position is selected or deselected.
            if (!multiSelect) {
                deselectAll();
            }

            if (selected) {
                deselect(position);
            } else {
                select(position);
            }
        }
    }

    public void deselectAll() {
        // Clears each item's flag, then calls adapter.h() once after the loop.
        for (int i = 0; i < adapter.c(); i++) {
            clearItem(adapter.M(i));
        }
        adapter.h();
    }

    public void deselect(int position) {
        deselectItem(position, (Iterator) null);
    }

    public void deselectItem(int position, Iterator iterator) {
        ListItem item = adapter.M(position);
        if (item != null) {
            item.setSelected(false);
        }
        // A given iterator must currently be on this entry, since Iterator.remove drops the
        // element last returned.
        if (iterator != null) {
            iterator.remove();
        }
        adapter.i(position);
    }

    public void clearItem(ListItem item) {
        if (item.isSelected()) {
            item.setSelected(false);
        }
    }

    public Set getSelections() {
        // Builds a new set on every call by testing each position, so the work grows with the list
        // size.
        Set selections = new CompactSet();
        for (int i = 0; i < adapter.c(); i++) {
            if (adapter.M(i).isSelected()) {
                selections.add(i);
            }
        }
        return selections;
    }

    public void select(int position) {
        selectItem(position, false);
    }

    public void selectItem(int position, boolean deselectOthers) {
        selectItemIf(position, deselectOthers, false);
    }

    public void selectItemIf(int position, boolean deselectOthers, boolean requireSelectable) {
        ListItem item = adapter.M(position);
        // A null item does nothing. With requireSelectable false, items that are not selectable
        // are still selected.
        if (item != null && (!requireSelectable || item.isSelectable())) {
            if (deselectOthers) {
                deselectAll();
            }
            item.setSelected(true);
            adapter.i(position);
            adapter.N();
        }
    }
}

package app.itemlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import adapter.AdapterBase;
import adapter.DataObserver;
import adapter.ItemFactory;
import adapter.ItemFilterable;
import items.ListItem;
import adapter.ModificationTracker;
import adapter.UpdateNotifier;

/**
 * {@link AdapterBase} implementation that is a list of objects until they get converted to a {@link ListItem}.
 */
public abstract class ItemAdapter extends AdapterBase implements ItemFilterable {

	private List<ListItem> items = new ArrayList<>();
	private ItemFactory mapper;
	private boolean trackChanges = true;
	private ModificationTracker tracker;
	protected Comparator comparator;
	private ItemFilter filter = new ItemFilter(this);

	public ItemAdapter(ItemFactory mapper) {
	    this.mapper = mapper;
	}

	/**
	 * Runs each raw object through the factory. Objects the factory maps to null are dropped, so
	 * the result can be shorter than the input.
	 */
	private List<ListItem> mapItems(List objects) {
        List<ListItem> list = new ArrayList<>(objects.size());
        for (Object object : objects) {
            ListItem item = mapItem(object);
            if (item == null) continue;
            list.add(item);
        }
        return list;
    }

	@SuppressWarnings("unchecked")
    private ListItem mapItem(Object object) {
	    return (ListItem) this.mapper.create(object);
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public ListItem getItem(int position) {
		return this.items.get(position);
	}

	/**
	 * Maps the raw objects, then hands them to addItems, which tracks, registers and notifies.
	 */
	public ItemAdapter addRawList(List objects) {
		return this.addItems(mapItems(objects));
	}

	public final ItemAdapter addObjects(Object... objects) {
		return this.addRawList(Arrays.asList(objects));
	}

	/**
	 * Without a comparator the parent gets a ranged insert after this adapter's existing rows. For
	 * example, 5 rows before this adapter, 4 existing and 2 added gives an insert at 9 with count
	 * 2. With a comparator the re-sort can move any row, so a full data-set change is sent
	 * instead.
	 */
	public ItemAdapter addItems(List<ListItem> items) {
		if (this.trackChanges) {
			this.getTracker().track(items);
		}

		// Read before addAll because it is the offset of the inserted range.
		int existingItemCount = this.items.size();
		this.items.addAll(items);
		this.registerTypes(items);

		if (this.comparator == null) {
            int oldFirstIndex = getParentAdapter().getItemCountBefore(this.getOrder());
            getParentAdapter().notifyItemRangeInserted(oldFirstIndex + existingItemCount, items.size());
        } else {
            Collections.sort(this.items, this.comparator);
            getParentAdapter().notifyDataSetChanged();
        }
		return this;
	}

	/**
	 * Removes all items from the adapter
	 *
	 * @return the adapter for method chaining
	 */
	public ItemAdapter clearItems() {
	    // Size is taken before clearing; it is the length of the removed range.
	    int itemCount = this.items.size();
		this.items.clear();
        int oldFirstIndex = getParentAdapter().getItemCountBefore(this.getOrder());
        getParentAdapter().notifyItemRangeRemoved(oldFirstIndex, itemCount);
		return this;
	}

	/**
	 * Returns the live backing list. Changes made through it send no notifications.
	 */
	public List<ListItem> getItems() {
		return this.items;
	}

	public ModificationTracker getTracker() {
		return this.tracker == null ? ModificationTracker.DEFAULT : tracker;
	}

	public ItemFilter getFilter() {
		return this.filter;
	}

	/**
	 * Replaces the contents of this adapter with the contents of the supplied list.
	 * 
	 * @param newItems List to replace the contents of this adapter with.
	 * @param redraw If <code>true</code> an applied filter constraint is cleared first
	 * @param updateNotifier that reports the change to the parent adapter or <code>null</code> to use the default one.
	 * @return Returns the updated adapter (for method chaining).
	 */
	public ItemAdapter replaceItems(List<ListItem> newItems, boolean redraw, UpdateNotifier updateNotifier) {
		if (this.trackChanges) {
			this.getTracker().track(newItems);
		}

		if (redraw
				&& this.getFilter().getLastConstraint() != null) {
			// constraint applied and we are dealing with a full refresh, so lets clear
			// the constraint beforehand
			// this removes one update iteration of the DataObservers
			this.getFilter().performFiltering(null);
		}

		// inform data observers, that we are going to rebuild everything
		Set<DataObserver> observers = getParentAdapter().getObservers();
		for (DataObserver observer : observers) {
			observer.onItemsSet(newItems, redraw);
		}

		// Counts and start index are captured before the contents change, because the notifier
		// needs the old values.
		int newItemCount = newItems.size();
		int oldItemCount = this.items.size();
		int oldFirstIndex = getParentAdapter().getItemCountBefore(this.getOrder());

        // When the caller passes this adapter's own list, clearing it first would also empty the
        // source, so the copy is skipped.
        if (newItems != this.items) {
            if (!this.items.isEmpty()) {
                this.items.clear();
            }
            this.items.addAll(newItems);
        }

		this.registerTypes(newItems);

		if (this.comparator != null) {
			Collections.sort(this.items, this.comparator);
		}
		// A null notifier falls back to UpdateNotifier.DEFAULT.
		if (updateNotifier == null) {
			updateNotifier = UpdateNotifier.DEFAULT;
		}
		updateNotifier.notifyUpdate(getParentAdapter(), newItemCount, oldItemCount, oldFirstIndex);
		return this;
	}
}

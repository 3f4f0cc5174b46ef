package app.itemlist;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import adapter.DataObserver;
import items.ListItem;

/**
 * Filter implementation for objects to be contained within an {@link ItemAdapter}
 */
public class ItemFilter extends Filter {
	private ItemAdapter adapter;
	private List<ListItem> unfilteredItems;
	private CharSequence lastConstraint;

	public ItemFilter(ItemAdapter adapter) {
		this.adapter	= adapter;
	}
	
	/**
	 * The last applied constraint
	 * @return lastConstraint - Last applied filter constraint
	 */
	public CharSequence getLastConstraint() {
		return this.lastConstraint;
	}
	
	/**
	 * The first non-empty constraint snapshots the current items. An empty or null constraint
	 * restores that snapshot and drops it. With no snapshot and an empty constraint, nothing is
	 * reported and values stay null.
	 */
	@Override
	public FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		
		if (this.unfilteredItems == null
			&& (constraint == null || constraint.length() == 0)) {
			return results; // nothing to do here since we have no unfiltered items and an empty filter
		}
		
		Set<DataObserver> observers = this.adapter.getParentAdapter().getObservers();
		for (DataObserver observer : observers) {
			observer.onFilter(constraint);
		}
		this.lastConstraint	= constraint;
		
		if (this.unfilteredItems == null) {
			this.unfilteredItems = new ArrayList<>(this.adapter.getItems());
		}

		if (constraint != null
			&& constraint.length() != 0) {
			List<ListItem> items = new ArrayList<>();
			// add relevant items here, since our default implementation does not filter anything we just add everything here
			items = this.adapter.getItems();

			results.values = items;
			results.count = items.size();
		} else {
			results.values = this.unfilteredItems;
			results.count = this.unfilteredItems.size();
			this.unfilteredItems = null;
		}
		return results;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		if (results.values != null) {			
			// Passing redraw as false keeps replaceItems from calling back into performFiltering.
			this.adapter.replaceItems((List<ListItem>) results.values, false, null);
		}
	}
}

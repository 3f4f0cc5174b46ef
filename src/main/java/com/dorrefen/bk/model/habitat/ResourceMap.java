/*
 * Holds Resource objects keyed by int id and answers stock questions about them. A fixed list of
 * ids 1, 2 and 3 selects which resources count as tracked, and both isFullyStocked and
 * getTrackedResources filter by it. A static helper spreads a budget over a list of BoundedCounter
 * objects in rounds and reports the value each one reached.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseArray;
import android.util.SparseIntArray;

import app.util.BoundedCounter;

import j$.util.DesugarCollections;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ResourceMap extends SparseArray<Resource> {
	/**
	 * The elements are boxed Integers, so contains matches int arguments once they are autoboxed.
	 */
	public static final List trackedIds = DesugarCollections.unmodifiableList(Arrays.asList((Integer) 1, (Integer) 2, (Integer) 3));

	public ResourceMap(int size) {
		super(size);
	}

	// Advances the counters in rounds while the budget allows, until every counter is done.
	public static SparseIntArray distributeResources(List list, int budget) {
		Object counts = new SparseIntArray();
		Object finished = new HashSet();
		int used = 0;
		// Each outer pass gives every unfinished counter at most one step, so the budget is spread
		// round-robin. Passes stop when the finished set holds as many start keys as the list has
		// counters; an empty list ends after one pass and returns an empty map.
		do {
			Iterator iterator = list.iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				BoundedCounter counter = (BoundedCounter) iterator.next();
				// On a counter's first visit, its current value times its step is charged to used
				// and recorded, so the budget also covers what the counters already hold.
				if (((SparseIntArray) (counts)).indexOfKey(counter.getStart()) < 0) {
					used += counter.getCurrent() * counter.getStep();
					((SparseIntArray) (counts)).put(counter.getStart(), counter.getCurrent());
				}
				if (!((Set) (finished)).contains(counter.start)) {
					// A step is taken only if the counter can advance and the step still fits.
					// With budget 10, a counter at 2 with step 3 starts used at 6, advances to 3
					// (used 9), and then 3 plus 9 exceeds 10, so it is marked finished.
					if (counter.canAdvance() && budget >= counter.getStep() + used) {
						counter.advance();
						((SparseIntArray) (counts)).put(counter.getStart(), counter.getCurrent());
						used += counter.getStep();
					} else {
						((Set) (finished)).add(counter.getStart());
					}
					// A counter that reaches its end is marked finished even when budget remains.
					if (counter.isAtEnd()) {
						((Set) (finished)).add(counter.getStart());
					}
				}
			} while (true);
		} while (((Set) (finished)).size() != list.size());
		return ((SparseIntArray) (counts));
	}

	/**
	 * True when every entry whose key is a tracked id has level FULL; untracked keys are ignored,
	 * and an empty map counts as fully stocked.
	 */
	public boolean isFullyStocked() {
		for (int i = 0; i < size(); i++) {
			int j = keyAt(i);
			if (trackedIds.contains(j) && !Resource.Level.FULL.equals(((Resource) valueAt(i)).getLevel())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * SparseArray.get returns null for an absent key, so id must be present before the amount is
	 * compared with the minimum i.
	 */
	public boolean hasAtLeast(int id, int i) {
		Resource resource = get(id);
		return resource.getAmount() >= i;
	}

	/**
	 * Filters on each resource's own getResourceId rather than its key and collects the matches
	 * into a HashSet, so equal resources appear only once.
	 */
	public Collection getTrackedResources() {
		Collection resources = new HashSet();
		for (int i = 0; i < size(); i++) {
			Resource resource = (Resource) valueAt(i);
			if (trackedIds.contains(Integer.valueOf(resource.getResourceId()))) {
				resources.add(resource);
			}
		}

		return resources;
	}
}

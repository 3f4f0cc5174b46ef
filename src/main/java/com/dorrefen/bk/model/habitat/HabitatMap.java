package com.dorrefen.bk.model.habitat;

import android.util.SparseArray;

import app.util.ArrayUtils;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sparse map of {@link PublicHabitat} objects keyed by id.
 */
public class HabitatMap {
	private final SparseArray<PublicHabitat> habitats;

	public HabitatMap(int capacity) {
		this.habitats = new SparseArray<PublicHabitat>(capacity);
	}

	/**
	 * Whether a habitat is stored under the id of the provided habitat.
	 * 
	 * @param habitat
	 * @return true if a habitat with that id is present
	 */
	public boolean containsHabitat(PublicHabitat habitat) {
		return habitats.get(habitat.getHabitatId()) != null;
	}

	/**
	 * Returns the {@link PublicHabitat} stored under the given habitat id, or null.
	 * 
	 * @param habitatId
	 */
	public PublicHabitat getHabitat(int habitatId) {
		return this.habitats.get(habitatId);
	}

	/**
	 * Copies the values into a new array sized to the map, then sorts that copy; the map itself
	 * stays in id order.
	 */
	public PublicHabitat[] sortedHabitats(Comparator comparator) {
		PublicHabitat[] sortedHabitats = new PublicHabitat[this.habitats.size()];
		ArrayUtils.copyValues(habitats, sortedHabitats);
		Arrays.sort(sortedHabitats, comparator);
		return sortedHabitats;
	}
	
	/**
	 * Only Habitat instances can be flagged; other PublicHabitat values are skipped.
	 */
	public boolean hasFlaggedHabitat() {
		for (int i = 0; i < size(); i++) {
			PublicHabitat habitat = habitatAt(i);
			if (habitat instanceof Habitat && ((Habitat) habitat).isFlagged()) {
				return true;
			}
		}
		return false;
	}

	public boolean isEmpty() {
		return this.habitats.size() == 0;
	}
	
	/**
	 * Replaces any habitat already stored under the same id.
	 */
	public void putHabitat(int id, PublicHabitat habitat) {
		this.habitats.put(id, habitat);
	}

	public int size() {
		return this.habitats.size();
	}

	/**
	 * @param index 0-based index
	 */
	public PublicHabitat habitatAt(int index) {
		return habitats.valueAt(index);
	}

	/**
	 * Performs an index boundary check and returns either the {@link PublicHabitat} at the provided
	 * {@code index} or null.
	 * 
	 * @param index
	 */
	public PublicHabitat habitatAtOrNull(int index) {
		// Range check done here because habitatAt does none.
		if (index < 0 || index >= size()) {
			return null;
		}
		return habitatAt(index);
	}
}

/*
 * Holds an int count per primary key in a SparseIntArray whose key set is fixed by resetKeys, and
 * the static fill helpers take those keys from the model's resource or unit list with every count
 * reset to zero. setCount only changes keys already registered, and getCount returns -1 for
 * unregistered keys. Copying, the emptiness check and iteration all skip zero counts.
 */
package app.habitat.ui;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.GameResourceList;
import com.dorrefen.bk.model.game.UnitList;

import java.util.Iterator;

/**
 * Map primary keys to counts.
 */
public class PrimaryKeyCounts implements Iterable<Integer> {

	/**
	 * resetKeys replaces this array rather than clearing it, so an iterator created earlier keeps
	 * walking the old array.
	 */
	private SparseIntArray counts = new SparseIntArray();

	public static void fillResourceKeys(GameModel model, PrimaryKeyCounts counts) {
		GameResourceList list = model.gameResourceList;
		int[] keys = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			keys[i] = list.get(i).primaryKey;
		}
		// Duplicate primary keys collapse into one entry, so size() can end up smaller than the
		// list size.
		counts.resetKeys(keys);
	}

	public static void fillUnitKeys(GameModel model, PrimaryKeyCounts counts) {
		UnitList list = model.unitList;
		int[] keys = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			keys[i] = list.get(i).primaryKey;
		}
		counts.resetKeys(keys);
	}

	/**
	 * For example {3:0, 5:2} yields {5:2}; the capacity is the full size even when fewer entries
	 * are kept.
	 */
	public SparseIntArray copyNonZero() {
		SparseIntArray in = counts;
		SparseIntArray out = new SparseIntArray(counts.size());
		for (int i = 0; i < in.size(); i++) {
			if (in.valueAt(i) != 0) {
				out.put(in.keyAt(i), in.valueAt(i));
			}
		}
		return out;
	}

	public SparseIntArray toSparseIntArray() {
		return copyNonZero();
	}

	/**
	 * -1 means the key was never registered through resetKeys, while a registered key that has no
	 * count yet reads 0.
	 */
	public int getCount(int primaryKey) {
		return counts.get(primaryKey, -1);
	}

	public void resetKeys(int[] keys) {
		SparseIntArray swap = new SparseIntArray(keys.length);
		for (int key : keys) {
			swap.put(key, 0);
		}
		counts = swap;
	}

	public boolean isEmpty() {
		SparseIntArray counts = this.counts;
		for (int i = 0; i < counts.size(); i++) {
			if (counts.valueAt(i) != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Iterator<Integer> iterator() {
		return new NonZeroKeyIterator(counts);
	}

	/**
	 * Only keys that are already present are updated.
	 */
	public void setCount(int prim, int count) {
		if (counts.get(prim, -1) != -1) {
			counts.put(prim, count);
		}
	}

	public int size() {
		return counts.size();
	}

	private static class NonZeroKeyIterator implements Iterator<Integer> {

		private final SparseIntArray array;
		private int position;


		private NonZeroKeyIterator(SparseIntArray array) {
			this.array = array;
			position = -1;
		}

		/**
		 * Scans forward from pos+1 and returns the first index holding a non-zero value, or -1
		 * once past the end; with values [0,4,0], starting from -1 gives 1 and starting from 1
		 * gives -1.
		 */
		private int findNextNonZero(int pos) {
			int count = 0;
			while (count == 0) {
				if (++pos < array.size()) {
					count = array.valueAt(pos);
				} else {
					break;
				}
			}
			if (pos < array.size()) {
				return pos;
			} else {
				return -1;
			}
		}

		@Override
		public boolean hasNext() {
			// Does not move position, since only next advances it, so calling this repeatedly
			// gives the same answer.
			return findNextNonZero(position) != -1;
		}

		@Override
		public Integer next() {
			int next = findNextNonZero(position);
			if (next >= 0) {
				position = next;
				return array.keyAt(next);
			} else {
				// Past the last non-zero entry this returns null instead of throwing.
				return null;
			}
		}

		@Override
		public void remove() {
		}
	}
}

/*
 * Mutable holder of a count, a unit pair and a resource map; create fills each with zero or empty
 * values.
 */
package app.util;

import android.util.Pair;
import android.util.SparseIntArray;

public class UnitStock {
	public int count;
	public Pair<Integer, Integer> units;
	public SparseIntArray resources;

	public static UnitStock create() {
		UnitStock s = new UnitStock();
		s.count = 0;
		s.units = Pair.create(0, 0);
		s.resources = new SparseIntArray(0);
		return s;
	}
}

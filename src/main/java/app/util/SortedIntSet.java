package app.util;

import java.util.Arrays;

/**
 * This set stores its data in a sorted array instead of using a tree or a hash set.
 * <p/>
 * Use this if you need to store small numbers of elements that need lower memory footprint
 * than trees or hash sets require.
 */
public class SortedIntSet {
	private int[] values;
	private int size;

	public SortedIntSet() {
		this(10);
	}

	/**
	 * Binary search in {@code a[start, start + len)}.
	 *
	 * @return the index of {@code key}, or the bitwise complement of its insertion point
	 */
	private int binarySearch(int[] a, int start, int len, int key) {
		// Search runs on an open interval (low, high) that starts one slot outside each end of the
		// range, so low is always below the key and high is at or above it. At the end high is the
		// first index whose value is not less than key.
		int high = start + len, low = start - 1, guess;
		
		while (high - low > 1) {
		    // Unsigned shift keeps the midpoint correct even if high + low overflows int.
		    guess = (high + low) >>> 1;
		    if (a[guess] < key) {
		        low = guess;
		    } else {
		        high = guess;
		    }
		}
		
		// high never moved, so every value in the range is below key; the insertion point is the
		// end of the range.
		if (high == start + len) {
		    return ~(start + len);
		} else if (a[high] == key) {
		    return (high);
		} else {
		    return ~high;
		}
    }

	/**
	 * Add the specified {@code value} to this set.
	 * @param value the value to add
	 */
	public void add(int value) {
		// Values stay sorted and unique between 0 and size, which is what makes the binary search
		// valid.
		int i = binarySearch(values, 0, size, value);

		if (i >= 0) {
			// the value is already in the set
			// replace it. this is no-op in this implementation.
			values[i] = value;
		} else {
			// we have a position where the value could be inserted.
			// compute that position
			i = ~i;

			// grow the underlying storage if needed
			if (size >= values.length) {
				// Doubling keeps the cost of repeated adds low; size + 1 still grows a
				// zero-capacity array, where doubling alone would stay at 0.
				int n = Math.max(size + 1, values.length * 2);
				int[] newValues = new int[n];
				System.arraycopy(values, 0, newValues, 0, values.length);
				this.values = newValues;
			}

			// Shift the tail one slot right to open index i, for example inserting 5 into [2, 4,
			// 7] moves 7 from index 2 to 3.
			if (size - i != 0) {
				// move the elements at the insertion point
				System.arraycopy(values, i, values, i + 1, size - i);
			}

			values[i] = value;

			size++;
		}
	}

	public void addAll(int[] values) {
		for (int v : values) {
			add(v);
		}
	}

	/**
	 * Test whether this set contains the specified {@code value}.
	 * @param value the value to test
	 * @return {@code true} if the the value has been found, {@code false} otherwise
	 */
	public boolean contains(int value) {
		return binarySearch(values, 0, size, value) >= 0;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	/**
	 * Remove the specified value from this set if it exists.
	 * @param value the value to remove
	 */
	public void remove(int value) {
		// Removing a value that is absent does nothing.
		int index = binarySearch(values, 0, size, value);

		if (index >= 0) {
			removeAt(index);
		}
	}

	/**
	 * No bounds check against size: an index at or past size shifts nothing useful and still
	 * decrements size.
	 */
	public void removeAt(int index) {
		System.arraycopy(values, index + 1, values, index, size - (index + 1));
		size--;
	}

	/**
	 * Get the number of values in this set.
	 * @return the number of values
	 */
	public int size() {
		return size;
	}

	/**
	 * Converts the set to an array.
	 * <p/>
	 * The array is ordered.
	 *
	 * @return an array representing the set
	 */
	public int[] toArray() {
		int[] array = new int[size];

		System.arraycopy(values, 0, array, 0, size);

		return array;
	}

	/**
	 * Access the element inside the set at the given index
	 *
	 * @param i index of the element in the set
	 *
	 * @return  the element of the set at the index {@code i}
	 */
	public int get(int i) {
		// Only indices below size() hold set values; higher indices inside the array return stale
		// or zero entries.
		return values[i];
	}

	/**
	 * Create a new sorted set with the space for {@code capacity} values.
	 *
	 * @param capacity the number of values to store without resizing
	 */
	public SortedIntSet(int capacity) {
		// A capacity of 0 is allowed, since add grows to at least size + 1.
		values = new int[capacity];
	}

	/**
	 * Duplicates in the input are dropped after sorting, so the values stay unique as the other
	 * methods assume.
	 */
	public SortedIntSet(int[] array) {
		values = new int[size = array.length];
		System.arraycopy(array, 0, values, 0, array.length);
		Arrays.sort(values);
		int n = 0;
		for (int j = 0; j < size; j++) {
			if (n == 0 || values[j] != values[n - 1]) {
				values[n++] = values[j];
			}
		}
		size = n;
	}
}

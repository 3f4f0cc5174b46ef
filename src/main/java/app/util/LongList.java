/*
 * Append-only list of primitive longs in an array that grows when full; get and size read the same
 * backing array and count.
 */
package app.util;

public class LongList {

	private long[] values;

	private int size;

	public void add(long value) {
		if (size >= values.length) {
			// Max covers capacity zero: 0 * 2 stays 0, so size + 1 gives 1.
			int n = Math.max(size + 1, values.length * 2);
			long[] newValues = new long[n];
			System.arraycopy(values, 0, newValues, 0, values.length);
			values = newValues;
		}
		values[size++] = value;
	}

	public LongList(int capacity) {
		values = new long[capacity];
	}

	public long get(int i) {
		return values[i];
	}

	public int size() {
		return size;
	}

}

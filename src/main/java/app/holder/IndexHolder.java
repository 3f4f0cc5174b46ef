package app.holder;

/**
 * Class to hold an int index
 */
public class IndexHolder {

	/**
	 * Fixed at construction and never changes afterwards.
	 */
	public final int index;

	public IndexHolder(int index) {
		this.index = index;
	}
}

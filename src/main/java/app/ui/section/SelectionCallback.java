/*
 * Single-method callback that reports a selection change as a boolean.
 */
package app.ui.section;

public interface SelectionCallback {
	void onSelectionChanged(boolean selected);
}

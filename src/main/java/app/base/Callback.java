/*
 * Single-method callback interface used to signal that an operation completed.
 */
package app.base;

public interface Callback {
	void onComplete();
}

/*
 * Callbacks an action reports to: start, stop, messages, loading state and dismissal.
 */
package app.callbacks;

public interface ActionCallbacks {
	void onStart();

	void onStop();

	void showMessage(String text);

	void setLoading(boolean loading);

	void onDismiss();
}

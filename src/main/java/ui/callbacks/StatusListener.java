/*
 * Callbacks for lifecycle changes, messages, warnings and errors, the last two carrying a reason.
 */
package ui.callbacks;

public interface StatusListener {
	void onStart();
	void onStop();
	void onError(String reason);
	void onReady();
	void onResume();
	void onMessage(String message);
	void onClose();
	void onWarning(String reason);
}

/*
 * Declares a pair of callbacks for start and stop notifications.
 */
package app.support;

public interface LifecycleListener {
    void onStart();

    void onStop();
}

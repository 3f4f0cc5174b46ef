/*
 * Fans connectivity events from one lazily created monitor out to any number of listeners. The
 * first listener creates the monitor and registers this notifier with it, and later listeners get
 * the current status at once. Removing the last listener stops and drops the monitor, so the next
 * add creates a fresh one.
 */
package app.connectivity;

import android.content.Context;

import j$.util.DesugarCollections;

import java.util.LinkedHashSet;
import java.util.Set;

public class ConnectivityNotifier implements ConnectivityListener {

  /**
   * Insertion-ordered, so listeners are notified in the order they were added, and re-adding a
   * listener keeps a single entry.
   */
  private final Set listeners = DesugarCollections.synchronizedSet(new LinkedHashSet());
  private ConnectivityMonitor monitor;

  private final ConnectivityMonitorFactory monitorFactory = new ConnectivityMonitorFactory();

  private void ensureMonitor(Context context) {
    if (monitor == null) {
      monitor = monitorFactory.createMonitor(context);
    }
  }

  private void registerSelf() {
    monitor.register(this);
  }

  private void stopMonitor() {
    if (monitor == null) return;

    monitor.stop();
    monitor = null;
  }

  public synchronized void addListener(Context context, ConnectivityListener listener) {
    boolean wasEmpty = listeners.isEmpty();

    listeners.add(listener);
    ensureMonitor(context);

    // Only the first listener registers the notifier with the monitor.
    if (wasEmpty) {
      registerSelf();
    } else {
      // Report the current state to a listener joining an already running monitor.
      switch (monitor.getStatus()) {
        case CONNECTED:
          listener.onConnected();
          break;
        case NOT_CONNECTED:
          listener.onDisconnected();
          break;
        // Any other status sends nothing to the new listener.
        default:
          break;
      }
    }
  }

  public synchronized void removeListener(ConnectivityListener listener) {
    listeners.remove(listener);

    if (listeners.isEmpty()) stopMonitor();
  }

  @Override
  public void onDisconnected() {
    if (listeners.isEmpty()) return;

    // Iterates a snapshot taken atomically from the synchronized set, so concurrent changes during
    // dispatch do not disturb it.
    for (ConnectivityListener listener :
        ((Set<ConnectivityListener>) listeners).toArray(new ConnectivityListener[0])) {
      listener.onDisconnected();
    }
  }

  @Override
  public void onConnected() {
    // Dispatches over a snapshot in the same way as onDisconnected.
    if (listeners.isEmpty()) return;

    for (ConnectivityListener listener :
        ((Set<ConnectivityListener>) listeners).toArray(new ConnectivityListener[0])) {
      listener.onConnected();
    }
  }
}

/*
 * Reports network status from the active network's capabilities and follows the default network
 * with a callback that maps onAvailable and onLost to the listener. register installs the callback
 * once and only replaces the listener on later calls. It also reports an initially missing
 * connection itself. stop unregisters the callback and clears both fields. Status is UNKNOWN only
 * without the system service.
 */
package app.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.helpshift.util.network.connectivity.HSConnectivityStatus;

/**
 * Follows the default network through a network callback (API 24 and above).
 */
class NetworkCallbackConnectivityMonitor implements ConnectivityMonitor {

  private final ConnectivityManager connectivityManager;
  private ConnectivityListener listener;
  private ConnectivityManager.NetworkCallback callback;

  NetworkCallbackConnectivityMonitor(Context context) {
    this.connectivityManager = (ConnectivityManager) context.getApplicationContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  @Override
  public HSConnectivityStatus getStatus() {
    if (connectivityManager == null) {
      return HSConnectivityStatus.UNKNOWN;
    }
    Network network = connectivityManager.getActiveNetwork();
    if (network == null) {
      return HSConnectivityStatus.NOT_CONNECTED;
    }
    NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
    // A network that is present but lacks the internet capability counts as not connected.
    return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        ? HSConnectivityStatus.CONNECTED : HSConnectivityStatus.NOT_CONNECTED;
  }

  @Override
  public void register(ConnectivityListener l) {
    this.listener = l;
    // Without the manager the listener is still stored, but no callback is installed.
    if (connectivityManager == null || callback != null) {
      return;
    }
    callback = new ConnectivityManager.NetworkCallback() {
      @Override
      public void onAvailable(Network network) {
        // Read through the field, so a listener swapped in by a later register call gets the event
        // and a cleared one gets none.
        ConnectivityListener current = listener;
        if (current != null) {
          current.onConnected();
        }
      }

      @Override
      public void onLost(Network network) {
        ConnectivityListener current = listener;
        if (current != null) {
          current.onDisconnected();
        }
      }
    };
    // If registration throws, the field goes back to null, so a later register call tries again.
    try {
      connectivityManager.registerDefaultNetworkCallback(callback);
    } catch (RuntimeException e) {
      callback = null;
    }
    // The default-network callback reports an available network on registration but has nothing to
    // report when none exists, so that case is sent here once.
    if (getStatus() == HSConnectivityStatus.NOT_CONNECTED) {
      l.onDisconnected();
    }
  }

  @Override
  public void stop() {
    // Only a callback that was registered is unregistered; errors from a repeated unregister are
    // ignored.
    if (connectivityManager != null && callback != null) {
      try {
        connectivityManager.unregisterNetworkCallback(callback);
      } catch (RuntimeException e) {
        // already unregistered
      }
    }
    callback = null;
    listener = null;
  }
}

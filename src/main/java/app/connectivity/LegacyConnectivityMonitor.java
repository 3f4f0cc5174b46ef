/*
 * Reports network status through the connectivity broadcast and turns each broadcast into
 * onConnected or onDisconnected on the current listener. register installs the receiver once, and
 * later calls only swap the listener. stop unregisters the receiver and clears both fields, so
 * register can start over. Status comes from the active network info and is UNKNOWN only when the
 * system service is missing.
 */
package app.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.helpshift.util.network.connectivity.HSConnectivityStatus;

/**
 * Follows connectivity through the connectivity-change broadcast (before API 24).
 */
class LegacyConnectivityMonitor implements ConnectivityMonitor {

  private final Context context;
  private final ConnectivityManager connectivityManager;
  private ConnectivityListener listener;
  private BroadcastReceiver receiver;

  LegacyConnectivityMonitor(Context context) {
    // Only the application context is kept, so the registered receiver does not hold on to the
    // caller's context.
    this.context = context.getApplicationContext();
    this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  @Override
  public HSConnectivityStatus getStatus() {
    if (connectivityManager == null) {
      return HSConnectivityStatus.UNKNOWN;
    }
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    // No active network gives null info, which counts as not connected.
    return info != null && info.isConnected() ? HSConnectivityStatus.CONNECTED : HSConnectivityStatus.NOT_CONNECTED;
  }

  @Override
  public void register(ConnectivityListener l) {
    this.listener = l;
    // A second register only replaces the listener, since the receiver reads the field on each
    // broadcast.
    if (receiver != null) {
      return;
    }
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        // Copied once, because stop can clear the field while a broadcast is being handled.
        ConnectivityListener current = listener;
        if (current == null) {
          return;
        }
        // The status is read fresh from the manager instead of from the intent's extras.
        if (getStatus() == HSConnectivityStatus.CONNECTED) {
          current.onConnected();
        } else {
          current.onDisconnected();
        }
      }
    };
    context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  @Override
  public void stop() {
    if (receiver != null) {
      // Unregistering a receiver that is not registered throws IllegalArgumentException, which is
      // ignored here.
      try {
        context.unregisterReceiver(receiver);
      } catch (IllegalArgumentException e) {
        // not registered
      }
    }
    receiver = null;
    listener = null;
  }
}

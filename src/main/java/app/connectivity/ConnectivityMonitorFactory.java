/*
 * Picks a network-callback monitor on Android 7.0 (API 24) and later, and a legacy monitor on
 * older versions.
 */
package app.connectivity;

import android.content.Context;
import android.os.Build;

public class ConnectivityMonitorFactory {
  public ConnectivityMonitor createMonitor(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return new NetworkCallbackConnectivityMonitor(context);
    } else {
      return new LegacyConnectivityMonitor(context);
    }
  }
}

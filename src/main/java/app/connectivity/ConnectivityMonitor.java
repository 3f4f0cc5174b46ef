/*
 * Source of connectivity status that reports changes to a registered listener until it is stopped.
 */
package app.connectivity;

import com.helpshift.util.network.connectivity.HSConnectivityStatus;

public interface ConnectivityMonitor {
  HSConnectivityStatus getStatus();

  void register(ConnectivityListener listener);

  void stop();
}

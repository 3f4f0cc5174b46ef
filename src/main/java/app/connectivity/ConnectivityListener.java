/*
 * Callback pair for gaining and losing network connectivity.
 */
package app.connectivity;

public interface ConnectivityListener {
  void onConnected();

  void onDisconnected();
}

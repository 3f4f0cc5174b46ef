/*
 * Reports a finished request and whether it succeeded.
 */
package network;

public interface ResultCallback {
	
	void onResult(NetworkRequest request, boolean success);
}

/*
 * Base request with empty start and finish hooks around an abstract execute.
 */
package network;

import com.dorrefen.engine.net.NetworkException;

public abstract class NetworkRequest {

	public void onStart() {
	}

	public abstract void execute() throws NetworkException;

	public void onFinish() {
	}
}

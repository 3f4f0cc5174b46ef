/*
 * Callback interface with one argument-free method for a session timeout.
 */
package com.dorrefen.bk.ext;

public interface SessiontimeoutListener {
	public void onSessiontimeout();
}

package com.dorrefen.bk.ui.view.basic;

/**
 * Implemented by views that refresh their data and UI when asked.
 */
public interface Updatable {
	/**
	 * Updates the content (i.e. data and UI elements).
	 */
	void update();
}

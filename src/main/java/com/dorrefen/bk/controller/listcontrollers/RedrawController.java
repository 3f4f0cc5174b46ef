package com.dorrefen.bk.controller.listcontrollers;

/**
 * Simply allows a redraw of the list and content
 */
public abstract class RedrawController extends ItemListController {
	
	/**
	 * Setup the contents for this controller.
	 */
	public abstract void setup();

	/**
	 * Final so subclasses cannot skip the rebuild. Any update clears every child view and runs
	 * setup again on the UI thread, so setup must build the whole list from nothing.
	 */
	@Override
	public final void refresh() {
		super.refresh();
		runOnUiThread(new Runnable() {
			
			public void run() {
				removeAllViews();
				setup();
			}
		});
	}
	
	
}

/*
 * Abstract base for section event listeners: keeps the list controller and the context read from
 * it once at construction, for subclasses.
 */
package app.listeners;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import binding.BaseSection;

public abstract class BaseListener implements BaseSection.EventListener {

	public final ListViewController controller;
	public final BkContext context;

	public BaseListener (ListViewController ctrlr) {
		controller = ctrlr;
		context = controller.getContext();
	}

}

package com.dorrefen.bk.controller.modal;

import android.os.Bundle;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.NavigationController;
import com.dorrefen.bk.ext.Observable;

public abstract class ModalController extends Controller implements Observable.Observer {


	/**
	 * Closing pops the modal off the navigation it was opened on.
	 */
	public void close() {
		popController();
	}

	/** Called when the session changed; subclasses refresh their views. */
	public void update() {
	}

	/**
	 * Opens a modal of the given class on the navigation the controller is in, and returns it.
	 */
	public static <T extends Controller> T show(Controller from, Class<T> modalClass, Bundle args) {
		from.openController(modalClass, args);
		NavigationController navigation = from.getNavigationController();
		Controller top = navigation != null ? navigation.getCurrentController() : null;
		return modalClass.isInstance(top) ? modalClass.cast(top) : null;
	}

}

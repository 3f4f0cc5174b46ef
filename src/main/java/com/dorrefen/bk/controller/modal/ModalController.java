package com.dorrefen.bk.controller.modal;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.Observable;

public abstract class ModalController extends Controller implements Observable.Observer {


	/**
	 * Closing goes through the activity, which tears down whichever modal is active.
	 */
	public void close() {
		activity().destroyActiveModalController();
	}

}

package com.dorrefen.bk.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrefen.bk.R;

/**
 * A generic {@link NavigationController}
 * 
 */
public class MainController extends NavigationController {

	@Override
	public void openController(Class controller, Bundle arguments) {
		ViewGroup content = (ViewGroup) findViewById(R.id.content);
		// The current top is paused, stopped and loses its view, but it is not destroyed. It stays
		// on the stack under the new controller.
		controllers.peek().onPause();
		controllers.peek().onStop();
		content.removeAllViews();
		controllers.peek().onDestroyView();

		// The new controller is started and resumed before it is pushed and shown.
		Controller c = create(controller, arguments, getActivity(), this);
		c.inflate(LayoutInflater.from(getActivity()), null);
		c.onStart();
		c.onResume();
		controllers.push(c);
		content.addView(c.getView());
	}

	@Override
	public void closeController() {
		ViewGroup content = (ViewGroup) findViewById(R.id.content);

		// With only the root left, closing is handed to the parent.
		if (controllers.size() <= 1) {
			getParentController().closeController();
		} else {
			Controller c = controllers.pop();
			c.onPause();
			c.onStop();
			content.removeAllViews();
			// Only the popped controller is destroyed. The one below had just its view destroyed,
			// so it gets a new view.
			c.onDestroy();
			controllers.peek().inflate(LayoutInflater.from(getActivity()), null);
			content.addView(controllers.peek().getView());
			controllers.peek().onStart();
			controllers.peek().onResume();
		}
	}

	/**
	 * Sets the root controller; can only be called on a fresh controller-stack
	 * 
	 * @throws IllegalStateException
	 *             if the stack already holds controllers
	 */
	public void setRoot(Class<? extends Controller> controller, Bundle arguments) {
		// setRoot builds the view only. onStart and onResume are not called here.
		if (controllers.empty()) {
			Controller c = create(controller, arguments, getActivity(), this);

			c.inflate(LayoutInflater.from(getActivity()), null);

			controllers.push(c);

			FrameLayout content = (FrameLayout) findViewById(R.id.content);

			content.removeAllViews();
			content.addView(c.getView());
		} else {
			throw new IllegalStateException("this navigation controller already has controllers added to it.");
		}

	}

	public void showRoot() {
		// Does nothing when the root is already on top. Otherwise the top is paused, stopped and
		// destroyed, as is everything between it and the root. The root then gets a new view and
		// is started and resumed.
		final Controller root = controllers.firstElement();
		if (!controllers.lastElement().equals(root)) {
			Controller c = controllers.pop();

			c.onPause();
			c.onStop();
			c.onDestroy();
			while (controllers.size() > 1) {
				c = controllers.pop();
				c.onDestroy();
			}
			root.inflate(LayoutInflater.from(getActivity()), null);
			root.onStart();
			root.onResume();

			FrameLayout content = (FrameLayout) findViewById(R.id.content);

			content.removeAllViews();
			content.addView(root.getView());
		}
	}
}

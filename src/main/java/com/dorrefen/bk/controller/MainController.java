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
	public void openController(Class<? extends Controller> controller, Bundle arguments) {
		ViewGroup content = (ViewGroup) findViewById(R.id.content);
		// The current top is paused, stopped and loses its view, but it is not destroyed. It stays
		// on the stack under the new controller.
		stack.peek().onPause();
		stack.peek().onStop();
		content.removeAllViews();
		stack.peek().onDestroyView();

		// The new controller is started and resumed before it is pushed and shown.
		Controller c = create(controller, arguments, activity(), this);
		c.createView(LayoutInflater.from(activity()), null);
		c.onStart();
		c.onResume();
		stack.push(c);
		content.addView(c.getView());
	}

	@Override
	public void closeController() {
		ViewGroup content = (ViewGroup) findViewById(R.id.content);

		// With only the root left, closing is handed to the parent.
		if (stack.size() <= 1) {
			parent().closeController();
		} else {
			Controller c = stack.pop();
			c.onPause();
			c.onStop();
			content.removeAllViews();
			// Only the popped controller is destroyed. The one below had just its view destroyed,
			// so it gets a new view.
			c.onDestroy();
			stack.peek().createView(LayoutInflater.from(activity()), null);
			content.addView(stack.peek().getView());
			stack.peek().onStart();
			stack.peek().onResume();
		}
	}

	/**
	 * Sets the root controller; can only be called on a fresh controller-stack
	 * 
	 * @throws IllegalStateException
	 *             if the stack already holds controllers
	 */
	@Override
	public void setRoot(Class<? extends Controller> controller, Bundle arguments) {
		// setRoot builds the view only. onStart and onResume are not called here.
		if (stack.empty()) {
			Controller c = create(controller, arguments, activity(), this);

			c.createView(LayoutInflater.from(activity()), null);

			stack.push(c);

			FrameLayout content = (FrameLayout) findViewById(R.id.content);

			content.removeAllViews();
			content.addView(c.getView());
		} else {
			throw new IllegalStateException("this navigation controller already has controllers added to it.");
		}

	}

	@Override
	public void showRoot() {
		// Does nothing when the root is already on top. Otherwise the top is paused and stopped,
		// and everything between it and the root is destroyed. The root then gets a new view and
		// is started and resumed.
		final Controller root = stack.firstElement();
		if (!stack.lastElement().equals(root)) {
			Controller c = stack.pop();

			c.onPause();
			c.onStop();
			while (stack.size() > 1) {
				c = stack.pop();
				c.onDestroy();
			}
			root.createView(LayoutInflater.from(activity()), null);
			root.onStart();
			root.onResume();

			FrameLayout content = (FrameLayout) findViewById(R.id.content);

			content.removeAllViews();
			content.addView(root.getView());
		}
	}
}

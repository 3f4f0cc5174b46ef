/*
 * Hosts child controllers stacked in a LinearLayout and forwards lifecycle calls to them.
 * addSection creates a child with this as parent, inflates it, adds its view and records it in a
 * set; removeSections and onDestroy pause, stop or destroy the children and detach their views.
 * refresh runs afterUpdate, which refreshes every child and then runs the children through start
 * and resume, adding pause and stop if this controller is not visible. Opening controllers is
 * passed to the parent, and closing throws.
 */
package com.dorrefen.bk.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Session;

import java.util.Collection;
import java.util.HashSet;

public class SectionController extends GroupController {
	/**
	 * A HashSet, so lifecycle calls reach children in no set order, and a child equal to one
	 * already present is not added again.
	 */
	private final Collection<Controller> controllers = new HashSet<Controller>();

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
		// Inflated into container, which attaches the layout to it; with a non-null container the
		// returned view is container itself.
		View v = inflater.inflate(R.layout.controller_section, container);
		return v;
	}

	public void addSection(Class<? extends Controller> controllerClass, Bundle arguments) {
		Controller controller = Controller.create(controllerClass, arguments, getActivity(), this);
		// The child is inflated with no parent, then its view is added to the sections layout.
		controller.inflate(LayoutInflater.from(getActivity()), null);
		LinearLayout sections = (LinearLayout) findViewById(R.id.sections);
		sections.addView(controller.getView());
		controllers.add(controller);
	}

	/**
	 * Same as addSection above, but inserts the view at index in the sections layout.
	 */
	public void addSection(Class<? extends Controller> controllerClass, Bundle arguments, int index) {
		Controller controller = Controller.create(controllerClass, arguments, getActivity(), this);
		controller.inflate(LayoutInflater.from(getActivity()), null);
		LinearLayout sections = (LinearLayout) findViewById(R.id.sections);
		sections.addView(controller.getView(), index);
		controllers.add(controller);
	}

	public void removeSections() {
		LinearLayout sections = (LinearLayout) findViewById(R.id.sections);
		// Each child is paused, stopped, detached and destroyed in that order before the set is
		// emptied.
		for (Controller controller : controllers) {
			controller.onPause();
			controller.onStop();
			sections.removeView(controller.getView());
			controller.onDestroy();
		}
		controllers.clear();
	}

	@Override
	public void onStop() {
		super.onStop();
		for (Controller c : controllers) {
			c.onStop();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		onStartSections();
	}

	protected void onStartSections() {
		for (Controller c : controllers) {
			c.onStart();
		}
	}

	protected void onPauseSections() {
		for (Controller c : controllers) {
			c.onPause();
		}
	}

	protected void onStopSections() {
		for (Controller c : controllers) {
			c.onStop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		onResumeSections();
	}

	protected void onResumeSections() {
		for (Controller c : controllers) {
			c.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		for (Controller c : controllers) {
			c.onPause();
		}
	}

	/**
	 * When not visible, starts and resumes the children so they are active before an update.
	 */
	public void beforeUpdate() {
		if (!isVisible()) {
			onStartSections();
			onResumeSections();
		}
	}

	/**
	 * Refreshes every child first. When visible it then starts and resumes them. Otherwise it
	 * starts and resumes them and then pauses and stops them, so they end stopped.
	 */
	public void afterUpdate() {
		for (Controller controller : controllers) {
			controller.refresh();
		}

		if (isVisible()) {
			onStartSections();
			onResumeSections();
		}

		if (!isVisible()) {
			onStartSections();
			onResumeSections();
			onPauseSections();
			onStopSections();
		}

	}

	/**
	 * Reuses afterUpdate, so each refresh also cycles the children's lifecycle.
	 */
	@Override
	public void refresh() {
		afterUpdate();
	}

	public Session session() {
		return Session.current;
	}

	@Override
	public void openController(Class controllerClass, Bundle arguments) {
		getParentController().openController(controllerClass, arguments);
	}

	@Override
	public void closeController() {
		// Always throws IllegalAccessError.
		throw new IllegalAccessError("this controller does not support controller closing");
	}

	/**
	 * True only when controller is one of this controller's sections; it says nothing about
	 * whether it is on screen.
	 */
	public boolean isVisible(Controller controller) {
		return controllers.contains(controller);
	}

	@Override
	public void onDestroy() {
		// Children's views are removed and the children destroyed before this controller's own
		// destruction.
		LinearLayout sections = (LinearLayout) findViewById(R.id.sections);
		for (Controller c : controllers) {
			sections.removeView(c.getView());
			c.onDestroy();
		}
		controllers.clear();
		super.onDestroy();
	}
}

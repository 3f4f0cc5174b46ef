/*
 * Habitat screen that switches between a graphical HabitatView and a stack of two child
 * controllers, building upgrades and buildings. onContentCreated creates both sections, hides
 * their container and places the HabitatView in the frame; the left title button swaps which side
 * is shown. Lifecycle calls are passed to the sections only while their container is visible,
 * while the HabitatView is resumed and paused on every onResume and onPause. refresh updates the
 * HabitatView when its frame is visible and always refreshes every section.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.listcontrollers.BuildingUpgradesController;
import com.dorrefen.bk.controller.listcontrollers.BuildingsController;
import com.dorrefen.bk.view.HabitatView;

import java.util.Collection;
import java.util.HashSet;

public class HabitatController extends GroupController implements HabitatView.OnBuildingSelectionListener  {

	/**
	 * The habitat view.
	 */
	private HabitatView habitatView;

	/**
	 * Child section controllers; a HashSet, so lifecycle calls reach them in no fixed order.
	 */
	private final Collection<Controller> controllers;

	public HabitatController() {
		super();
		controllers = new HashSet<Controller>();
	}

	public void onCreate() {
		super.onCreate();

		setTitle(Session.current.selectedHabitat().name);

		updateTitleBar();

		// The troops overview button appears only in the phone layout.
		if (format() == Format.PHONE) {
			setRightButton(R.drawable.bar_troops, new View.OnClickListener() {
				public void onClick(View v) {
					getParentController().openController(HabitatUnitsOverviewController.class, new Bundle());
				}
			});
		}

		setLeftButton(R.drawable.bar_buildings, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleView();
			}
		});
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.controller_habitat, container);
	}

	/**
	 * Creates a child controller and adds its view to the sections
	 *
	 * @param controllerClass class of the child controller
	 * @param arguments arguments for the child controller
	 */
	public void addSection(Class<? extends Controller> controllerClass, Bundle arguments) {
		// The child is created with this controller as parent, so its openController calls come
		// back here and are forwarded upward.
		Controller newController = Controller.create(controllerClass, arguments, getActivity(), this);

		// Inflated without a container; the view is attached to the sections layout by hand below.
		newController.inflate(LayoutInflater.from(getActivity()), null);

		LinearLayout sections = (LinearLayout)findViewById(R.id.sections);
		sections.addView(newController.getView());

		controllers.add(newController);
	}

	public void onContentCreated(LayoutInflater inflater, ViewGroup container) {
		super.onContentCreated(inflater, container);

		addSection(BuildingUpgradesController.class,new Bundle());
		addSection(BuildingsController.class, new Bundle());
		
		((LinearLayout)findViewById(R.id.sections)).setVisibility(View.GONE);
		this.habitatView = new HabitatView(getContext());
		habitatView.setOnBuildingSelectionListener(this);
		FrameLayout viewFrame = (FrameLayout)findViewById(R.id.view_frame);		
		viewFrame.addView(this.habitatView);
	}

	/**
	 * Showing sections: the map is paused first, then sections are started and resumed. Showing
	 * the map reverses this, pausing and stopping sections before starting and resuming the map.
	 * If neither side is visible nothing happens.
	 */
	private void toggleView() {
		FrameLayout viewFrame = (FrameLayout)findViewById(R.id.view_frame);
		LinearLayout sections = (LinearLayout)findViewById(R.id.sections);
		
		if (isHabitatViewVisible()) {
			this.habitatView.onPause();
			sections.setVisibility(View.VISIBLE);
			onStartSections();
			onResumeSections();
			viewFrame.setVisibility(View.GONE);
		} else if (isHabitatBuildingsVisible()) {
			sections.setVisibility(View.GONE);
			onPauseSections();
			onStopSections();
			viewFrame.setVisibility(View.VISIBLE);
			this.habitatView.onStart();
			this.habitatView.onResume();
		}
	}

	private void onResumeSections() {
		for (Controller c : this.controllers) {
			c.onResume();
		}
	}

	private void onStartSections() {
		for (Controller c : this.controllers) {
			c.onStart();
		}
	}

	private void onStopSections() {
		for (Controller c : this.controllers) {
			c.onStop();
		}		
	}

	private void onPauseSections() {
		for (Controller c : this.controllers) {
			c.onPause();
		}		
	}

	private boolean isHabitatViewVisible() {
		// Returns true when the controller has no view yet; otherwise false only when the frame is
		// GONE.
		return (getView() != null && ((FrameLayout)findViewById(R.id.view_frame)).getVisibility() == View.GONE ? false : true);
	}

	private boolean isHabitatBuildingsVisible() {
		// Only GONE counts as hidden; INVISIBLE still counts as visible.
		return (((LinearLayout)findViewById(R.id.sections)).getVisibility() == View.GONE ? false : true);
	}

	public void refresh() {
		super.refresh();
		if (isHabitatViewVisible()) {
			this.habitatView.update();
		}

		for (Controller controller : controllers) {
			controller.refresh();
		}

		setTitle(Session.current.selectedHabitat().name);
		updateTitleBar();
	}

	public void onStart() {
		super.onStart();

		if (isHabitatViewVisible()) {
			this.habitatView.onStart();
		} else if (isHabitatBuildingsVisible()) {
			for (Controller controller : this.controllers) {
				controller.onStart();
			}
		}

		setTitle(Session.current.selectedHabitat().name);
		updateTitleBar();
	}

	public void onResume() {
		super.onResume();
		
		if (isHabitatBuildingsVisible()) {
			for (Controller controller: controllers) {
				controller.onResume();
			}
		}
		
		this.habitatView.onResume();
	}

	public void onPause() {
		if (isHabitatBuildingsVisible()) {
			for (Controller controller: controllers) {
				controller.onPause();
			}
		}
		this.habitatView.onPause();

		super.onPause();
	}

	public void onStop() {
		if (isHabitatBuildingsVisible()) {
			for (Controller controller: controllers) {
				controller.onStop();
			}
		}

		super.onStop();
	}

	/**
	 * A controller is opened by the child controllers
	 */
	public void openController(Class controllerClass, Bundle arguments) {
		getParentController().openController(controllerClass, arguments);
	}

	/**
	 * Callback for click on a selection in {@link HabitatView}.
	 */
	public void onSelect(String name) {
		// Maps the building name to its primary key through the session model and opens its
		// details, marked as coming from the overview.
		int pk = Session.current.selectedHabitat().buildings.getPk(name, Session.current.model);

		Bundle arguments = new Bundle();
		arguments.putInt("buildingPk", pk);			
		arguments.putBoolean("fromOverview", true);
		
		getParentController().openController(BuildingDetailsViewController.class, arguments);
	}

	public boolean isMultiTouch() {
		// Multi-touch is reported only while the map frame is VISIBLE.
		return ((FrameLayout)findViewById(R.id.view_frame)).getVisibility() == View.VISIBLE;
	}

	public boolean isVisible(Controller controller) {
		// True only when this controller is visible and the given controller is one of its own
		// sections.
		return super.isVisible() && this.controllers.contains(controller);
	}
}

/*
 * Builds the detail screen for one building of the selected habitat as a stack of sections, each a
 * list controller that gets the building id, or for orders the habitat id, in a Bundle. setup
 * resolves the building from the arguments and may set one mass-action button in the title bar. It
 * then adds sections in a fixed order, according to what the building produces: details, market
 * rates, recruiting orders, units, knowledges, daily missions, missions, a linked storage building
 * and name editing. refresh removes all sections and runs setup again on the UI thread, between
 * beforeUpdate and afterUpdate.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.View;

import java.util.HashSet;
import com.dorrefen.bk.util.IdCollections;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.listcontrollers.BuildingDetailsController;
import com.dorrefen.bk.controller.listcontrollers.DailyMissionsController;
import com.dorrefen.bk.controller.listcontrollers.EditNameController;
import com.dorrefen.bk.controller.listcontrollers.KnowledgesController;
import com.dorrefen.bk.controller.listcontrollers.MarketRatesController;
import com.dorrefen.bk.controller.listcontrollers.MissionsController;
import com.dorrefen.bk.controller.listcontrollers.RecruitingOrdersController;
import com.dorrefen.bk.controller.listcontrollers.UnitsController;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Buildings;

/**
 * Shows the detail sections of a building.
 * 
 */
public class BuildingDetailsViewController extends SectionController {

	/**
	 * Id of the habitat that was selected when setup last ran.
	 */
	private Integer habitatId;

	/**
	 * Opens the unit selection controller with exchange set to false, for recruiting across
	 * several castles.
	 */
	private final View.OnClickListener multiRecruitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Bundle args = new Bundle();
			args.putBoolean("exchange", false);
			getParentController().openController(SelectUnitsController.class, args);
		}
	};

	/**
	 * Opens the mass mission controller with empty arguments.
	 */
	private final View.OnClickListener multiMissionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle args = new Bundle();
			getParentController().openController(IxroTraMissionsController.class, args);
		}
	};

	@Override
	public void onViewCreated() {
		// setup runs before the superclass step, so the sections already exist when
		// super.onViewCreated runs.
		setup();
		super.onViewCreated();
	}

	public void setup() {
		setTitle(Session.current.selectedHabitat().name);
		updateTitleBar();

		// Look for the specified building inside the habitat
		this.habitatId = Session.current.selectedHabitatId;
		Habitat habitat = Session.current.habitats.get(habitatId);
		Building building;
		Integer buildingId;
		// Coming from the overview, buildingPk names a reference building, and the habitat's
		// building of the same base class is used instead, so buildingId becomes that building's
		// key. Otherwise buildingPk is taken as the building id directly.
		if (getArguments().containsKey("fromOverview")) {
			Integer referenceId = getArguments().getInt("buildingPk");
			Building referenceBuilding = Session.current.model.buildings.findById(referenceId);
			building = habitat.buildings.findByBaseclass(referenceBuilding, Session.current.model);
			buildingId = building.primaryKey;
		} else {
			buildingId = getArguments().getInt("buildingPk");
			building = Session.current.model.buildings.findById(buildingId);
		}

		// At most one mass button is set. Recruiting takes precedence when the building has unit
		// factories and the castle count reaches the minimum (for example, a minimum of 5 with 5
		// habitats qualifies); missions are checked only when recruiting does not qualify.
		if (building.unitFactoryIds.length > 0
				&& Session.current.habitats.size() >= Session.current.defaultvalues.minimumCastlesForMassRecruitAction) {
			setRightButton(R.drawable.button_multi_castle, multiRecruitListener);
		} else if (building.missionFactoryIds.length > 0
				&& Session.current.habitats.size() >= Session.current.defaultvalues.minimumCastlesForMassMissionAction) {
			setRightButton(R.drawable.button_multi_castle, multiMissionListener);
		}

		// Building details
		Bundle args = new Bundle();
		args.putInt("currentBuilding", buildingId);
		addSection(BuildingDetailsController.class, args);

		/*
		 * Market Exchange
		 */
		if (building.marketRates != null && building.marketRates.size() > 0) {
			habitat.unitOrders.sort();
			args = new Bundle();
			args.putInt("currentBuilding", buildingId);
			addSection(MarketRatesController.class, args);
		}

		/*
		 * Unit Orders
		 */
		if (building.unitFactoryIds.length > 0) {
			// Recruiting orders appear only for unit-producing buildings that have at least one
			// order; the orders are sorted first, and this section is keyed by habitat id rather
			// than building id.
			if (habitat.unitOrders != null && habitat.unitOrders.size() > 0) {
				habitat.unitOrders.sort();
				args = new Bundle();
				args.putInt("currentHabitat", habitat.id);
				addSection(RecruitingOrdersController.class, args);
			}
		}

		/*
		 * Units
		 */
		if (building.unitFactoryIds.length > 0) {
			args = new Bundle();
			args.putInt("currentBuilding", buildingId);
			addSection(UnitsController.class, args);
		}
		/*
		 * Knowledges
		 */
		if (building.knowledgeFactoryIds.length > 0) {
			args = new Bundle();
			args.putInt("currentBuilding", buildingId);
			addSection(KnowledgesController.class, args);
		}
		/*
		 * Daily Missions
		 */
		if (getContext().getResources().getBoolean(R.bool.has_daily_missions)) {
			// Daily missions also depend on a boolean resource flag, and when present they come
			// before the regular missions section.
			if (building.missionFactoryIds.length > 0) {
				args = new Bundle();
				args.putInt("currentBuilding", buildingId);
				addSection(DailyMissionsController.class, args);
			}
		}
		/*
		 * Missions
		 */
		if (building.missionFactoryIds.length > 0) {
			args = new Bundle();
			args.putInt("currentBuilding", buildingId);
			addSection(MissionsController.class, args);
		}
		/*
		 * Link to storage building
		 */
		if (building.generateResources != null && building.generateResources.size() > 0) {
			// The storage link needs this building's key in the habitat itself. It shows the first
			// store building returned for the produced resource ids as a further details section.
			if (habitat.buildings.containsKey(building.primaryKey)) {
				Buildings storeBuildings = habitat.buildings.getStoreBuildingsForResources(
						new HashSet<Integer>(IdCollections.keys(building.generateResources)), Session.current.model);
				if (storeBuildings != null && storeBuildings.size() > 0) {
					// get first found storeBuilding
					Building lStoreBuilding = storeBuildings.get(0);
					args = new Bundle();
					args.putInt("currentBuilding", lStoreBuilding.primaryKey);
					addSection(BuildingDetailsController.class, args);
				}
			}
		}
		/*
		 * Edit Name
		 */
		if (building.order == 1) {
			// Only buildings whose order is 1 get the name editing section.
			args = new Bundle();
			args.putInt("currentBuilding", buildingId);
			addSection(EditNameController.class, args);
		}
	}

	/**
	 * Final, so no subclass can override it; old sections are removed before setup adds new ones,
	 * all inside the UI-thread runnable.
	 */
	@Override
	public final void refresh() {
		beforeUpdate();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				removeSections();
				setup();
				afterUpdate();
			}
		});
	}
}

package com.dorrefen.bk.controller;

import android.os.Bundle;
import android.view.View;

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

	private Integer habitatId;

	private final View.OnClickListener multiRecruitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Bundle args = new Bundle();
			args.putBoolean("exchange", false);
			parent().openController(SelectUnitsController.class, args);
		}
	};

	private final View.OnClickListener multiMissionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle args = new Bundle();
			parent().openController(IxroTraMissionsController.class, args);
		}
	};

	@Override
	public void onViewCreated() {
		// Sections must be added before the superclass creates its view content.
		setup();
		super.onViewCreated();
	}

	public void setup() {
		setTitle(session().selectedHabitat().name);
		setResources();

		// Look for the specified building inside the habitat
		this.habitatId = session().selectedHabitatId;
		Habitat habitat = session().player.habitats.get(habitatId);
		Building building;
		Integer buildingId;
		// From the overview, buildingPk names a reference building; the habitat's own building of
		// the same base class is used, with its key.
		if (getArguments().containsKey("fromOverview")) {
			Integer referenceId = getArguments().getInt("buildingPk");
			Building referenceBuilding = session().model.buildings.findById(referenceId);
			building = habitat.buildings.findByBaseclass(referenceBuilding, session().model);
			buildingId = building.primaryKey;
		} else {
			buildingId = getArguments().getInt("buildingPk");
			building = session().model.buildings.findById(buildingId);
		}

		// Recruiting wins over missions for the right button when a building offers both.
		if (building.availableUnits != null && building.availableUnits.size() > 0
				&& session().player.habitats.size() >= session().defaultvalues.minimumCastlesForMassRecruitAction) {
			setRightButton(R.drawable.button_multi_castle, multiRecruitListener);
		} else if (building.availableMissions != null && building.availableMissions.size() > 0
				&& session().player.habitats.size() >= session().defaultvalues.minimumCastlesForMassMissionAction) {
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
		if (building.availableUnits != null && building.availableUnits.size() > 0) {
			if (habitat.unitOrders != null && habitat.unitOrders.size() > 0) {
				// The orders are sorted before the section that lists them is added.
				habitat.unitOrders.sort();
				args = new Bundle();
				args.putInt("currentHabitat", habitat.id);
				addSection(RecruitingOrdersController.class, args);
			}
		}

		/*
		 * Units
		 */
		if (building.availableUnits != null && building.availableUnits.size() > 0) {
			args = new Bundle();
			args.putInt("currentBuilding", buildingId);
			addSection(UnitsController.class, args);
		}
		/*
		 * Knowledges
		 */
		if (building.availableKnowledges != null && building.availableKnowledges.size() > 0) {
			args = new Bundle();
			args.putInt("currentBuilding", buildingId);
			addSection(KnowledgesController.class, args);
		}
		/*
		 * Daily Missions
		 */
		if (context().getResources().getBoolean(R.bool.has_daily_missions)) {
			if (building.availableMissions != null && building.availableMissions.size() > 0) {
				args = new Bundle();
				args.putInt("currentBuilding", buildingId);
				addSection(DailyMissionsController.class, args);
			}
		}
		/*
		 * Missions
		 */
		if (building.availableMissions != null && building.availableMissions.size() > 0) {
			args = new Bundle();
			args.putInt("currentBuilding", buildingId);
			addSection(MissionsController.class, args);
		}
		/*
		 * Link to storage building
		 */
		if (building.generateResources != null && building.generateResources.size() > 0) {
			// The storage link appears only when the habitat contains this exact building level,
			// and shows only the first store building found.
			if (habitat.buildings.containsKey(building.primaryKey)) {
				Buildings storeBuildings = habitat.buildings.getStoreBuildingsForResources(
						building.generateResources.keySet(), session().model);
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
			args = new Bundle();
			args.putInt("currentBuilding", buildingId);
			addSection(EditNameController.class, args);
		}
	}

	@Override
	public final void update() {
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

/*
 * Shows what one knowledge unlocks: follow-up knowledges, units and buildings, each as a tappable
 * row under an "enables" header. HabitatUtils supplies a map from the section names "Knowledges",
 * "Units" and "Buildings" to lists of model objects. setup renders those sections in that order.
 * Tapping a row asks the parent controller to open the matching details view with the item's
 * primary key.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.controller.BuildingDetailsViewController;
import com.dorrefen.bk.controller.KnowledgeDetailsViewController;
import com.dorrefen.bk.controller.UnitDetailsViewController;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.view.items.EnablesItem;

import java.util.List;
import java.util.Map;

public class KnowledgeEnablesController extends RedrawController {
	/**
	 * Filled by setup; keyed by exact section names, and its values are untyped lists that are
	 * cast per section.
	 */
	private Map<String, List<Object>> enables;
	private Integer knowledgeId;

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		
		this.knowledgeId = getArguments().getInt("currentKnowledge");
		
		setHeader(getString(R.string.enables));
		
		setup();
	}

	@Override
	public void setup() {
		// Uses the id read from "currentKnowledge", so setup must run after onViewCreated has set
		// it.
		enables = HabitatUtils.getEnablesForKnowledge(Session.current.model, this.knowledgeId);

		// A missing key skips the whole section. Each element is cast to the section's type, so a
		// list holding another type would throw ClassCastException.
		if (enables.containsKey("Knowledges")) {
			List<Object> knowledges = enables.get("Knowledges");
			for (int i = 0; i < knowledges.size(); i++) {
				// Declared final so the anonymous click listener can capture this row's knowledge.
				final Knowledge knowledge = (Knowledge) knowledges.get(i);
				
				EnablesItem enabledKnowledgeView = new EnablesItem(getContext());
				enabledKnowledgeView.setId(knowledge.primaryKey);
				enabledKnowledgeView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						onShowKnowledgeDetails(knowledge.primaryKey);
					}
				});
				
				buildEnabledKnowledgeItem(enabledKnowledgeView, knowledge);
				
				addView(enabledKnowledgeView);
			}
		}
		
		if (enables.containsKey("Units")){
			List<Object> units = enables.get("Units");
			for (int i = 0; i < units.size(); i++) {
				final Unit unit = (Unit) units.get(i);
				
				EnablesItem enabledUnitView = new EnablesItem(getContext());
				enabledUnitView.setId(unit.primaryKey);
				enabledUnitView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						onShowUnit(unit.primaryKey);
					}
				});
				
				buildEnabledUnitItem(enabledUnitView, unit);
				
				addView(enabledUnitView);
			}
		}

		// Building rows keep a bottom line showing the level; knowledge and unit rows drop their
		// bottom text.
		if (enables.containsKey("Buildings")) {
			List<Object> buildings = enables.get("Buildings");
			for (int i = 0; i < buildings.size(); i++) {
				final Building building = (Building) buildings.get(i);
				
				EnablesItem enabledBuildingView = new EnablesItem(getContext());
				enabledBuildingView.setId(building.primaryKey);
				enabledBuildingView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						onShowBuilding(building.primaryKey);
					}
				});
				
				buildEnabledBuildingItem(enabledBuildingView, building);
				
				addView(enabledBuildingView);
			}
		}
	}

	public void buildEnabledKnowledgeItem(EnablesItem view, Knowledge knowledge) {
		view.removeBottomText();
		view.setIcon(knowledge.getIconId(getContext()));
		view.setTopText(knowledge.getName(getContext()));
	}

	public void buildEnabledBuildingItem(EnablesItem view, Building building) {
		view.setIcon(building.getIconId(getContext()));
		view.setTopText(building.getName(getContext()));
		// Fills the level string resource with the building's level, e.g. level 3 puts 3 into that
		// resource's placeholder.
		view.setBottomText(getString(R.string.level, building.level));
	}
	
	public void buildEnabledUnitItem(EnablesItem view, Unit unit) {
		view.removeBottomText();
		view.setIcon(unit.iconId);
		// Units expose icon and name resource ids directly, while knowledges and buildings resolve
		// them through the context.
		view.setTopText(getString(unit.nameId));
	}

	/**
	 * Each navigation helper packs the primary key under the key its target controller receives:
	 * "buildingPk", "unitPk" or "knowledgeId".
	 */
	public void onShowBuilding(Integer buildingPk) {
		Bundle arguments = new Bundle();
		arguments.putInt("buildingPk", buildingPk);
		getParentController().openController(BuildingDetailsViewController.class, arguments);
	}

	public void onShowUnit(Integer unitPk) {
		Bundle arguments = new Bundle();
		arguments.putInt("unitPk", unitPk);
		getParentController().openController(UnitDetailsViewController.class, arguments);
	}

	public void onShowKnowledgeDetails(Integer knowledgeId) {
		Bundle arguments = new Bundle();
		arguments.putInt("knowledgeId", knowledgeId);
		getParentController().openController(KnowledgeDetailsViewController.class, arguments);
	}
}

package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.util.IdCollections;
import com.dorrefen.bk.controller.modal.ModalController;
import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.UnitDetailsViewController;
import com.dorrefen.bk.controller.modal.RecruitingController;
import com.dorrefen.bk.model.HabitatUnit;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.view.items.UnitView;

import java.util.Collections;
import java.util.List;

/**
 * Lists the units a building can recruit, with the count stationed in the habitat and how many can
 * be afforded.
 */
public class UnitsController extends RedrawController{

	private Integer habitatId;
	private Integer buildingId;
	private Building building;

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		buildingId = getArguments().getInt("currentBuilding"); //$NON-NLS-1$
		// setting the header
		setHeader(getString(R.string.unit_recruiting));
		setup();
	}

	@Override
	public void setup() {
		// RedrawController.update already clears the views; clearing here as well also covers the
		// first call from onViewCreated.
		removeAllViews();
		habitatId = Session.current.selectedHabitatId;
		this.building = Session.current.model.buildings.findById(this.buildingId);
		List<Integer> allPossibleUnits = IdCollections.toList(building.unitFactoryIds);
		if(allPossibleUnits != null && allPossibleUnits.size() > 0) {
			// we have to sort this to get the right order
			Collections.sort(allPossibleUnits);
			for(Integer unitPk : allPossibleUnits) {
				Unit unit = Session.current.model.units.findById(unitPk);

				// creating the view for this unit
				UnitView unitView = new UnitView(getContext());
				// The view id is the unit's order value, not its primary key.
				unitView.setId(unit.order);

				buildItem(unit, unitView);

				// we check to see if the building exists on the habitat
				if(!Session.current.habitats.get(habitatId).buildings.containsKey(building.primaryKey)) {
					// making sure there is no action to perform
					unitView.removeAction();
					unitView.removeBottomText();
				}

				// adding the view
				addView(unitView);
			}
		}
	}


	public void buildItem(final Unit unit, UnitView unitView) {

		// determine button state and text
		String unitIdentifier = getString(unit.nameId);
		// Only stationed units are counted; a missing entry counts as 0.
		HabitatUnit habitatUnit = Session.current.habitats.get(habitatId).habitatUnits.getStationedUnit();
		Integer currentInCastle;
		if(habitatUnit!=null
				&& habitatUnit.habitatUnits != null
				&& habitatUnit.habitatUnits.containsKey(unit.primaryKey)) {
			currentInCastle = habitatUnit.habitatUnits.get(unit.primaryKey);
		} else {
			currentInCastle = 0;
		}

		// determine if this unit can be recruited:
		// - check if habitat has all necessary knowledges
		// - determine the maximum possible recruits
		// - set the actionlistener with enableAction or disable(-> knowledge disabled)

		Integer maxRecruitingCount = 0;
		String bottomString;
		if(unit.requiredKnowledges != null 
				&& unit.requiredKnowledges.size() > 0
				&& !Session.current.habitats.get(habitatId).knowledges.containsAll(unit.requiredKnowledges)) {
			// lacking a knowledge
			String knowledgeName = "";
			// Only the last required knowledge's name survives this loop, so at most one knowledge
			// is named in the text.
			for(Integer knowledgeId : unit.requiredKnowledges) {
				Knowledge requiredKnowledge = Session.current.model.knowledges.findById(knowledgeId);
				knowledgeName = requiredKnowledge.getName(getContext());
			}
			// lacking a knowledge
			bottomString = getString(R.string.required_knowledge_1, knowledgeName);
		} else {
			// get max possible amount of this unit and set it as a text on the button of this unit
			maxRecruitingCount = HabitatUtils.getMaxPossibleRecruitments(Session.current.habitats.get(habitatId), 
					unit, Session.current.model, getContext());
			bottomString = getString(R.string.affordable, maxRecruitingCount);
		}
		unitView.setLabel(currentInCastle.toString() + " x " + unitIdentifier, bottomString); //$NON-NLS-1$
		unitView.setIcon(unit.iconId);
		// to allow the calling onClickListener to get the unit
		unitView.setTag(unit.primaryKey);
		// either enabling the action or disabling it, depending on the amount
		if(maxRecruitingCount > 0) {
			unitView.enableAction();
			unitView.setActionListener(new ShowRecruitingViewListener(unit));
		} else {
			unitView.disableAction();
		}
		// the onclick listener to show the overview of this object
		unitView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Integer unitId = (Integer)view.getTag();
				onShowUnit(unitId);
			}
		});
	}

	public class ShowRecruitingViewListener implements View.OnClickListener {

		private final Unit unit;

		ShowRecruitingViewListener(Unit unit) {
			this.unit = unit;
		}

		public void onClick(View view) {
			onShowRecruitingView(unit);
		}
	}

	public void onShowRecruitingView(Unit unit) {
		Bundle arguments = new Bundle();
		arguments.putInt("unitPk", unit.primaryKey); //$NON-NLS-1$
		RecruitingController controller = ModalController.show(this, RecruitingController.class, arguments);
		// Gives the modal a reference back to this controller.
		controller.parentController = this;
	}

	public void onShowUnit(Integer unitPk) {
		Bundle arguments = new Bundle();
		arguments.putInt("unitPk", unitPk); //$NON-NLS-1$
		getParentController().openController(UnitDetailsViewController.class, arguments);
	}

}

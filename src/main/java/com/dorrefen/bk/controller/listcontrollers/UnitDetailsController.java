package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.KnowledgeDetailsViewController;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Modifiers;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.resources.CorpsResources;
import com.dorrefen.bk.model.game.resources.GameResources;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.BattleValueView;
import com.dorrefen.bk.view.items.CorpsView;
import com.dorrefen.bk.view.items.CostsItem;
import com.dorrefen.bk.view.items.DescriptionView;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.RequiredKnowledgeView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * Detail page for one unit: costs, required knowledges, description, speed, capacity, corps and
 * battle values. Where the habitat has modifiers, the modified figures are shown.
 */
public class UnitDetailsController extends RedrawController {

	private Unit unit;
	private Modifiers habitatModifiers;
	private CostsItem costs;
	private DescriptionView unitDescription;
	private InformationView speedInformationView;
	private InformationView capacityInformationView;

	private CorpsView corpsView;

	private Integer unitId;


	@Override
	public void onViewCreated() {
		super.onViewCreated();
		// Reads "currentUnit"; a missing key yields 0 from getInt, and then the unit lookup finds
		// nothing.
		unitId = getArguments().getInt("currentUnit"); //$NON-NLS-1$
		setup();
	}


	@Override
	public void setup() {
		this.unit = Session.current.model.units.findById(this.unitId);
		Integer habitatId = Session.current.selectedHabitatId;
		// The modifiers must be set before the build methods run, because the cost, speed and
		// battle views read this field.
		habitatModifiers = HabitatUtils.getModifierForHabitat(Session.current.habitats.get(habitatId), Session.current.model);
		// the costs view
		buildCostView(unit);
		// if there are any required knowledges, we add a section
		if(unit.requiredKnowledges != null && unit.requiredKnowledges.size() > 0) {
			buildRequiredKnowledgesSection(unit);
		}
		// description view
		unitDescription = new DescriptionView(getContext());
		unitDescription.setLabel(getString(unit.descriptionId));
		addView(unitDescription);
		// the speed view
		speedInformationView = new InformationView(getContext());
		speedInformationView.setTextColorForValue(getContext().getResources().getColor(R.color.text_blue));
		speedInformationView.removeIcon();
		addView(speedInformationView);
		// the capacity view
		capacityInformationView = new InformationView(getContext());
		capacityInformationView.removeIcon();
		capacityInformationView.setTextColorForValue(getContext().getResources().getColor(R.color.text_blue));
		addView(capacityInformationView);
		// speed and capacity
		buildInformationItems(unit);
		// building the corps view
		corpsView = new CorpsView(getContext());
		corpsView.setTextColorForValue(getContext().getResources().getColor(R.color.text_blue));
		addView(corpsView);
		buildCorpsView(unit);
		// if the unit has battle values
		if(unit.battleValues != null && unit.battleValues.size() > 0) {
			buildBattleValuesView(unit);
		}
	}

	public void buildCostView(Unit unit) {
		costs = new CostsItem(getContext());
		GameResources gameResources = Session.current.model.resources;
		// resources
		for(Integer resourceKey : unit.buildResources.keySet()) {
			String amount = "" + HabitatUtils.getUnitResourceAmountWithModifiers(getContext(), unit.buildResources.get(resourceKey) ); //$NON-NLS-1$
			GameResource resource = gameResources.findById(resourceKey);
			costs.addCaptionView(resource.iconId, amount);
		}
		// adding population
		if(unit.volumeResource > 0 && unit.volumeAmount > 0) {
			Integer currentAmount = unit.volumeAmount;
			GameResource resource = gameResources.findById(unit.volumeResource);
			costs.addCaptionView(resource.iconId, currentAmount.toString());
		}
		// the duration
		String amount;
		if(habitatModifiers!=null && habitatModifiers.size() > 0) {
			// The build duration is in seconds, so it is multiplied by 1000 for formatMillis. For
			// example 90 s becomes 90000 ms.
			amount = StringUtils.formatMillis(habitatModifiers.getBuildDuration(getContext(), unit) * 1000);
		} else {
			amount = StringUtils.formatMillis(unit.buildDuration * 1000);
		}
		costs.addCaptionView(R.drawable.duration, amount);
		addView(costs);
	}

	/* ***************************************
	 *  REQUIRED KNOWLEDGE SECTION 
	 *  **************************************
	 */

	public void buildRequiredKnowledgesSection(Unit unit) {
		for(Integer key : unit.requiredKnowledges) {
			final Knowledge knowledge = Session.current.model.knowledges.findById(key);
			RequiredKnowledgeView view = new RequiredKnowledgeView(getContext());
			view.setId(key);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onShowKnowledgeDetails(knowledge.primaryKey);
				}
			});
			buildRequiredKnowledgeItem(view, knowledge);
			addView(view);
		}
	}

	public void buildRequiredKnowledgeItem(RequiredKnowledgeView view,
			Knowledge knowledge) {
		// concatenating the name of the knowledge
		String knowledgeName = knowledge.getName(getContext());
		// set the icon
		view.setIcon(knowledge.getIconId(getContext()));
		view.setLabel(	getString(R.string.required_knowledge), knowledgeName);
		// if the current habitat is lacking the knowledge the label is marked as a warning
		Integer habitatId = Session.current.selectedHabitatId;
		Habitat currentHabitat = Session.current.habitats.get(habitatId);
		if(currentHabitat.knowledges == null
				|| currentHabitat.knowledges.size() == 0 
				|| !currentHabitat.knowledges.contains(knowledge.primaryKey)) {
			// mark this to let the user know he lacks a required knowledge
			view.markLabelAsWarning();
		}
	}

	/*
	 * =========================================================================
	 *	BATTLE VALUE SECTION
	 * =========================================================================
	 */

	public void buildBattleValuesView(final Unit unit) {
		// determine the modified battle values
		BattleValues battleValue;
		// Transport units, units with no corps and habitats without modifiers show the base battle
		// values unchanged.
		if(habitatModifiers==null || habitatModifiers.size() == 0 || unit.corps == null || unit.corps.equals("Transport")) { //$NON-NLS-1$
			battleValue = unit.battleValues;
		} else {
			battleValue = habitatModifiers.getBattleValues(getContext(), unit);
		}
		// we have to sort the corps
		String[] keys = {"Artillery", "Infantry", "Cavalry"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Fixed view ids 1050 to 1052 give the three corps rows stable ids in the order Artillery,
		// Infantry, Cavalry.
		int i = 1050;
		for(String key : keys) {
			BattleValueView view = new BattleValueView(getContext());
			view.setId(i);
			buildBattleValuesItem(view, battleValue, key);
			addView(view);
			i++;
		}
	}

	public void buildBattleValuesItem(BattleValueView view, BattleValues battlevalues, final String key) {
		// the key only stores names, so we'll have to fetch the resources
		CorpsResources corpsResource = getContext().getCorpsResource(key);
		if (corpsResource != null) {
			view.setLabel(getString(corpsResource.name));
			// for the icon of the corps
			view.setIcon(corpsResource.icon);
		}
		// fetching the defense and offense values for this particular battle value
		@SuppressWarnings("unchecked")
		Map<String, Integer> battleValue = (Map<String, Integer>)battlevalues.get(key);
		// we determine the defense and offense
		Integer defense = (Integer)battleValue.get("defense"); //$NON-NLS-1$
		Integer offense = (Integer)battleValue.get("offense"); //$NON-NLS-1$
		// now we combine all this into a caption view
		view.addCaptionView(R.drawable.transit_attack,offense.toString());
		view.addCaptionView(R.drawable.transit_defense,defense.toString());
	}

	/* ************************************************
	 * BUILD INFORMATION ITEMS
	 */


	public void buildInformationItems(Unit unit) {
		Integer secondsPerField;
		// The modified speed is used only when the unit has a corps; otherwise the raw
		// secondsPerField is shown.
		if(habitatModifiers != null && habitatModifiers.size() > 0 && unit.corps != null) {
			// we have to provide the sub views with the new speed rating
			secondsPerField = habitatModifiers.getMovementDuration(getContext(), unit);
		} else {
			secondsPerField = unit.secondsPerField;
		}
		String left = getContext().getResources().getString(R.string.speed);

		DecimalFormat decFormat = new DecimalFormat();
		decFormat.setMaximumFractionDigits(1);
		decFormat.setMinimumFractionDigits(0);
		// English symbols force a '.' decimal separator whatever the device locale.
		decFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
		// Converts seconds per field to minutes with at most one decimal place. For example 90 s
		// becomes "1.5" and 120 s becomes "2".
		String right = getString(R.string.minutes_per_field_0_1f,String.valueOf(decFormat.format((double)secondsPerField / 60)));

		speedInformationView.setLabel(left,right);
		// also update capacity
		String capacity = unit.storeAmount.toString();
		capacityInformationView.setLabel(getString(R.string.transport_amount), capacity);
	}

	/* *********************************************************************
	 * CORPS VIEW
	 */

	public void buildCorpsView(Unit unit) {
		// Units with no known corps leave the corps view empty, like the null checks in the other
		// build methods.
		CorpsResources corpsResource = getContext().getCorpsResource(unit.corps);
		if(corpsResource == null) {
			return;
		}

		String left = getString(R.string.corps);
		String right = getString(corpsResource.name);
		corpsView.setLabel(left, right);
		corpsView.setCorpsIcon(corpsResource.icon);
	}

	public void onShowKnowledgeDetails(Integer knowledgeId) {
		Bundle arguments = new Bundle();
		arguments.putInt("knowledgeId", knowledgeId); //$NON-NLS-1$
		getParentController().openController(KnowledgeDetailsViewController.class, arguments);
	}
}

/*
 * Builds the detail page of one knowledge: a header with its name and icon, its description, one
 * row per prerequisite knowledge and finally a cost block. onViewCreated reads the knowledge id
 * from the "currentKnowledge" argument, and setup adds the views in that fixed order, so the costs
 * always come last. Prerequisite rows are checked against the currently selected habitat. Tapping
 * one opens that prerequisite's details through the parent controller.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.util.IdCollections;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.KnowledgeDetailsViewController;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.resources.GameResources;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.DescriptionView;
import com.dorrefen.bk.view.items.RequiredKnowledgeView;
import com.dorrefen.bk.view.items.SimpleHeaderItem;
import com.dorrefen.bk.view.items.UpgradeView;

public class KnowledgeDetailsController extends RedrawController {
	private UpgradeView costs;
	private SimpleHeaderItem header;
	private Integer knowledgeId;
	private Knowledge knowledge;
	private DescriptionView knowledgeDescription;
	private Integer habitatId;

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		
		this.knowledgeId = getArguments().getInt("currentKnowledge");
		
		setup();
	}

	@Override
	public void setup() {
		// Resolves the knowledge from the shared game model; the builders below receive it as a
		// parameter rather than reading this field.
		knowledge = Session.current.model.knowledges.findById(knowledgeId);
		
		header = new SimpleHeaderItem(getContext());
		header.setLabel(knowledge.getName(getContext()));
		header.setIcon(knowledge.getIconId(getContext()));
		addView(header);
		
		// Description
		knowledgeDescription = new DescriptionView(getContext());
		knowledgeDescription.setLabel(getString(knowledge.getDescriptionId(getContext())));
		addView(knowledgeDescription);
		
		// Required knowledges
		if(knowledge.requiredKnowledges.length > 0) {
			// Skipped for knowledges without prerequisites, so no empty section is added.
			buildRequiredKnowledgesSection(knowledge);
		}
		
		// Costs
		buildCostView(knowledge);
	}

	/**
	 * Collects all costs into a single UpgradeView: one caption per build resource, an optional
	 * volume caption, then the duration. Its action is removed so the view only displays.
	 */
	public void buildCostView(Knowledge knowledge) {
		costs = new UpgradeView(getContext());
		costs.setUpgradeHeadline(getString(R.string.cost));
		
		GameResources gameResources = Session.current.model.resources;
		for(Integer resourceKey : IdCollections.keys(knowledge.buildResourceDictionary)) {
			// Each build resource amount passes through HabitatUtils before it is turned into
			// text, unlike the volume amount below, which is shown as stored.
			String amount = ""+HabitatUtils.getKnwoledgeResourceAmountWithModifiers(getContext(), knowledge.buildResourceDictionary.get(resourceKey));
			GameResource resource = gameResources.findById(resourceKey);
			costs.addCaptionView(resource.iconId, amount);
		}
		
		// volume costs.
		if(knowledge.volumeResource > 0 && knowledge.volumeAmount > 0) {
			// Reached only when both the volume resource id and its amount are positive; a zero in
			// either hides this caption.
			Integer currentAmount = knowledge.volumeAmount;
			GameResource resource = gameResources.findById(knowledge.volumeResource);
			costs.addCaptionView(resource.iconId, currentAmount.toString());
		}
		
		// buildDuration is multiplied by 1000 for formatMillis, so a duration of 90 becomes 90000
		// milliseconds.
		String duration = StringUtils.formatMillis(knowledge.buildDuration*1000);
		costs.addCaptionView(R.drawable.duration, duration);
		
		costs.removeAction();
		addView(costs);
	}
	
	/**
	 * Adds one clickable row per id in requiredKnowledges, in array order, and gives each view the
	 * prerequisite's id.
	 */
	public void buildRequiredKnowledgesSection(Knowledge currentknowledge) {
		for(Integer key : currentknowledge.requiredKnowledges) {
			Knowledge  reqKnowledge = Session.current.model.knowledges.findById(key);
			RequiredKnowledgeView view = new RequiredKnowledgeView(getContext());
			view.setId(key);
			
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Opens the prerequisite, not the knowledge this page shows, so the user can
					// walk down the prerequisite chain.
					onShowKnowledgeDetails(reqKnowledge.primaryKey);
				}
			});
			buildRequiredKnowledgeItem(view, reqKnowledge);
			addView(view);
		}
	}

	/**
	 * Fills a required knowledge item and marks its label as a warning if the
	 * selected habitat has not researched the knowledge yet.
	 * 
	 * @param view
	 *            The RequiredKnowledgeView that gets enhanced
	 * @param knowledge
	 *            The required Knowledge to show.
	 */
	public void buildRequiredKnowledgeItem(RequiredKnowledgeView view, Knowledge knowledge) {
		String knowledgeName = knowledge.getName(getContext());
		view.setIcon(knowledge.getIconId(getContext()));

		view.setLabel(getString(R.string.required_knowledge), knowledgeName);

		// Also stores the selected habitat id in the field; the warning reflects the habitat
		// selected when the row is built.
		habitatId = Session.current.selectedHabitatId;
		Habitat currentHabitat = Session.current.habitats.get(habitatId);
		// The null test comes first, so a habitat without a knowledge list marks the row without
		// throwing. An empty list, or one missing this key, also marks it.
		if (currentHabitat.knowledges == null
		        || currentHabitat.knowledges.size() == 0
		        || !currentHabitat.knowledges.contains(knowledge.primaryKey)) {
			view.markLabelAsWarning();
		}
	}
	
	/**
	 * Passes the id under "knowledgeId" to KnowledgeDetailsViewController, which the parent
	 * controller opens.
	 */
	public void onShowKnowledgeDetails(Integer knowledgeId) {
		Bundle arguments = new Bundle();
		arguments.putInt("knowledgeId", knowledgeId);
		getParentController().openController(KnowledgeDetailsViewController.class, arguments);
	}
}

/*
 * Lists the knowledges a building can research and drives each one through research, speed-up and
 * instant finish. setup sorts all knowledges by their order field and adds a KnowledgeView only
 * for those whose id is in the building's knowledgeFactoryIds. setItemState then picks each row's
 * state from the selected habitat. The row's action is wired to ExecuteActionListener, which reads
 * the state back at click time to choose the next step, while tapping the row itself opens the
 * details. Steps that cost gold first ask for confirmation in a dialog and fall back to a
 * gold-shortage dialog that can open billing.
 */
package com.dorrefen.bk.controller.listcontrollers;

import java.util.Comparator;
import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.util.IdCollections;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.BillingController;
import com.dorrefen.bk.controller.KnowledgeDetailsViewController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.KnowledgeOrder;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Knowledges;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.KnowledgeView;

public class KnowledgesController extends RedrawController {
	private Building currentBuilding;
	private Integer habitatId;
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		
		setHeader(getString(R.string.available_research));
		
		setup();
	}

	@Override
	public void setup() {
		// Clears earlier rows so that calling setup again rebuilds the list instead of appending
		// duplicates.
		removeAllViews();
		
		// Cached for setItemState and the network calls, which all act on the habitat selected
		// when the list was built.
		this.habitatId = Session.current.selectedHabitatId;
		
		// The building comes from the "currentBuilding" argument; its knowledgeFactoryIds decide
		// which knowledges appear.
		currentBuilding = Session.current.model.buildings.findById(getArguments().getInt("currentBuilding"));
		Knowledges allKnowledges = Session.current.model.knowledges;
		// Sorting before the loop adds rows by ascending order value, e.g. orders 3, 1, 2 are
		// shown as 1, 2, 3.
		allKnowledges.sort(Comparator.comparingInt(knowledge -> knowledge.order));
		
		for(Knowledge knowledge : allKnowledges) {
			if(IdCollections.contains(currentBuilding.knowledgeFactoryIds, knowledge.primaryKey)) {
				KnowledgeView knowledgeView = new KnowledgeView(getContext());
				knowledgeView.setId(knowledge.primaryKey);
				// The view id must be the primary key, because ExecuteActionListener finds this
				// row again with findViewById on that key.
				knowledgeView.setActionListener(new ExecuteActionListener(knowledge));
				buildItem(knowledge, knowledgeView);
				addView(knowledgeView);
			}
		}
	}
	
	public void buildItem(final Knowledge knowledge, KnowledgeView knowledgeView) {
		String knowledgeName = knowledge.getName(getContext());
		knowledgeView.setIcon(knowledge.getIconId(getContext()));
		knowledgeView.setTopText(knowledgeName);
		setItemState(knowledge, knowledgeView);
		knowledgeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onShowKnowledgeDetails(knowledge.primaryKey);
			}
		});
	}

	/**
	 * Checks run in priority order. An already researched knowledge wins. Next, a habitat lacking
	 * the building gets no action at all. Then a running order shows its countdown. Only otherwise
	 * is the row offered for research.
	 */
	public void setItemState(Knowledge knowledge, KnowledgeView knowledgeView) {
		if(Session.current.habitats.get(habitatId).knowledges.contains(knowledge.primaryKey)) {
			knowledgeView.removeBottomText();
			knowledgeView.setState(DrawableStates.STATE_FINISHED);
		} else if (!Session.current.habitats.get(habitatId).buildings.containsKey(currentBuilding.primaryKey)) {
			// Without the building in this habitat, the knowledge is listed but can't be acted on.
			knowledgeView.removeBottomText();
			knowledgeView.removeAction();
		} else if (Session.current.habitats.get(habitatId).habitatKnowledgeOrders.contains(knowledge)) {
			// The order is fetched by the knowledge's primary key, after contains matched on the
			// knowledge object itself.
			KnowledgeOrder order = Session.current.habitats.get(habitatId).habitatKnowledgeOrders.findById(knowledge.primaryKey);
			knowledgeView.setFinishTime(order.complete, knowledge);
			String durationString = StringUtils.formatMillis(DateTimeUtils.getDeltaTimeMillisLeft(order.complete, Session.current));
			knowledgeView.setBottomText(durationString + " - " + DateTimeUtils.getDateCompleteString(getContext(), order.complete));
			knowledgeView.startCounter(getActivity(), order.complete);
			// The remaining time is computed again here, for the state decision below.
			Long timeToFinish = DateTimeUtils.getDeltaTimeMillisLeft(order.complete, Session.current);
			// half of the total duration, in milliseconds
			Integer halfTotalTime = order.durationInSeconds * 500;
			// NORMAL offers a speed-up and SPEEDEDUP offers an instant finish. With
			// durationInSeconds 600 the half is 300000 ms. If 400000 ms are left and the factor is
			// not 0.5, the state is NORMAL. If 200000 ms are left, or the factor is already 0.5,
			// it is SPEEDEDUP.
			if(order.durationFactor != 0.5 && timeToFinish >= halfTotalTime) {
				knowledgeView.setState(DrawableStates.STATE_NORMAL);
			} else {
				knowledgeView.setState(DrawableStates.STATE_SPEEDEDUP);
			}
			// Both running states keep the action enabled so the user can pay gold.
			knowledgeView.enableAction();
		} else {
			knowledgeView.removeBottomText();
			knowledgeView.setState(DrawableStates.STATE_NOT_STARTED_YET);
			// HabitatUtils decides whether this habitat can start the research; if not, the button
			// is shown but disabled.
			if(HabitatUtils.couldResearchKnowledge(Session.current.habitats.get(habitatId), knowledge, getContext())) {
				knowledgeView.enableAction();
			} else {
				knowledgeView.disableAction();
			}
		}
	}
	
	/**
	 * Holds one row's knowledge. The view's current state, not a value captured at creation,
	 * decides what a click does.
	 */
	public class ExecuteActionListener implements View.OnClickListener {
		private final Knowledge knowledge;
		ExecuteActionListener(Knowledge knowledge) {
			this.knowledge = knowledge;
		}

		@Override
		public void onClick(View view) {
			KnowledgeView mView = (KnowledgeView) findViewById(knowledge.primaryKey);
			int state = mView.getState();
			// STATE_FINISHED matches none of these branches, so a click on a researched row does
			// nothing.
			if(state == DrawableStates.STATE_NOT_STARTED_YET.getValue()) {
				onResearchKnowledge(knowledge);
			} else if(state == DrawableStates.STATE_NORMAL.getValue()) {
				onSpeedUpResearch(knowledge);
			} else if(state == DrawableStates.STATE_SPEEDEDUP.getValue()) {
				onFinishResearch(knowledge);
			}
		}

	}
	
	/**
	 * Starts research for the cached habitat through the session, run by AsyncNetworkTask.
	 */
	public void onResearchKnowledge(final Knowledge knowledge) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException {
				Session.current.researchKnowledge(habitatId, knowledge);
			}
		});
	}

	/**
	 * The confirmation text shows the knowledge name, buildSpeedupCost and the player's current
	 * gold.
	 */
	public void onSpeedUpResearch(final Knowledge knowledge) {
		String title = getString(R.string.speedup_research);
		String coins = getString(R.string.gold);
		String knowledgename = knowledge.getName(getContext());
		String message = getString(R.string.research_time_reduction_for_costs_you_have, 
								   knowledgename,
								   knowledge.buildSpeedupCost,
								   coins,
								   Session.current.player.gold,
								   coins);
		new BkAlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Gold is checked again when OK is pressed. With too little gold, the shortage
				// dialog opens instead and no request is sent.
				if(Session.current.player.gold < knowledge.buildSpeedupCost) {
					showGoldDialog(Session.current.player.gold, knowledge.buildSpeedupCost);
				} else {
					speedUpResearch(knowledge);
				}
				// Dismissed on both paths, whether or not a request was started.
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create()
		.show();
	}
	
	/**
	 * Same flow as onSpeedUpResearch, and its check uses the same buildSpeedupCost; only the texts
	 * and the session call differ.
	 */
	public void onFinishResearch(final Knowledge knowledge) {
		String title = getString(R.string.finish_research);
		String coins = getString(R.string.gold);
		String missionname = knowledge.getName(getContext());
		String message = getString(R.string.finishing_the_research_instantly_costs_you_have, 
								   missionname,
								   knowledge.buildSpeedupCost,
								   coins,
								   Session.current.player.gold,
								   coins);
		new BkAlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(Session.current.player.gold < knowledge.buildSpeedupCost) {
					showGoldDialog(Session.current.player.gold, knowledge.buildSpeedupCost);
				} else {
					finishResearch(knowledge);
				}
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create()
		.show();
	}
	
	/**
	 * Sends only the cached habitat id and the knowledge's primary key to the session;
	 * finishResearch does the same.
	 */
	public void speedUpResearch(final Knowledge knowledge) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.speedupKnowledgeResearch(habitatId, knowledge.primaryKey);
			}
		});
	}
	
	public void finishResearch(final Knowledge knowledge) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.finishKnowledgeResearch(habitatId, knowledge.primaryKey);
			}
		});
	}
	
	/**
	 * Shows the needed and available gold; OK opens billing through switchToGoldView.
	 */
	public void showGoldDialog(Integer available, Integer neccessary) {
		String title = getString(R.string.not_enough_gold);
		String message = getString(R.string.you_need_but_have_only_ndo_you_want_to_buy_more,
								   neccessary,
								   available);
		new BkAlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switchToGoldView();
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create()
		.show();
	}
	
	/**
	 * Opens the billing controller with an empty argument bundle.
	 */
	public void switchToGoldView() {
		Bundle arguments = new Bundle();
		getParentController().openController(BillingController.class, arguments);
	}
	
	public void onShowKnowledgeDetails(Integer knowledgeId) {
		Bundle arguments = new Bundle();
		arguments.putInt("knowledgeId", knowledgeId);
		getParentController().openController(KnowledgeDetailsViewController.class, arguments);
	}
}

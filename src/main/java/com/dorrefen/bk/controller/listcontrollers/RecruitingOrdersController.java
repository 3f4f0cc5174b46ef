/*
 * Lists the selected habitat's unit recruiting orders as counter rows and lets the player spend
 * gold to speed up or finish them. setup builds one RecruitingOrderView per order, and
 * setItemState decides whether that row's button means speed up or finish. A click on the button
 * opens the matching confirm dialog, which checks gold and then either runs the network call or
 * offers the gold shop. Tapping a row opens the unit's details. RedrawController.refresh clears
 * all views and calls setup again, so setup must rebuild the whole list from Session each time.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.BillingController;
import com.dorrefen.bk.controller.UnitDetailsViewController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.UnitOrder;
import com.dorrefen.bk.model.UnitOrders;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.view.items.RecruitingOrderView;

public class RecruitingOrdersController extends RedrawController {

	/**
	 * Order list of the selected habitat as last read by setup; it is replaced on each rebuild.
	 */
	private UnitOrders orders;

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		// The first build happens here; later rebuilds come through refresh.
		setup();
	}

	@Override
	public void setup() {
		setHeader(getString(R.string.unit_orders));
		Habitat currentHabitat = Session.current.habitats.get(Session.current.selectedHabitatId);
		// With a null or empty order list, neither the footer nor any rows are added.
		if(currentHabitat.unitOrders != null && currentHabitat.unitOrders.size() > 0) {
			// The footer shows the complete time of the final order in the list.
			UnitOrder lastOrder = currentHabitat.unitOrders.get(currentHabitat.unitOrders.size()-1);
			// determine the complete date
			String durationString = DateTimeUtils.getDateCompleteString(getContext(), lastOrder.complete);
			// set footer
			setFooter(getString(R.string.last_recruitment_done,durationString));
			Integer habitatId = Session.current.selectedHabitatId;
			Habitat habitat = Session.current.habitats.get(habitatId);
			orders = habitat.unitOrders;
			for(UnitOrder order : orders) {
				RecruitingOrderView orderView = new RecruitingOrderView(getContext());
				// Each row's view id is the unit id of its order.
				orderView.setId(order.unitId);
				// Each listener keeps its own order, so every button acts on the order of its own
				// row.
				orderView.setActionListener(new ExecuteActionListener(order));
				// determine the unit
				buildItem(order, orderView);
				addView(orderView);
			}
		}
	}

	public class ExecuteActionListener implements View.OnClickListener {
		private final UnitOrder order;

		ExecuteActionListener(UnitOrder order) {
			this.order = order;
		}

		public void onClick(View view) {
			// The listener sits on a child of the row, so the row that holds the state is the
			// clicked view's parent.
			RecruitingOrderView mView = (RecruitingOrderView)view.getParent();
			int state = mView.getState();
			// The normal state asks to speed up and the sped-up state asks to finish instantly;
			// any other state does nothing.
			if(state == DrawableStates.STATE_NORMAL.getValue()) {
				onSpeedUpRecruiting(order);
			} else if(state==DrawableStates.STATE_SPEEDEDUP.getValue()) {
				onFinishRecruiting(order);
			}
		}
	}

	public void buildItem(final UnitOrder order, RecruitingOrderView orderView) {
		// get the unit with all parameters
		final Unit unit = Session.current.model.units.findById(order.unitId);
		String unitname = getString(unit.nameId);
		// get labels
		orderView.setLabelUnformattedStringId(R.string._in);

		orderView.setOrder(order);
		orderView.setIcon(unit.iconId);
		// display topText and bottomText in opposite color
		orderView.setTopText(unitname);
		orderView.setBottomText( " " );
		// display the counter view
		orderView.startCounter(getActivity(), order.complete);
		setItemState(orderView, order);
		// set the action
		orderView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onShowUnit(unit.primaryKey);
			}
		});
	}

	public void setItemState(RecruitingOrderView orderView, UnitOrder order) {
		// build cost is build duration
		Long timeToFinish = DateTimeUtils.getDeltaTimeMillisLeft(order.complete, Session.current); // in ms
		// Half of the order's total time in ms: seconds per unit times amount times 1000, then
		// halved, which gives the factor 500. For example, 60 s per unit and 10 units give 60 × 10
		// × 500 = 300000 ms, half of ten minutes.
		Integer halfTotalTime = order.durationPerUnitInSeconds * order.orderAmount * 500; // in ms

		// if the whole time is under a certain threshold, we enable the speedup button
		// until there are half of the time remaining
		if((order.durationFactor!=null && order.durationFactor <= 0.5) || timeToFinish < halfTotalTime) {
			orderView.setState(DrawableStates.STATE_SPEEDEDUP);
			orderView.enableAction();
		} else {
			orderView.setState(DrawableStates.STATE_NORMAL);
			orderView.enableAction();
		}
	}

	public void speedUpRecruiting(final UnitOrder order) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			public void doNetwork() throws NetworkException, NetworkError {
				// The request sends only the order id, and AsyncNetworkTask runs it for the
				// activity.
				Session.current.speedupRecruiting(order.id);
			}
		});
	}

	public void finishRecruiting(final UnitOrder order) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.finishRecruiting(order.id);
			}
		});
	}

	public void onSpeedUpRecruiting(final UnitOrder order) {

		final String title = getString(R.string.speedup_recruiting);
		final String coins = getString(R.string.gold);
		final Unit whichUnit = Session.current.model.units.findById(order.unitId);
		// The cost scales with the amount ordered: 10 units at a speedup cost of 3 each cost 30
		// gold. Finishing uses the same formula.
		final Integer totalCost = order.orderAmount * whichUnit.buildSpeedupCost;
		final String unitname = getString(whichUnit.nameId);
		// The message shows the gold held when the dialog is built; the OK handler checks the gold
		// again at click time.
		final String message = getString(R.string.reducing_recruition_time_for_x_costs_you_have, order.orderAmount, unitname, (Integer)totalCost, coins, (Integer)Session.current.player.gold, coins);

		new BkAlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			// Too little gold leads to the gold dialog instead of the request, and this dialog
			// closes either way.
			public void onClick(DialogInterface dialog, int which) {

				// buy now -> check the gold first
				if(Session.current.player.gold < totalCost) {
					// no, not enough gold
					showGoldDialog(Session.current.player.gold, totalCost);
				} else {
					// buy
					speedUpRecruiting(order);
				}


				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();                      
			}
		})
		.create()
		.show();

	}

	public void onFinishRecruiting(final UnitOrder order) {

		final String title = getString(R.string.finish_recruiting);
		final String coins = getString(R.string.gold);
		final Unit whichUnit = Session.current.model.units.findById(order.unitId);
		// This is the same cost as a speedup for this order.
		final Integer totalCost = order.orderAmount * whichUnit.buildSpeedupCost;
		final String unitname = getString(whichUnit.nameId);
		final String message = getString(R.string.finishing_recruiting_x_instantly_costs_you_have, order.orderAmount, unitname, (Integer)totalCost, coins, (Integer)Session.current.player.gold, coins);

		new BkAlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// buy now -> check the gold first
				if(Session.current.player.gold < totalCost) {
					// no, not enough gold
					showGoldDialog(Session.current.player.gold, totalCost);
				} else {
					// buy
					finishRecruiting(order);
				}


				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();                      
			}
		})
		.create()
		.show();

	}

	/**
	 * Offers to open the billing screen when the player's gold falls short of a cost.
	 */
	public void showGoldDialog(Integer available, Integer neccessary) {
		final String title = getString(R.string.not_enough_gold);
		final String message = getString(R.string.you_need_but_have_only_ndo_you_want_to_buy_more, neccessary, available);

		new BkAlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switchToGoldView();
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();                      
			}
		})
		.create()
		.show();
	}

	public void switchToGoldView() {
		Bundle arguments = new Bundle();
		// An empty bundle is enough to open the billing controller.
		getParentController().openController(BillingController.class, arguments);

	}

	public void onShowUnit(Integer unitPk) {
		Bundle arguments = new Bundle();
		arguments.putInt("unitPk", unitPk);
		getParentController().openController(UnitDetailsViewController.class, arguments);
	}
}

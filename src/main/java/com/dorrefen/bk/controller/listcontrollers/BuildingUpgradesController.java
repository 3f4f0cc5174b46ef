/*
 * Shows the selected habitat's queued building upgrades as rows, each with its target level, a
 * countdown and an action button, and lets the player spend gold to speed up or finish one. setup
 * rebuilds every row from Session.current, buildItem fills one row, and setItemState decides
 * whether its button speeds up or finishes the upgrade. A row click opens the building details.
 * The button goes through UpgradeActionListener, which reads the row state back and opens the
 * matching confirmation dialog. A confirmed action checks gold first, then either offers the
 * billing screen or sends the request through AsyncNetworkTask.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.BillingController;
import com.dorrefen.bk.controller.BuildingDetailsViewController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.BuildingUpgrade;
import com.dorrefen.bk.model.BuildingUpgrades;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.BuildingUtils;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.BuildingUpgradeView;

/**
 * Lists which buildings are currently being upgraded, till which level, their end date and duration.
 * Allows the player to speed up or complete the upgrade
 */
public class BuildingUpgradesController extends RedrawController {

	@Override
	public void onViewCreated() {
		super.onViewCreated();
	}

	@Override
	public void onStart() {
		// Rebuilds the rows before the base start runs, so each start shows the queue as it
		// currently stands in the session.
		setup();
		super.onStart();
	}

	@Override
	public void setup() {
		// Old rows are cleared first, so repeated starts do not stack a second copy of every row.
		removeAllViews();
		// With an empty queue the whole list is hidden, rather than showing a header with no rows.
		if (!Session.current.selectedHabitat().upgrades.isEmpty()) {
			getView().setVisibility(View.VISIBLE);

			// After sorting, the footer takes the last element's completion time as the date the
			// final upgrade is done, and the rows are added in this same order.
			Session.current.selectedHabitat().upgrades.sort();
			BuildingUpgrade lastUpgrade = Session.current.selectedHabitat().upgrades
					.get(Session.current.selectedHabitat().upgrades.size() - 1);

			String datetext = DateTimeUtils.getDateCompleteString(this.getContext(), lastUpgrade.complete);

			for (BuildingUpgrade upgrade : Session.current.selectedHabitat().upgrades) {
				BuildingUpgradeView buildingView = new BuildingUpgradeView(this.getContext());
				// The row id is the target building id; UpgradeActionListener later passes it to
				// findViewById to read this row's state back.
				buildingView.setId(upgrade.buildingTargetId);
				buildingView.setActionListener(new UpgradeActionListener(upgrade));

				buildItem(Session.current.selectedHabitat().upgrades, upgrade, buildingView);
				addView(buildingView);
			}
			String completeText = getString(R.string.last_upgrade_done, datetext);
			setHeader(getString(R.string.running_building_upgrades));
			setFooter(completeText);
		} else {
			getView().setVisibility(View.GONE);
		}
	}

	public void buildItem(final BuildingUpgrades upgrades, final BuildingUpgrade upgrade,
			BuildingUpgradeView buildingView) {
		// The lookup uses upgrade.buildingTargetId, so currentLevel is the level of the upgrade's
		// target building, and a row click opens that target building.
		final Building building = Session.current.model.buildings.findById(upgrade.buildingTargetId);
		final String buildingname = building.getName(getContext());
		final Integer currentLevel = building.level;
		buildingView.setLabelUnformattedStringId(R.string.level_done_in);
		buildingView.setUpgrade(upgrade, currentLevel);
		buildingView.setIcon(building.getIconId(getContext()));

		// The initial text shows the time left, formatted from milliseconds; startCounter below is
		// given the same completion time.
		String durationString = StringUtils.formatMillis(DateTimeUtils.getDeltaTimeMillisLeft(upgrade.complete, Session.current));
		String completeText = getString(R.string.level_done_in, currentLevel, durationString);

		buildingView.setTopText(buildingname);
		buildingView.setBottomText(completeText);
		buildingView.startCounter(this.getActivity(), upgrade.complete);

		// The state set here decides whether this row's button offers speeding up or finishing.
		this.setItemState(buildingView, upgrade, upgrades);

		buildingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onShowBuilding(building.primaryKey);
			}
		});
	}

	public void setItemState(BuildingUpgradeView buildingView, final BuildingUpgrade upgrade, BuildingUpgrades upgrades) {
		Long timeToFinish = DateTimeUtils.getDeltaTimeMillisLeft(upgrade.complete, Session.current);
		// half of the total duration, in milliseconds
		Integer halfTotalTime = upgrade.durationInSeconds * 500;
		// For example, a 600 s upgrade gives a half time of 300000 ms. With 400000 ms left and a
		// factor other than 0.5, the row stays normal and offers speeding up. With 200000 ms left,
		// or a factor of 0.5, the row moves to the finish branch.
		if (upgrade.durationFactor != 0.5 && timeToFinish >= halfTotalTime) {
			buildingView.setState(DrawableStates.STATE_NORMAL);
			buildingView.enableAction();
		} else {
			buildingView.setState(DrawableStates.STATE_SPEEDEDUP);
			// In the speeded-up state, finishing is offered only when
			// BuildingUtils.isNextUpgradeOfType accepts this upgrade against the whole queue.
			// Other rows show the state with a disabled button.
			if (BuildingUtils.isNextUpgradeOfType(upgrades, upgrade)) {
				buildingView.enableAction();
			} else {
				buildingView.disableAction();
			}
		}
	}

	public void onShowBuilding(Integer buildingPk) {
		Bundle arguments = new Bundle();
		arguments.putInt("buildingPk", buildingPk);
		arguments.putBoolean("fromOverview", true);
		this.getParentController().openController(BuildingDetailsViewController.class, arguments);
	}

	public void switchToGoldView() {
		Bundle arguments = new Bundle();
		this.getParentController().openController(BillingController.class, arguments);
	}

	/**
	 * OK opens the billing screen through switchToGoldView, and Cancel only closes the dialog. The
	 * message receives the needed amount before the available one.
	 */
	public void showGoldDialog(final Integer available, final Integer neccessary) {
		String title = getString(R.string.not_enough_gold);
		String message = getString(R.string.you_need_but_have_only_ndo_you_want_to_buy_more, neccessary, available);

		new BkAlertDialog.Builder(this.getActivity()).setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								switchToGoldView();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

	/**
	 * Binds one listener to the upgrade its row was built for.
	 */
	public class UpgradeActionListener implements View.OnClickListener {
		private final BuildingUpgrade upgrade;

		UpgradeActionListener(BuildingUpgrade buildingUpgrade) {
			upgrade = buildingUpgrade;
		}

		public void onClick(View mView) {

			// Reads the state that setItemState stored on the row. A normal row leads to the
			// speed-up dialog, a speeded-up row to the finish dialog, and any other state does
			// nothing.
			BuildingUpgradeView view = (BuildingUpgradeView) findViewById(upgrade.buildingTargetId);
			int state = view.getState();
			if (state == DrawableStates.STATE_NORMAL.getValue())
				onSpeedupBuildingUpgrade(upgrade);
			else if (state == DrawableStates.STATE_SPEEDEDUP.getValue()) {
				onFinishBuildingUpgrade(upgrade);
			}
		}
	}

	/**
	 * Sends the request through AsyncNetworkTask without checking gold; the dialog handlers do
	 * that check before calling here.
	 */
	public void speedUpBuildingUpgrade(final BuildingUpgrade upgrade) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.speedupBuildingUpgrade(upgrade.id);
			}
		});
	}

	public void finishBuildingUpgrade(final BuildingUpgrade upgrade) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.finishBuildingUpgrade(upgrade.id);
			}
		});
	}

	/**
	 * Both this dialog and the finish dialog quote the target building's buildSpeedupCost as the
	 * price, next to the player's current gold.
	 */
	public void onSpeedupBuildingUpgrade(final BuildingUpgrade upgrade) {
		String title = getString(R.string.speedup_build);
		String coins = getString(R.string.gold);
		final Building referencedBuilding = Session.current.model.buildings.findById(upgrade.buildingTargetId);
		String buildingname = referencedBuilding.getName(getContext());

		String message = getString(R.string.build_time_reduction_for_level_costs_you_have,
				buildingname, referencedBuilding.level,
				referencedBuilding.buildSpeedupCost, coins,
				Session.current.player.gold, coins);

		new BkAlertDialog.Builder(this.getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Gold equal to the cost is enough; only a strict shortfall goes
								// to the gold dialog instead of the request.
								if (Session.current.player.gold < referencedBuilding.buildSpeedupCost) {
									showGoldDialog(Session.current.player.gold, referencedBuilding.buildSpeedupCost);
								} else {
									speedUpBuildingUpgrade(upgrade);
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

	/**
	 * Same flow as onSpeedupBuildingUpgrade with the finish texts, but confirmation sends
	 * finishBuildingUpgrade.
	 */
	public void onFinishBuildingUpgrade(final BuildingUpgrade upgrade) {
		String title = getString(R.string.finish_build);
		String coins = getString(R.string.gold);
		final Building referencedBuilding = Session.current.model.buildings.findById(upgrade.buildingTargetId);
		String buildingname = referencedBuilding.getName(getContext());

		String message = getString(R.string.finishing_building_level_instantly_costs_you_have,
				buildingname, referencedBuilding.level,
				referencedBuilding.buildSpeedupCost, coins,
				Session.current.player.gold, coins);

		new BkAlertDialog.Builder(this.getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (Session.current.player.gold < referencedBuilding.buildSpeedupCost) {
									showGoldDialog(Session.current.player.gold, referencedBuilding.buildSpeedupCost);
								} else {
									finishBuildingUpgrade(upgrade);
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}
}

/*
 * Lists every building of the selected habitat by its order field, showing each row's level or
 * running upgrade and a button to queue the next level. setup fills sortedBuildings through
 * getBuildingObjects and passes each building to buildItem. buildItem sets the label and the click
 * target, and decides whether the upgrade button is enabled, disabled or removed. The button calls
 * onUpgradeBuilding, which upgrades directly while the queue is below the session boundary and
 * otherwise asks the player to pay gold for an extra slot. onStart clears the rows and reruns
 * setup, so each start reflects the current session.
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
import com.dorrefen.bk.model.HabitatBuildings;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.BuildingUtils;
import com.dorrefen.bk.util.CollectionUtils;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.view.items.BuildingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a list which displays the existing buildings, and allows to upgrade one.
 */
public class BuildingsController extends RedrawController {

	/**
	 * The selected habitat's buildings sorted by order; every setup call recreates this list.
	 */
	private List<Building> sortedBuildings;

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		setHeader(getString(R.string.habitat_buildings));
	}

	@Override
	public void setup() {
		// The list must exist before getBuildingObjects runs, because that method clears it and
		// refills it.
		sortedBuildings = new ArrayList<Building>();
		getBuildingObjects(Session.current.selectedHabitat().buildings);
		for (Building building : sortedBuildings) {
			BuildingView buildingView = new BuildingView(getContext());
			buildingView.setId(building.order);

			buildItem(building, buildingView);
			addView(buildingView);
		}
	}

	@Override
	public void onStart() {
		removeAllViews();
		setup();
		super.onStart();
	}

	public void buildItem(Building building, final BuildingView buildingView) {
		String buildingname = building.getName(getContext());
		final Integer currentLevel = building.level;
		// findLastUpgrade gives null when nothing is queued for this building. In that case the
		// row shows the current level and links to this building. Otherwise the row shows the
		// queued target level with its completion date and links to the target building.
		BuildingUpgrade upgradeOfBuilding = BuildingUtils.findLastUpgrade(Session.current.selectedHabitat(), building);

		String bottomString;
		Integer tag;
		if (upgradeOfBuilding == null) {
			bottomString = getString(R.string.level, currentLevel);
			tag = building.primaryKey;
		} else {
			String datetext = DateTimeUtils.getDateCompleteString(getContext(), upgradeOfBuilding.complete);
			Integer upgradeLevel = Session.current.model.buildings
					.findById(upgradeOfBuilding.buildingTargetId).level;
			tag = Session.current.model.buildings.findById(upgradeOfBuilding.buildingTargetId).primaryKey;
			bottomString = getString(R.string.upgrading_to_level_done, upgradeLevel, datetext);
		}

		buildingView.setLabel(buildingname, bottomString);
		buildingView.setIcon(building.getIconId(getContext()));
		buildingView.setTag(tag);

		// Upgrade controls appear only if neither the building nor its queued upgrades have
		// reached the last level; otherwise removeAction drops the button entirely.
		if (!BuildingUtils.isLastUpgradeLevel(building)
				&& !BuildingUtils.isUpgradingLastLevel(Session.current.selectedHabitat().upgrades, building, Session.current.model)) {
			Boolean couldUpgrade = true;
			// We want to check if the building we are upgrading to ( the next level of this ) could be built.
			BuildingUpgrade currentUpgrade = BuildingUtils.findLastUpgrade(Session.current.selectedHabitat(), building);
			Building currentUpgradedBuilding = building;
			Integer upgradeOfId = building.primaryKey;
			// When an upgrade is already queued, requirements are checked for the level after the
			// queued one, since a new upgrade would build that level.
			if (currentUpgrade != null) {
				upgradeOfId = currentUpgrade.buildingTargetId;
				currentUpgradedBuilding = Session.current.model.buildings.findById(upgradeOfId);
			}

			// Every successor in upgradeToIds must pass couldUpgradeBuilding. A single failure
			// disables the button, and an empty list leaves it enabled.
			for (Integer nextPk : currentUpgradedBuilding.upgradeToIds) {
				if (!HabitatUtils.couldUpgradeBuilding(this.getContext(), Session.current.selectedHabitat(), Session.current.model.buildings.findById(nextPk), Session.current.model)) {
					couldUpgrade = false;
				}
			}
			if (couldUpgrade) {
				buildingView.enableAction();
				// The listener gets upgradeOfId + 1, the key after the furthest level. For
				// example, a queued target of 42 gives 43.
				buildingView.setActionListener(new UpgradeActionListener(upgradeOfId + 1));
			} else {
				buildingView.disableAction();
			}
		} else {
			buildingView.removeAction();
		}

		buildingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the key stored as the tag above, so a building with a queued upgrade opens
				// the details of the target level.
				Integer buildingId = (Integer) view.getTag();
				onShowBuilding(buildingId);
			}
		});
	}

	/**
	 * Turns the habitat's building keys into model Building objects and sorts them by the order
	 * field; sortedBuildings must already be non-null.
	 */
	public void getBuildingObjects(HabitatBuildings buildings) {
		this.sortedBuildings.clear();
		for (Integer key : buildings.keySet()) {
			Building building = Session.current.model.buildings.findById(key);
			this.sortedBuildings.add(building);
		}
		CollectionUtils.sort(this.sortedBuildings, "order");
	}

	public class UpgradeActionListener implements View.OnClickListener {
		private final Integer buildingId;

		UpgradeActionListener(Integer buildingId) {
			this.buildingId = buildingId;
		}

		public void onClick(View v) {
			onUpgradeBuilding(this.buildingId);
		}
	}

	/**
	 * The build sound plays before the request starts. paymentGranted is true only when the player
	 * confirmed the paid extra slot.
	 */
	public void upgradeBuilding(final Building building, final Boolean paymentGranted) {
		getContext().getSoundManager().playSound(getContext(), R.raw.build);

		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			public void doNetwork() throws NetworkException, NetworkError {

				Session.current.upgradeBuilding(Session.current.selectedHabitat().id, paymentGranted, building);
			}
		});
	}

	public void onUpgradeBuilding(final Integer primaryKey) {
		// A queue at or above habitatBuildingUpgradeListBoundary counts as full. For example, with
		// a boundary of 2 and two upgrades queued, the player is asked to pay the next-level
		// building's buildSpeedupCost for another slot instead of upgrading directly.
		if (Session.current.selectedHabitat().upgrades.size() >= Session.current.defaultvalues.habitatBuildingUpgradeListBoundary) {
			String coins = getString(R.string.gold);
			final Building referencedBuilding = Session.current.model.buildings.findById(primaryKey);

			String message = getString(R.string.your_building_upgrade_queue_is_full_an_additional_slot_costs_nyou_have,
					referencedBuilding.buildSpeedupCost,
					coins,
					Session.current.player.gold,
					coins);

			new BkAlertDialog.Builder(this.getActivity()).setTitle(R.string.additional_upgrade_slot)
					.setMessage(message)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Gold equal to the cost is enough; only a strict shortfall
									// goes to the purchase dialog.
									if (Session.current.player.gold < referencedBuilding.buildSpeedupCost) {
										// show the player a dialog with purchase opportunity
										showGoldDialog(Session.current.player.gold, referencedBuilding.buildSpeedupCost);
									} else {
										upgradeBuilding(referencedBuilding, true);
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();

		} else {
			Building referencedBuilding = Session.current.model.buildings.findById(primaryKey);
			upgradeBuilding(referencedBuilding, false);
		}
	}

	public void switchToGoldView() {
		Bundle arguments = new Bundle();
		this.getParentController().openController(BillingController.class, arguments);
	}

	/**
	 * OK opens billing through switchToGoldView, and Cancel only closes the dialog. The message
	 * format receives the needed amount before the available one.
	 */
	public void showGoldDialog(Integer available, Integer neccessary) {

		new BkAlertDialog.Builder(this.getActivity()).setTitle(R.string.not_enough_gold)
				.setMessage(R.string.you_need_but_have_only_ndo_you_want_to_buy_more,
						neccessary, available)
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
				}).create().show();
	}

	/**
	 * Opens the details of the clicked building.
	 * 
	 * @param buildingPk Primary key of the clicked {@link Building}.
	 */
	public void onShowBuilding(Integer buildingPk) {
		Bundle arguments = new Bundle();
		arguments.putInt("buildingPk", buildingPk);
		arguments.putBoolean("fromOverview", true);
		this.getParentController().openController(BuildingDetailsViewController.class, arguments);
	}
}

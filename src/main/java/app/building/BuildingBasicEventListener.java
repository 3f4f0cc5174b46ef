/*
 * Turns taps on building detail rows into screen changes, gold dialogs and server requests.
 * handleEvent dispatches on item type. Knowledge rows open the knowledge screen. Queued-upgrade
 * and next-upgrade rows open building details on a plain tap, and on the right image button go to
 * handleAction or startUpgrade. The confirm helpers compute a gold cost once and pass the same
 * value to both the dialog text and the NetworkRequest, so the price shown is the price sent.
 * Every path that changes game state ends in a NetworkRequest handed to the Controller.
 */
package app.building;

import android.content.DialogInterface;
import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.BuildingList;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.BuildingQueueEntry;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.castle.building.BuildingDetailsController;
import com.dorrefen.bk.ui.castle.knowledge.KnowledgeDetailController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.engine.net.NetworkException;

import app.building.BuildingBasicInformationSection.QueuedBuildingItem;
import app.listeners.BaseListener;
import app.modifier.Building;

import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import network.NetworkRequest;

public class BuildingBasicEventListener extends BaseListener {

	public BuildingBasicEventListener(final ListViewController controller) {
		super(controller);
	}

	/**
	 * Passes straight through to queueBuilding; the extra-slot dialog in startUpgrade calls it
	 * with additionalSlot true and the slot price as cost.
	 */
	static void startBuilding(final Building building, final boolean additionalSlot, final Controller controller, final int cost) {
		queueBuilding(building, additionalSlot, controller, cost);
	}

	/**
	 * Offers to complete a queued upgrade at once for gold; if the entry's type id is not in the
	 * building list, no dialog is shown and no request is sent.
	 */
	private static void confirmInstantFinish(final BuildingQueueEntry resolvedUpgrade, final Controller controller) {
		final BkContext context = controller.getContext();
		final BkSession session = context.session;
		final BuildingList buildingList = session.gameModel.buildingList;
		final Building building = (Building) buildingList.findById(resolvedUpgrade.getTypeId());
		if (building != null) {
			final String title = context.getString(R.string.finish_build);
			final String gold = context.getString(R.string.gold);
			// Computed once so the confirmation message and the finishBuildingUpgrade call use the
			// same number.
			final int finishCost = resolvedUpgrade.getSpeedupCost(buildingList);
			final String msg = context.getString(R.string.finishing_building_xs_level_xd_instantly_costs_xd_xs_you_have_xd_xs,
					building.getDisplayName(context), building.level, finishCost, gold, session.player.getGold(), gold);
			controller.confirmGoldSpending(finishCost, title, msg, new NetworkRequest() {
				@Override
				public void execute() throws NetworkException {
					session.finishBuildingUpgrade(resolvedUpgrade.getId(), finishCost);
				}
			});
		}
	}

	/**
	 * Chooses by the cell's drawable state: a normal button offers a speedup, a sped-up one offers
	 * instant finish, and any other state does nothing.
	 */
	public static void handleAction(final Controller controller, final PrimaryCell buildingCell, final BuildingQueueEntry resolvedUpgrade) {
		final int actionState = buildingCell.getActionState();
		if (actionState == DrawableStates.STATE_NORMAL.getValue()) {
			confirmSpeedup(resolvedUpgrade, controller);
		} else if (actionState == DrawableStates.STATE_SPEEDEDUP.getValue()) {
			confirmInstantFinish(resolvedUpgrade, controller);
		}
	}

	/**
	 * Same flow as confirmInstantFinish, but prices the entry with computeSpeedupCost and sends
	 * speedupBuildingUpgrade.
	 */
	private static void confirmSpeedup(final BuildingQueueEntry resolvedUpgrade, final Controller controller) {
		final BkContext context = controller.getContext();
		final BkSession session = context.session;
		final BuildingList buildingList = session.gameModel.buildingList;
		final Building building = (Building) buildingList.findById(resolvedUpgrade.getTypeId());
		if (building != null) {
			final String title = context.getString(R.string.speedup_build);
			final String gold = context.getString(R.string.gold);
			final int speedupCost = resolvedUpgrade.computeSpeedupCost(buildingList);
			final String msg = context.getString(R.string.build_time_reduction_for_xs_level_xd_costs_xd_xs_you_have_xd_xs,
					building.getDisplayName(context), building.level, speedupCost, gold, session.player.getGold(),
					gold);
			controller.confirmGoldSpending(speedupCost, title, msg, new NetworkRequest() {
				@Override
				public void execute() throws NetworkException {
					session.speedupBuildingUpgrade(resolvedUpgrade.getId(), speedupCost);
				}
			});
		}
	}

	/**
	 * When the habitat already has as many orders as its type's slot count, the player is first
	 * asked to buy an extra slot. For example, with 2 slots and 2 orders the dialog appears, while
	 * with 1 order the upgrade is queued at cost 0. An unknown typeId does nothing.
	 */
	public static void startUpgrade(final Controller controller, final int typeId) {
		final BkContext context = controller.getContext();
		final BkSession session = context.session;
		final Habitat habitat = session.getHabitat();
		final BuildingList buildingList = session.gameModel.buildingList;
		final Building building = (Building) buildingList.findById(typeId);
		if (building != null) {
			final boolean shouldAskForAdditionalSlot = habitat.getBuildingOrders().size() >= ((Integer) session.settings.upgradeSlotsByType
					.get(habitat.getType())).intValue();
			if (shouldAskForAdditionalSlot) {
				final String gold = context.getString(R.string.gold);
				// The extra slot is priced at the building's buildSpeedupCost; this value is gold,
				// shown in the message and sent as the cost.
				final int slots = building.buildSpeedupCost;
				final String title = context.getString(R.string.additional_upgrade_slot);
				final String msg = context
						.getString(R.string.your_building_upgrade_queue_is_full_an_additional_slot_costs_xd_xs_you_have_xd_xs,
								slots, gold, session.player.getGold(), gold);
				controller.showGoldDialog(slots, title, msg,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								startBuilding(building, true, controller, slots);
								dialog.dismiss();
							}
						});
			} else {
				queueBuilding(building, false, controller, 0);
			}
		}
	}

	/**
	 * Records a build tracking event, then hands the upgrade to the controller. The session and
	 * habitat id are read inside execute, so they are the ones current when the request runs.
	 */
	private static void queueBuilding(final Building building, final boolean additionalSlot, final Controller controller, final int cost) {
		final BkContext context = controller.getContext();
		context.getTracker().trackEvent(context, "build");
		controller.runRequest(new NetworkRequest() {
			@Override
			public void execute() throws NetworkException {
				BkSession session = context.session;
				session.upgradeBuilding(session.getHabitat().getId(), additionalSlot, building, cost);
			}
		});
	}

	@Override
	public boolean handleEvent(final SectionEvent event) {
		// Types match those set by BuildingDetailItemProvider, where 2, 8 and 9 are the only rows
		// not marked unselectable. Any other type logs a warning and returns false.
		switch (event.getItem().getType()) {
			// required knowledge
			case 2: {
				// The provider stores a Pair of knowledge and habitat; only the knowledge is
				// needed to open its detail screen.
				final Knowledge knowledge = ((Pair<Knowledge, ?>) event.getItem().getObject()).first;
				KnowledgeDetailController.open(controller, knowledge.primaryKey);
				return true;
			}
			// queued upgrade
			case 8: {
				final PrimaryCell buildingCell = (PrimaryCell) event.getView();
				final QueuedBuildingItem entry = (BuildingBasicInformationSection.QueuedBuildingItem) event.getItem().getObject();
				// The right image button acts on the queue entry (speedup or finish); anywhere
				// else on the cell opens the building's details.
				if (buildingCell.isRightImageButtonEvent(event)) {
					handleAction(controller, buildingCell, entry.entry);
				} else {
					BuildingDetailsController.open(controller, entry.entry.getTypeId(), false);
				}
				return true;
			}
			// next upgrade
			case 9: {
				final PrimaryCell buildingCell = (PrimaryCell) event.getView();
				final BuildingBasicInformationSection.BuildingItem buildingItem = (BuildingBasicInformationSection.BuildingItem) event.getItem().getObject();
				if (buildingCell.isRightImageButtonEvent(event)) {
					// The right button starts the upgrade, which may first ask for an extra slot.
					startUpgrade(controller, buildingItem.buildingId);
				} else {
					BuildingDetailsController.open(controller, buildingItem.buildingId, false);
				}
				return true;
			}
			default:
				final String msg = "Unexpected SubType" + event.getItem().getSubType();
				final IllegalStateException error = new IllegalStateException(msg);
				AppLogger.logWarning("BuildingBasicEventListener", msg, error);
				return false;
		}
	}

}

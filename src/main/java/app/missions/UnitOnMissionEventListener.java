/*
 * Turns taps in the missions list into gold-confirmation dialogs or direct network requests.
 * handleEvent dispatches on the item type that UnitOnMissionSection binds: 1 is speed up all, 3 is
 * cancel all, and 2 is a single mission row. For a row, the right button's action state, stored on
 * the cell by UnitOnMissionSection.updateActionState, picks start, speed up or cancel, while a
 * plain select opens the mission details. Each confirmation passes the cost and a formatted
 * message to showGoldConfirmation, along with a NetworkRequest whose execute makes the matching
 * session call. The single-mission helpers are static and take the controller as a parameter.
 */
package app.missions;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.habitat.MissionOrderList;
import com.dorrefen.bk.ui.castle.mission.MissionDetailController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.engine.net.NetworkException;

import app.listeners.BaseListener;
import network.NetworkRequest;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;

/**
 * The event-listener for speedup, cancel all missions Function
 */
public class UnitOnMissionEventListener extends BaseListener {

	public UnitOnMissionEventListener(ListViewController controller) {
		super(controller);
	}

	/** Do an confirmation dialog to cancel all missions */
	private void confirmCancelAllMissions(final int habitatId,
			final MissionOrderList orderList) {
		final int playerGold = context.session.player.getGold();
		// The cost is summed from the payload's order list against the game model's mission list.
		// The same value is shown in the dialog and sent to cancelMissionOnHabitat, so the request
		// carries the amount the user saw.
		final int missionCost = orderList
				.sumActiveMissionCost(context.session.gameModel.missionList);
		final String goldName = context.getString(R.string.gold);
		controller
				.showGoldConfirmation(
						missionCost,
						context.getString(R.string.cancel_mission),
						context.getString(
								R.string.do_you_like_to_cancel_all_missions_for_x1_d_x2_s_you_have_x3_d_x4_s_caution_canceled_missions_do_not_produce_resources,
								missionCost, goldName, playerGold, goldName),
						new NetworkRequest() {
							@Override
							public void execute() throws NetworkException {
								// The habitat id comes from the event payload, not from the
								// session's current habitat as in the single-mission cancel.
								context.session.cancelMissionOnHabitat(habitatId,
										missionCost);
							}
						});
	}

	/** Do an confirmation dialog to cancel single missions */
	public static void confirmCancelMission(final Controller controller,
			final Mission missionToCancel) {
		final BkContext context = controller.getBkContext();

		final int playerGold = context.session.player.getGold();
		// Cancelling a single mission is priced from buildSpeedupCost, the same field that
		// confirmSpeedupMission uses.
		final int missionCost = missionToCancel.buildSpeedupCost;
		final String goldName = context.getString(R.string.gold);

		controller
				.showGoldConfirmation(
						missionCost,
						context.getString(R.string.cancel_mission),
						context.getString(
								R.string.do_you_like_to_cancel_the_mission_for_x1_d_x2_s_you_have_x3_d_x4_s_caution_canceled_missions_do_not_produce_resources,
								missionCost, goldName, playerGold, goldName),
						new NetworkRequest() {
							@Override
							public void execute() throws NetworkException {
								// The habitat id is read inside execute, so it is the session's
								// habitat at the time of confirmation, not when the dialog opened.
								context.session.cancelMission(context.session
										.getHabitat().getId(),
										missionToCancel.primaryKey, missionToCancel.buildSpeedupCost);
							}
						});
	}

	/** Starts the selected mission. */
	public static void startMission(final Controller controller,
			final Mission mission) {
		final BkSession session = controller.getBkContext().session;

		// Starting a mission shows no confirmation dialog; the request goes straight to the host.
		controller.getHost().runRequest(new NetworkRequest() {
			@Override
			public void execute() throws NetworkException {
				session.executeMission(
						session.getHabitat().getId(), mission);
			}
		});
	}

	/** Do an activity switch for showing the mission-details */
	private void showMissionDetail(int missionBaseId) {
		MissionDetailController.show(controller, missionBaseId);
	}

	/** Do an confirmation dialog to speedup all missions */
	private void confirmSpeedupAllMissions() {
		// The orders come from the session's current habitat rather than from the event payload.
		final MissionOrderList missionOrderColletion = context.session.getHabitat().getMissionOrders();
		final int needGold = missionOrderColletion
				.sumAllMissionCost(context.session.gameModel.missionList);

		final int playerGold = context.session.player.getGold();
		final String goldName = context.getString(R.string.gold);

		// The count covers every order in the list and fills the first placeholder. It matches the
		// number that bindView shows on the speed-up-all row.
		final int missionCount = missionOrderColletion.size();
		controller
				.showGoldConfirmation(
						needGold,
						context.getString(R.string.speedup_mission),
						context.getString(
								R.string.mission_time_reduction_for_x1_d_missions_costs_x2_d_x3_s_you_have_x4_d_x5_s,
								missionCount, needGold, goldName, playerGold,
								goldName), new NetworkRequest() {
							@Override
							public void execute() throws NetworkException {
								// Only the habitat id is sent here; the gold total shown in the
								// dialog is not passed with the request.
								context.session.speedupHabitatMission(
										context.session.getHabitat().getId());
							}
						});
	}

	/** Do an confirmation dialog to speedup single missions */
	public static void confirmSpeedupMission(final Controller controller,
			final Mission mission) {
		final BkContext context = controller.getBkContext();

		final int playerGold = context.session.player.getGold();
		final String goldName = context.getString(R.string.gold);
		// The same needGold value appears in the dialog and is sent to speedupMission.
		final int needGold = mission.buildSpeedupCost;

		controller
				.showGoldConfirmation(
						needGold,
						context.getString(R.string.speedup_mission),
						context.getString(
								R.string.mission_time_reduction_for_xs_costs_xd_xs_you_have_xd_xs,
								mission.getName(context), needGold, goldName,
								playerGold, goldName), new NetworkRequest() {
							@Override
							public void execute() throws NetworkException {
								context.session.speedupMission(context.session
										.getHabitat().getId(),
										mission.primaryKey, needGold);
							}
						});
	}

	@Override
	public boolean handleEvent(SectionEvent event) {
		// These type numbers must match the ones bindView in UnitOnMissionSection handles, or taps
		// reach the default branch.
		switch (event.getItem().getType()) {
			case 1: {
				confirmSpeedupAllMissions();
				return true;
			}

			case 3: {
				// For type 3, the payload is a Pair of habitat id (first) and order list (second),
				// as built for the cancel-all row.
				Pair<Integer, MissionOrderList> pair = (Pair<Integer, MissionOrderList>) event.getItem().getPayload();
				confirmCancelAllMissions(pair.first, pair.second);
				return true;
			}

			case 2: {
				PrimaryCell cell = (PrimaryCell) event.getView();
				UnitOnMissionSection.MissionAndOrder missionAndOrder = (UnitOnMissionSection.MissionAndOrder) event.getItem().getPayload();
				// The right-button check comes before the select check. The cell's action state,
				// not the order, decides which action runs.
				if (cell.isRightImageButtonEvent(event)) {
					int actionState = cell.getActionState();
					// Not started leads to start, normal to speed up, and speeded up to cancel.
					// Any other state does nothing, but the event is still reported as handled.
					if (actionState == DrawableStates.STATE_NOT_STARTED_YET.getValue()) {
						startMission(controller, missionAndOrder.mission);
					} else if (actionState == DrawableStates.STATE_NORMAL.getValue()) {
						confirmSpeedupMission(controller, missionAndOrder.mission);
					} else if (actionState == DrawableStates.STATE_SPEEDEDUP.getValue()) {
						confirmCancelMission(controller, missionAndOrder.mission);
					}
				} else if (cell.isSelectEvent(event)) {
					// The mission's primaryKey is passed as the base id for the detail screen.
					showMissionDetail(missionAndOrder.mission.primaryKey);
				}
				return true;
			}
			default: {
				// An unknown type is logged at severe level and falls through to return false.
				final String msg = "Unexpected SubType" + event.getItem().getType();
				AppLogger.logSevere("UnitOnMissionEventListener", msg, new IllegalStateException(msg));
			}
		}
		return false;
	}
}

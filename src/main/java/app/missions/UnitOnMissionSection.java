/*
 * Binds the rows of the missions list. There is a speed-up-all button row with an order count, a
 * cancel-all row with an active count, and one row per mission showing its icon, name, status text
 * and right action button. updateActionState derives the button state from whether the mission has
 * an order and whether that order is stalled. UnitOnMissionEventListener later reads that stored
 * state from the cell to choose start, speed up or cancel.
 */
package app.missions;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.MissionOrder;
import com.dorrefen.bk.model.habitat.MissionOrderList;
import com.dorrefen.bk.model.habitat.TimedHabitatOrder;
import com.dorrefen.bk.util.DrawableStates;

import binding.BaseSection;
import app.listeners.SectionCommandHandler;
import app.section.cell.ButtonCell;
import app.section.cell.PrimaryCell;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import app.util.AppLogger;
import app.util.TimeUtils;

import java.util.concurrent.TimeUnit;

public class UnitOnMissionSection extends BaseSection {
	/**
	 * Couples a mission definition with its running order. A null order means the mission has not
	 * been started.
	 */
	public static class MissionAndOrder {
		public final Mission mission;
		public final MissionOrder order;

		public MissionAndOrder(Mission mission, MissionOrder order) {
			this.mission = mission;
			this.order = order;
		}
	}

	/**
	 * Updates the PrimaryCell right action button display and enabled-state according to the
	 * current MissionOrder and state in missionAndOrder.
	 */
	public static void updateActionState(BkSession session, PrimaryCell cell, MissionAndOrder missionAndOrder, Habitat habitat) {
		MissionOrder missionOrder = missionAndOrder.order;
		if (missionOrder != null) {
			// A stalled order maps to the speeded-up state, which offers cancel; any other
			// existing order maps to normal, which offers speed up.
			cell.setActionState((missionOrder.isStalled() ? DrawableStates.STATE_SPEEDEDUP : DrawableStates.STATE_NORMAL).getValue());
		} else {
			cell.setActionState(DrawableStates.STATE_NOT_STARTED_YET.getValue());
		}

		int actionState = cell.getActionState();

		// Only missions with an order get the right image button set.
		if (actionState != DrawableStates.STATE_NOT_STARTED_YET.getValue()) {
			cell.setRightImageButton(R.drawable.mission, 0);
		}

		if (actionState == DrawableStates.STATE_NOT_STARTED_YET.getValue()) {
			cell.setRightActionIcon(R.drawable.mission);
			final Mission mission = missionAndOrder.mission;

			// Starting is enabled only when canStart allows it for this session and habitat. Speed
			// up and cancel are always enabled.
			cell.setRightActionEnabled(mission.canStart(session, habitat));
		} else if (actionState == DrawableStates.STATE_NORMAL.getValue()) {
			cell.setRightActionIcon(R.drawable.mission_speedup);
			cell.setRightActionEnabled(true);
		} else if (actionState == DrawableStates.STATE_SPEEDEDUP.getValue()) {
			cell.setRightActionIcon(R.drawable.cancel_mission);
			cell.setRightActionEnabled(true);
		}
	}

	public UnitOnMissionSection(Itemized itemList, BkActivity context, EventListener listener, SectionCommandHandler sectionCallHandler) {
		super(itemList, context, listener, sectionCallHandler);
	}

	@Override
	public void bindView(final View view, final SectionItem model) {
		switch (model.getType()) {
			case 1: {
				final ButtonCell cell = (ButtonCell) view;
				cell.setPrimaryText(context.getString(R.string.speedup_all_running_missions));
				cell.setLeftIcon(R.drawable.mission_multi_speedup);
				// The type 1 payload is the whole order list, so the count shown is its size, the
				// same figure the speed-up-all dialog uses.
				MissionOrderList missionOrderCollection = (MissionOrderList) model.getPayload();
				final int count = missionOrderCollection.size();
				cell.setRightText(String.valueOf(count));

				break;
			}
			case 3: {
				final ButtonCell cell = (ButtonCell) view;
				cell.setPrimaryText(R.string.cancel_all_missions);
				cell.setLeftIcon(R.drawable.cancel_multi_mission);
				Pair<Integer, MissionOrderList> missionInfos = (Pair<Integer, MissionOrderList>) model.getPayload();
				// The cancel-all row counts only active orders, so it can show a smaller number
				// than the speed-up-all row.
				final int count = missionInfos.second.countActive();
				cell.setRightText(String.valueOf(count));

				break;
			}
			case 2: {
				final PrimaryCell cell = (PrimaryCell) view;
				MissionAndOrder missionAndOrder = (MissionAndOrder) model.getPayload();
				Mission mission = missionAndOrder.mission;
				cell.setLeftIcon(mission.getIconId(context));
				cell.setPrimaryText(mission.getName(context));

				if (missionAndOrder.order != null) {
					// A stale item shows the finished text instead of the completion date.
					if (!model.isStale(0)) {
						cell.setSecondaryText(missionAndOrder.order.getCompleteDate().toDisplayString(context));

					} else {
						cell.setSecondaryText(R.string.finished);

					}
					cell.setSecondaryTextColorRes(R.color.text_grey);
				} else {
					final Mission.RequiredCondition condition = mission.getMissingCondition(context.session, context.session.getHabitat());
					if (condition == null) {
						// buildDuration is in seconds and is converted to milliseconds for
						// formatting; for example, 90 becomes 90000 ms.
						cell.setSecondaryText(TimeUtils.formatDuration(TimeUnit.SECONDS.toMillis(mission.buildDuration)));
						cell.setSecondaryTextColorRes(R.color.text_grey);
					} else {
						switch (condition) {
							case MISSING_RESOURCES: {
								cell.setSecondaryText(R.string.needed_resources);
								cell.setSecondaryTextColorRes(R.color.red);
								break;
							}
							case MISSING_TROOPS: {
								cell.setSecondaryText(R.string.needed_units);
								cell.setSecondaryTextColorRes(R.color.red);
								break;
							}
							// Other conditions leave the secondary text and its color unchanged.
							default:
						}
					}
				}
				// The action state is set after the texts, using the session's current habitat for
				// the canStart check.
				updateActionState(context.session, cell, missionAndOrder, context.session.getHabitat());
				break;
			}
			default: {
				final String msg = "Unexpected SubType" + model.getType();
				// An unknown type is logged as a warning, and the view is left unbound.
				AppLogger.logWarning("UnitOnMissionSection", msg, new IllegalStateException(msg));
			}
		}
	}
}

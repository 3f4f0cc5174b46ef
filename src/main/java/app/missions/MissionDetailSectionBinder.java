/*
 * Fills the cells of a mission detail section from each row's type and payload. Rows 0 to 2 show
 * the mission, its description and its duration with an optional start button. Rows 3 to 6 list
 * needed and produced resources and units for the column keys given with the mission. Row 7 is
 * plain text, and row 8 a running mission with its time and action button. Needed amounts are
 * coloured by what the session's current habitat holds.
 */
package app.missions;

import android.graphics.Color;
import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.habitat.BuildingType;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnits;

import binding.BaseSection;
import app.listeners.SectionCommandHandler;
import app.modifier.Trade;
import app.section.cell.CaptionCell;
import app.section.cell.DescriptionCell;
import app.section.cell.PrimaryCell;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import app.util.AppLogger;
import app.util.TimeUtils;

/**
 * Shows the detailed Information about the Mission
 */
public class MissionDetailSectionBinder extends BaseSection {

	/**
	 * Passes list, activity, listener and command handler straight to the base section.
	 */
	public MissionDetailSectionBinder(Itemized itemList, BkActivity context, EventListener listener, SectionCommandHandler sectionCallHandler) {
		super(itemList, context, listener, sectionCallHandler);

	}

	@Override
	public void bindView(final View view, final SectionItem model) {
		// The item type picks the cell layout, so each case casts the view to the cell class its
		// item was built with; a mismatched type and view fails with a ClassCastException.
		switch (model.getType()) {
			/* First Build Cell: Icon and Name of the Mission */
			case 0: {
				PrimaryCell cell = (PrimaryCell) view;
				// The payload is the Mission itself; icon and name are set without a null check.
				final Mission mission = (Mission) model.getPayload();

				cell.setLeftIcon(mission.getIconId(context));
				cell.setPrimaryText(mission.getName(context));
			}
			break;
			/* Second Build Cell: Description of the Mission */
			case 1: {
				DescriptionCell cell = (DescriptionCell) view;
				// String.valueOf turns a null payload into the text null instead of failing.
				cell.setDescriptionText(String.valueOf(model.getPayload()));
			}
			break;

			/* Third Build Cell: Duration */
			case 2: {
				PrimaryCell cell = (PrimaryCell) view;
				cell.setLeftIcon(R.drawable.duration);
				cell.setPrimaryText(R.string.duration);

				// Here the payload is the Mission alone, not a pair with column keys.
				final Mission mission = (Mission) model.getPayload();
				// buildDuration is in seconds; formatDuration takes milliseconds, so 90 becomes
				// 90000.
				final String formatedDuration = TimeUtils.formatDuration(mission.buildDuration * 1000);
				// The session's current habitat, read on every bind.
				final Habitat habitat = context.session.getHabitat();
				// Passing null as the second argument is kept from the shown call; availability
				// decides whether a start button appears at all, canStart only whether it is
				// enabled.
				final boolean mightBeAbleToBuildMission = habitat.getAvailableMissions(context.session, null).contains(mission);

				// offer the mission button only if the mission is available here and not already running
				if (!mission.isRunningIn(habitat) && mightBeAbleToBuildMission) {
					cell.setRightTextAndButton(formatedDuration, R.drawable.mission, 2);

					final boolean enabled = mission.canStart(context.session, habitat);
					// The button is shown in this branch, but it stays disabled while the mission
					// cannot start.
					cell.setRightActionEnabled(enabled);
				} else {
					cell.setRightText(formatedDuration);
				}
			}
			break;

			/* Fourth Build Cell: Resources needed for the Mission */
			case 3: {
				final CaptionCell cell = (CaptionCell) view;
				// The pair carries the column keys to show, in display order, after the entry
				// whose dictionary is read.
				final Pair<Mission, int[]> pair = (Pair<Mission, int[]>) model.getPayload();
				// The pair's first element is read as a BuildingType here, so only its
				// buildResourceDictionary is used.
				final BuildingType mission = pair.first;
				final int[] currentColumnKeys = pair.second;

				cell.setPrimaryText(R.string.resources_needed);
				// Keys with no matching Trade are skipped, so the caption can show fewer entries
				// than there are columns.
				for (int key : currentColumnKeys) {
					final Trade trade = (Trade) context.session.gameModel.gameResourceList.findByKey(key);
					if (trade != null) {
						// The get result is unboxed to int, so a key listed in the columns but
						// absent from the dictionary throws.
						final int count = mission.buildResourceDictionary.get(key);
						// White means the habitat holds at least count of this resource, red means
						// it falls short.
						boolean faded = context.session.getHabitat().getMapCache().hasAmount(key, count);
						int color = 0;
						if (faded) {
							color = Color.WHITE;
						} else {
							color = context.getResources().getColor(R.color.red);
						}
						cell.addDownCaptionColored(trade.getIconResId(context), color, String.valueOf(count));
					}
				}
			}
			break;

			/* Fifth Build Cell: Units necessary for the Mission */
			case 4: {
				final CaptionCell cell = (CaptionCell) view;
				final Pair<Mission, int[]> pair = (Pair<Mission, int[]>) model.getPayload();
				final Mission mission = pair.first;
				final int[] currentColumnKeys = pair.second;
				cell.setPrimaryText(R.string.units_needed);
				final int length = currentColumnKeys.length;
				for (int i = 0; i < length; i++) {
					final int key = currentColumnKeys[i];
					// Keys that are not units are skipped, so the caption lists only known units.
					final GameUnit gameUnit = (GameUnit) context.session.gameModel.unitList.findByKey(key);

					if (gameUnit != null) {
						// As with resources, a column key missing from unitConsumption fails on
						// unboxing.
						final int need = mission.unitConsumption.get(key);
						// get the current units in the habitat
						final Habitat habitat = context.session.getHabitat();
						// Unit data is read again for each column from the current habitat.
						final HabitatUnits currentHabitatUnits = habitat.getTroopInfo().getHabitatUnits();
						int color = 0;
						// No unit data counts as not enough, so the amount shows red.
						if (currentHabitatUnits != null && currentHabitatUnits.getCounts().get(key) >= need) {
							color = Color.WHITE;
						} else {
							color = context.getResources().getColor(R.color.red);
						}

						cell.addDownCaptionColored(gameUnit.getIconId(context), color, String.valueOf(need));
					}
				}
			}
			break;

			/* Sixt Build Cell: The Resources created by the Mission */
			case 5: {
				final CaptionCell cell = (CaptionCell) view;
				final Pair<Mission, int[]> pair = (Pair<Mission, int[]>) model.getPayload();
				final Mission mission = pair.first;
				final int[] currentColumnKeys = pair.second;
				cell.setPrimaryText(R.string.resources_produced);
				final int length = currentColumnKeys.length;
				for (int i = 0; i < length; i++) {
					final int key = currentColumnKeys[i];
					final Trade trade = (Trade) context.session.gameModel.gameResourceList.findByKey(key);
					if (trade != null) {
						final int resourceAmount = mission.resourceProduction.get(key);

						// Without variance the text is just the amount, for example 100.
						String name = String.valueOf(resourceAmount);

						double variance = mission.resourceProductionVariance;
						if (variance != 0.0) {
							// Variance scales the full amount down to a lower bound: 0.8 on 100
							// gives "80 - 100". A variance of exactly 0.0 shows only the single
							// amount.
							int min = (int) Math.floor(variance * (double) resourceAmount);
							name = String.valueOf(min) + " - " + name;
							cell.addDownCaption(trade.getIconResId(context), name);
						} else {
							cell.addDownCaption(trade.getIconResId(context), name);
						}

					}
				}
			}
			break;

			/* Seventh Build Cell: The Units created by the Mission */
			case 6: {
				final CaptionCell cell = (CaptionCell) view;
				final Pair<Mission, int[]> pair = (Pair<Mission, int[]>) model.getPayload();
				final Mission mission = pair.first;
				final int[] currentColumnKeys = pair.second;
				cell.setPrimaryText(R.string.units_produced);
				final int length = currentColumnKeys.length;
				for (int i = 0; i < length; i++) {
					final int key = currentColumnKeys[i];
					final GameUnit gameUnit = (GameUnit) context.session.gameModel.unitList.findByKey(key);
					if (gameUnit != null) {
						// The amount text is built first, and the variance branch puts the lower
						// bound in front of it.
						String name = String.valueOf(mission.unitProduction.get(key));

						double variance = mission.unitProductionVariance;
						if (variance != 0.0) {
							// A cast truncates toward zero, which matches floor for the
							// non-negative amounts shown; 0.75 on 10 gives "7 - 10".
							int min = (int) (variance * mission.unitProduction.get(key));
							name = String.valueOf(min) + " - " + name;
							cell.addDownCaption(gameUnit.getIconId(context), name);
						} else {
							cell.addDownCaption(gameUnit.getIconId(context), name);
						}
					}
				}
			}
			break;
			/* Eighth Build Cell: plain text */
			case 7: {
				((PrimaryCell) view).setPrimaryText(String.valueOf(model.getPayload()));
			}
			break;
			case 8: {
				PrimaryCell cell = (PrimaryCell) view;
				// The payload pairs the mission with its running order.
				UnitOnMissionSection.MissionAndOrder missionAndOrder = (UnitOnMissionSection.MissionAndOrder) model.getPayload();
				cell.setLeftIcon(missionAndOrder.mission.getIconId(context));
				cell.setPrimaryText(missionAndOrder.mission.getName(context));
				// A stale flag at index 0 means the completion time has passed, so "finished"
				// replaces the date.
				if (!model.isStale(0)) {
					// Here the completion time is shown as a date instead of as time left.
					cell.setSecondaryText(missionAndOrder.order.getCompleteDate().toDisplayString(context));

				} else {
					cell.setSecondaryText(R.string.finished);

				}
				// The grey colour is set on every bind, so the row looks the same whatever the
				// cell showed before.
				cell.setSecondaryTextColorRes(R.color.text_grey);

				// Sets the right button icon and its enabled state the same way the unit list
				// does, so both screens act alike.
				UnitOnMissionSection.updateActionState(context.session, cell, missionAndOrder, context.session.getHabitat());

				break;
			}
			// Unknown types are logged with a stack trace and the view is left unbound rather than
			// crashing.
			default: {
				final String msg = "Unexpected SubType" + model.getType();
				AppLogger.logWarning("MissionDetailSection", msg, new IllegalStateException(msg));
			}
		}
	}
}

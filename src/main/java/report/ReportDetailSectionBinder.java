/*
 * Fills one report detail row from its section item, choosing the cell class and content by the
 * item's integer type and casting the payload to the class that type carries. The current session
 * comes from the activity and serves habitat lookups, the player id check and the game model's
 * unit list. The activity is also the context for every string, name and icon lookup. Most report
 * rows resolve the attacker or defender habitat through the report and write text only when the
 * habitat is found, and often only when it is visible, so such a row can stay partly blank.
 * Habitat names and built messages go through the activity's text parser before they reach the
 * cell.
 */
package report;

import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.artifacts.ArtifactEffect;
import app.modifier.Building;
import app.modifier.Trade;
import app.pelnefen.JalraLia;
import app.section.cell.ButtonCell;
import app.section.cell.CaptionCell;
import app.section.cell.NavigateCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import app.util.TextFormats;

import binding.BaseSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * Binds each report detail row by item type. The types and payload classes must match the ones in
 * ReportDetailEventListener.
 */
public class ReportDetailSectionBinder extends BaseSection {

	/**
	 * Hands all three arguments to the base section and keeps no state of its own.
	 */
	public ReportDetailSectionBinder(Itemized itemized, BkActivity context, EventListener listener) {
		super(itemized, context, listener);
	}

	/**
	 * Each case casts the view and the payload to the classes its type promises, so an item whose
	 * payload does not match its type throws a ClassCastException instead of showing a blank row.
	 * Nothing here clears earlier content first, so a branch that skips a setter leaves that part
	 * of the cell as it was.
	 */
	@Override
	public void bindView(View view, SectionItem item) {
		// Read once up front because the habitat lookups, the owner check in type 20 and the unit
		// lookups in types 11 and 12 all go through it.
		BkSession session = context.session;
		switch (item.getType()) {
			// Page navigation
			case 0: {
				NavigateCell cell = ((NavigateCell) view);
				// The payload holds a zero-based position and the total count. For example,
				// position 0 with count 3 is shown as the fraction 1 and 3, the left arrow is
				// disabled and the right arrow is enabled.
				Pair<Integer, Integer> payload = (Pair<Integer, Integer>) item.getPayload();
				int position = payload.first;
				int count = payload.second;
				// The label is the localized word for report, a space, and the fraction of the
				// one-based position over the count.
				cell.setPrimaryText(context.getString(R.string.report) + " " + TextFormats.formatFraction(position + 1,
						count));
				// The left arrow is enabled only after the first report, and the right arrow only
				// before the last one.
				cell.setLeftActionEnabled(position > 0);
				// With a count of 1 both arrows end up disabled. With position 2 of count 3, the
				// left arrow is on and the right arrow is off, because 3 < 3 is false.
				cell.setRightActionEnabled(position + 1 < count);
			}
			break;
			// Summary row for the report's own habitat, with the report category as the secondary
			// line.
			case 1: {
				PrimaryCell cell = ((PrimaryCell) view);
				Report report = (Report) item.getPayload();
				PublicHabitat defenderHabitat = report.getHabitat();

				// When the habitat is null, the icon and name are left unset, but the category is
				// still shown.
				if (defenderHabitat != null) {
					cell.setLeftIcon(defenderHabitat.getType().getIconResId());
					cell.setPrimaryText(context.getTextParser().parse(defenderHabitat.getName(context)));
				}
				cell.setSecondaryText(report.getCategory().getName());
				cell.showSecondaryDescription();
			}
			break;
			// Transit with a fallback to a market transit
			case 2: {
				PrimaryCell cell = (PrimaryCell) view;
				Report report = (Report) item.getPayload();
				// The transit icon is set before the habitat checks, so it is shown even when
				// neither text branch runs.
				cell.setLeftIcon(report.getTransitType().getIconResId());
				// Both habitats are resolved through the session database on every bind.
				PublicHabitat attackerHabitat = report.getAttackerHabitat(context, session.database, session);
				PublicHabitat defenderHabitat = report.getDefenderHabitat(context, session.database, session);

				// A visible attacker shows a full transit message. Otherwise the row falls back to
				// a market transit text that names only the visible defender. When neither branch
				// applies, the row is left unfilled.
				if (attackerHabitat != null && attackerHabitat.isVisible() && defenderHabitat != null) {
					// The primary text names the source, and the transit message takes the
					// attacker name first and the defender name second.
					cell.setPrimaryText(context.getTextParser().parse(attackerHabitat.getName(context)));
					cell.setSecondaryText(context.getTextParser().parse(
							context.getString(report.getTransitType().getMessageResId(), attackerHabitat.getName(context),
									defenderHabitat.getName(context))));
					cell.showSecondaryDescription();
				} else if (defenderHabitat != null && defenderHabitat.isVisible()) {
					// Here the defender is the only name shown, both as the primary text and
					// inside the market message.
					cell.setPrimaryText(context.getTextParser().parse(defenderHabitat.getName(context)));
					cell.setSecondaryText(context.getTextParser().parse(
							context.getString(R.string.a_transit_from_a_market_arrived_at_xs,
									defenderHabitat.getName(context))));
					cell.showSecondaryDescription();
				}
			}
			break;
			// Mission row: the mission's icon and name, with a secondary message that repeats the
			// same name.
			case 3: {
				PrimaryCell cell = ((PrimaryCell) view);
				Mission mission = (Mission) item.getPayload();
				cell.setLeftIcon(mission.getIconResId(context));
				cell.setPrimaryText(mission.getName(context));
				cell.setSecondaryText(context.getString(R.string.mission_xs_accomplished, mission.getName(context)));
				cell.showSecondaryDescription();
			}
			break;
			// Publish
			case 4: {
				ButtonCell buttonCell = ((ButtonCell) view);
				Report report = (Report) item.getPayload();
				buttonCell.setPrimaryText(R.string.publish_report);
				// The confirmation icon is added only for a flagged report. The button label is
				// the same in both cases.
				if (report.isFlagged()) {
					buttonCell.setRightIcon(R.drawable.confirmation_icon);
				}
			}
			break;
			// Unit count row. The pair holds the unit and its count, and the count is shown as
			// plain digits on the right.
			case 5: {
				PrimaryCell cell = ((PrimaryCell) view);
				Pair<GameUnit, Integer> pair = (Pair<GameUnit, Integer>) item.getPayload();
				GameUnit unit = pair.first;
				int unitCount = pair.second;

				cell.setLeftIcon(unit.getIconResId(context));
				cell.setPrimaryText(unit.getName(context));
				// A selectable item adds the arrow icon to the count as a hint that the row opens
				// unit details.
				if (item.isSelectable()) {
					cell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(unitCount));
				} else {
					cell.setRightText(String.valueOf(unitCount));
				}
			}
			break;
			// Trade row: icon, name and count on the right. Unlike unit rows, it has no arrow
			// variant for selectable items.
			case 6: {
				PrimaryCell cell = (PrimaryCell) view;
				Pair<Trade, Integer> pair = (Pair<Trade, Integer>) item.getPayload();
				Trade trade = pair.first;
				int tradeCount = pair.second;

				cell.setLeftIcon(trade.getIconResId(context));
				cell.setPrimaryText(trade.getName(context));
				cell.setRightText(String.valueOf(tradeCount));
			}
			break;
			// Artifact effect row with only an icon and a name, and no secondary or right text.
			case 7: {
				PrimaryCell cell = ((PrimaryCell) view);
				ArtifactEffect artifactEffect = (ArtifactEffect) item.getPayload();
				cell.setLeftIcon(artifactEffect.getIconResId(context));
				cell.setPrimaryText(artifactEffect.getName(context));
			}
			break;
			// Copy link to clipboard
			case 8: {
				// Button with a fixed label. The payload is not read.
				ButtonCell buttonCell = ((ButtonCell) view);
				buttonCell.setPrimaryText(R.string.copy_report_link);
			}
			break;
			// Finished research row: the knowledge's icon and name, with a secondary message built
			// from the same name.
			case 9: {
				PrimaryCell cell = ((PrimaryCell) view);
				Knowledge knowledge = (Knowledge) item.getPayload();
				cell.setLeftIcon(knowledge.getIconResId(context));
				cell.setPrimaryText(knowledge.getName(context));

				cell.setSecondaryText(context.getString(R.string.research_of_xs_finished, knowledge.getName(context)));
				cell.showSecondaryDescription();
			}
			break;
			// Battle
			case 10: {
				PrimaryCell cell = ((PrimaryCell) view);
				Report report = (Report) item.getPayload();
				// The icon comes from the report's battle type and is set even when the defender
				// is missing or hidden.
				cell.setLeftIcon(report.getBattleType().getIconResId());
				PublicHabitat defenderHabitat = report.getDefenderHabitat(context, session.database, session);
				if (defenderHabitat != null && defenderHabitat.isVisible()) {
					cell.setPrimaryText(context.getTextParser().parse(defenderHabitat.getName(context)));
					cell.setSecondaryText(context.getTextParser().parse(context.getString(R.string.a_battle_was_fought_at_xs,
							defenderHabitat.getName(context))));
					cell.showSecondaryDescription();
				}
			}
			break;
			// Survivors
			case 11: {
				// Survivor caption. The party's units map holds unit ids as keys and counts as
				// values, and each known unit adds one caption with its icon and count below the
				// centered title.
				CaptionCell captionCell = (CaptionCell) view;
				ReportDetailSection.BattleSectionParams params = (ReportDetailSection.BattleSectionParams) item.getPayload();
				captionCell.setPrimaryText(R.string.survivors);
				captionCell.centerPrimaryText();
				SparseIntArray survivors = params.party.units;
				// Unit ids that are not in the game model's unit list are skipped, so the row can
				// show fewer entries than the survivors map holds.
				for (int i = 0; i < survivors.size(); i++) {
					int unitId = survivors.keyAt(i);
					int unitCount = survivors.valueAt(i);
					GameUnit gameUnit = (GameUnit) session.gameModel.unitList.get(unitId);
					if (gameUnit != null) {
						captionCell.addDownCaptionAligned(gameUnit.getIconResId(context), String.valueOf(unitCount), 0);
					}
				}
			}
			break;
			// Losses
			case 12: {
				// Works like type 11 but reads the party's losses map and uses the losses title.
				CaptionCell captionCell = (CaptionCell) view;
				ReportDetailSection.BattleSectionParams params = (ReportDetailSection.BattleSectionParams) item.getPayload();
				captionCell.setPrimaryText(R.string.losses);
				captionCell.centerPrimaryText();
				SparseIntArray losses = params.party.losses;
				// Same as survivors: losses for unknown unit ids are left out.
				for (int i = 0; i < losses.size(); i++) {
					int unitId = losses.keyAt(i);
					int unitCount = losses.valueAt(i);
					GameUnit gameUnit = (GameUnit) session.gameModel.unitList.get(unitId);
					if (gameUnit != null) {
						captionCell.addDownCaptionAligned(gameUnit.getIconResId(context), String.valueOf(unitCount), 0);
					}
				}
			}
			break;
			// Incoming attack
			case 13: {
				// Warning row with a fixed icon. The report's own habitat is the target named in
				// the secondary text.
				PrimaryCell cell = (PrimaryCell) view;
				Report report = (Report) item.getPayload();
				cell.setLeftIcon(R.drawable.attack_warning);
				// The row is left unfilled when the attacker habitat or the report habitat is null.
				PublicHabitat attackerHabitat = report.getAttackerHabitat(context, session.database, session);
				if (attackerHabitat != null && report.getHabitat() != null) {
					cell.setPrimaryText(context.getTextParser().parse(context.getString(R.string.attack_from_xs,
							attackerHabitat.getName(context))));

					// The attacker habitat name is passed as the first format argument.
					String secondaryText = context.getString(R.string.xs_sent_an_attack_to_xs,
							attackerHabitat.getName(context), report.getHabitat().getName(context));
					cell.setSecondaryText(context.getTextParser().parse(secondaryText));
					cell.showSecondaryDescription();
				}
			}
			break;
			// Defenders lost
			case 14: {
				// Defender lost row with a fixed icon. Both texts name only the defender and
				// require it to be visible.
				PrimaryCell cell = (PrimaryCell) view;
				Report report = (Report) item.getPayload();
				cell.setLeftIcon(R.drawable.defense_report);
				PublicHabitat defenderHabitat = report.getDefenderHabitat(context, session.database, session);

				if (defenderHabitat != null && defenderHabitat.isVisible()) {
					cell.setPrimaryText(context.getTextParser().parse(
							context.getString(R.string.lost_defenders_from_xs, defenderHabitat.getName(context))));
					cell.setSecondaryText(context.getTextParser().parse(
							context.getString(R.string.xs_was_conquered_its_soldiers_left, defenderHabitat.getName(context))));
					cell.showSecondaryDescription();
				}
			}
			break;
			// Conquered
			case 15: {
				// Conquest row with a fixed icon. Both texts embed the visible defender's name.
				PrimaryCell cell = (PrimaryCell) view;
				Report report = (Report) item.getPayload();
				cell.setLeftIcon(R.drawable.transit_attack);
				PublicHabitat defenderHabitat = report.getDefenderHabitat(context, session.database, session);
				if (defenderHabitat != null && defenderHabitat.isVisible()) {
					cell.setPrimaryText(context.getTextParser().parse(
							context.getString(R.string.conquered_xs, defenderHabitat.getName(context))));
					cell.setSecondaryText(context.getTextParser().parse(
							context.getString(R.string.xs_was_conquered, defenderHabitat.getName(context))));
					cell.showSecondaryDescription();
				}
			}
			break;
			// Share
			case 16: {
				// Static share row using a framework icon. The payload is not read.
				PrimaryCell cell = (PrimaryCell) view;
				cell.setLeftIcon(android.R.drawable.ic_menu_share);
				cell.setPrimaryText(R.string.social_share);
			}
			break;
			// Rate the application
			case 17: {
				// Static rating row using a framework icon. The payload is not read.
				PrimaryCell cell = (PrimaryCell) view;
				cell.setLeftIcon(android.R.drawable.star_off);
				cell.setPrimaryText(R.string.rate_this_application);
			}
			break;
			// Conquest failed
			case 18: {
				// Same shape as type 15, but with failure strings.
				PrimaryCell cell = (PrimaryCell) view;
				Report report = (Report) item.getPayload();
				cell.setLeftIcon(R.drawable.transit_attack);
				PublicHabitat defenderHabitat = report.getDefenderHabitat(context, session.database, session);

				if (defenderHabitat != null && defenderHabitat.isVisible()) {
					cell.setPrimaryText(context.getTextParser().parse(
							context.getString(R.string.failed_to_conquer_xs, defenderHabitat.getName(context))));
					cell.setSecondaryText(context.getTextParser()
							.parse(context.getString(R.string.xs_could_not_be_conquered, defenderHabitat.getName(context))));
					cell.showSecondaryDescription();
				}
			}
			break;
			// Spy captured
			case 20: {
				// Spy captured row with a fixed icon, written from either side of the capture
				// depending on who owns the defender habitat.
				PrimaryCell cell = (PrimaryCell) view;
				Report report = (Report) item.getPayload();
				cell.setLeftIcon(R.drawable.spy_captured);
				PublicHabitat defenderHabitat = report.getDefenderHabitat(context, session.database, session);
				// If the defender habitat is not owned by the current player, the spy belonged to
				// the player. Otherwise the player's own habitat caught a spy from the attacker.
				if (defenderHabitat != null && defenderHabitat.getOwnerId() != session.player.getId()) {
					// This branch does not check visibility, unlike most defender rows in this
					// method.
					cell.setPrimaryText(context.getTextParser().parse(defenderHabitat.getName(context)));
					cell.setSecondaryText(context.getTextParser().parse(
							context.getString(R.string.your_spy_was_captured_at_xs, defenderHabitat.getName(context))));
					cell.showSecondaryDescription();
				} else if (defenderHabitat != null) {
					// The row is left unfilled when the attacker habitat cannot be resolved.
					PublicHabitat attackerHabitat = report.getAttackerHabitat(context, session.database, session);
					// On this path the attacker name is the primary text, and the message takes
					// the attacker first and the defender second.
					if (attackerHabitat != null) {
						cell.setPrimaryText(context.getTextParser().parse(attackerHabitat.getName(context)));
						cell.setSecondaryText(context.getTextParser().parse(
								context.getString(R.string.a_spy_from_xs_was_captured_at_xs, attackerHabitat.getName(context),
										defenderHabitat.getName(context))));
						cell.showSecondaryDescription();
					}
				}
			}
			break;
			// Spy returned
			case 21: {
				// Spy return row. Its text names only the visible defender.
				PrimaryCell cell = (PrimaryCell) view;
				Report report = (Report) item.getPayload();
				cell.setLeftIcon(R.drawable.transit_spy_return);
				PublicHabitat defenderHabitat = report.getDefenderHabitat(context, session.database, session);
				if (defenderHabitat != null && defenderHabitat.isVisible()) {
					cell.setPrimaryText(context.getTextParser().parse(defenderHabitat.getName(context)));
					cell.setSecondaryText(context.getTextParser().parse(
							context.getString(R.string.your_spy_returned_with_valuable_information_from_xs,
									defenderHabitat.getName(context))));
					cell.showSecondaryDescription();
				}
			}
			break;
			case 22: {
				PrimaryCell cell = (PrimaryCell) view;
				// Building row. The right text is the building's level as plain digits.
				Building building = (Building) item.getPayload();
				cell.setLeftIcon(building.getIconId(context));
				cell.setPrimaryText(building.getName(context));
				cell.setRightText(String.valueOf(building.level));
			}
			break;
			// Transit
			case 23: {
				PrimaryCell cell = (PrimaryCell) view;
				Report report = (Report) item.getPayload();
				// As in type 2, the icon is set before the checks, so it shows even when the texts
				// are left empty.
				cell.setLeftIcon(report.getTransitType().getIconResId());
				PublicHabitat attackerHabitat = report.getAttackerHabitat(context, session.database, session);
				PublicHabitat defenderHabitat = report.getDefenderHabitat(context, session.database, session);

				// The primary text is the destination name, unlike type 2, which shows the source.
				// Nothing is filled in when the attacker is not visible.
				if (attackerHabitat != null && attackerHabitat.isVisible() && defenderHabitat != null) {
					// The defender name is fetched once and reused for both the primary text and
					// the message.
					String defenderHabitatName = defenderHabitat.getName(context);
					cell.setPrimaryText(context.getTextParser().parse(defenderHabitatName));
					cell.setSecondaryText(context.getTextParser().parse(
							context.getString(report.getTransitType().getMessageResId(), attackerHabitat.getName(context),
									defenderHabitatName)));
					cell.showSecondaryDescription();
				}
			}
			break;
			// Transport capacity
			case 24: {
				PrimaryCell cell = (PrimaryCell) view;
				// The pair is used over max, and unlike page navigation there is no one-based
				// shift. For example, 120 and 500 are passed to formatFraction unchanged.
				Pair<Integer, Integer> transportCapacity = (Pair<Integer, Integer>) item.getPayload();
				int used = transportCapacity.first;
				int max = transportCapacity.second;

				cell.setLeftIcon(R.drawable.capacity);
				cell.setPrimaryText(R.string.transport_capacity);
				cell.setRightText(TextFormats.formatFraction(used, max));
			}
			break;
			// Castle lost
			case 25: {
				// Lost castle row. Without a report habitat nothing is set, not even the icon.
				PrimaryCell cell = (PrimaryCell) view;
				Report report = (Report) item.getPayload();
				PublicHabitat habitat = report.getHabitat();
				if (habitat != null) {
					JalraLia.Conqueror conquerorInfo = report.getConqueror();
					// A missing conqueror or nick falls back to an empty string, so the message
					// still formats.
					String conquerorNick = conquerorInfo != null && conquerorInfo.hasNick() ? conquerorInfo.nick : "";
					// Uses the habitat type's lost icon instead of its regular icon.
					cell.setLeftIcon(habitat.getType().getLostIconResId());
					cell.setPrimaryText(context.getTextParser().parse(
							context.getString(R.string.lost_xs, habitat.getName(context))));
					cell.setSecondaryText(context.getTextParser().parse(
							context.getString(R.string.castle_x1_s_have_been_conquered_by_player_x2_s,
									habitat.getName(context), conquerorNick)));
					cell.showSecondaryDescription();
				}
			}
			break;
			// Sent silver
			case 26: {
				PrimaryCell cell = ((PrimaryCell) view);
				// Both texts take the value's colour resource, so 3 of 5 shows the label and 3/5
				// in red, while 5 of 5 shows both in black.
				ProgressValue progressValue = (ProgressValue) item.getPayload();
				cell.setPrimaryText(R.string.sent_silver);
				cell.setRightText(progressValue.toString());

				int colorRes = progressValue.getColorRes();

				cell.setRightTextColorRes(colorRes);
				cell.setPrimaryTextColorRes(colorRes);
			}
			break;
			// Conqueror
			case 27: {
				PrimaryCell cell = (PrimaryCell) view;
				// Conqueror row. The player icon and the right arrow are always set, and the
				// secondary text is the points count formatted into a localized string.
				JalraLia.Conqueror conquerorInfo = (JalraLia.Conqueror) item.getPayload();
				cell.setLeftIcon(R.drawable.button_player);
				cell.setPrimaryText(conquerorInfo.nick);
				// Points are boxed to fit the format argument.
				cell.setSecondaryText(context.getString(R.string.xd_points, Integer.valueOf(conquerorInfo.points)));
				cell.setRightIcon(R.drawable.clickable_arrow);
			}
			break;
			// Mirror of type 1 that shows the attacker habitat instead of the report's own
			// habitat, still with the report category as the secondary line.
			case 28: {
				PrimaryCell cell = (PrimaryCell) view;
				Report report = (Report) item.getPayload();
				PublicHabitat attackerHabitat = report.getAttackerHabitat(context, session.database, session);
				if (attackerHabitat != null) {
					cell.setLeftIcon(attackerHabitat.getType().getIconResId());
					cell.setPrimaryText(context.getTextParser().parse(attackerHabitat.getName(context)));
				}
				cell.setSecondaryText(report.getCategory().getName());
				cell.showSecondaryDescription();
			}
			break;
			// Defender-only header. There is no visibility check and no secondary text, so a found
			// habitat always shows its icon and name.
			case 29: {
				PrimaryCell cell = (PrimaryCell) view;
				PublicHabitat defenderHabitat = ((Report) item.getPayload()).getDefenderHabitat(context,
						session.database, session);
				if (defenderHabitat != null) {
					cell.setLeftIcon(defenderHabitat.getType().getIconResId());
					cell.setPrimaryText(context.getTextParser().parse(defenderHabitat.getName(context)));
				}
			}
			break;
			// An unknown type is logged with a stack trace, and the view is left unbound.
			default: {
				// Type 19 has no case, so it also lands here. The exception is built only to carry
				// a stack trace into the warning and is never thrown. The message joins the text
				// and the type without a space, so type 42 logs as Unexpected SubType42.
				String message = "Unexpected SubType" + item.getType();
				AppLogger.logWarning("ReportDetailSection", message, new IllegalStateException(message));
			}
			break;
		}
	}

	/**
	 * A count against a target for the sent silver row. It is displayed as current/total, for
	 * example 3/5.
	 */
	public static class ProgressValue {
		/**
		 * The amount reached so far, shown before the slash.
		 */
		public final int current;
		/**
		 * The target, shown after the slash and compared against current for the colour.
		 */
		public final int total;

		public ProgressValue(int current, int total) {
			this.current = current;
			this.total = total;
		}

		/**
		 * Returns an R.color resource id, not a resolved colour, which type 26 applies to both of
		 * its texts.
		 */
		public int getColorRes() {
			// Red is used while the target is not reached, for example 3 of 5. Meeting or going
			// over the target, such as 5 of 5 or 6 of 5, uses black.
			if (current < total) {
				return R.color.red;
			} else {
				return R.color.text_black;
			}
		}

		@Override
		public String toString() {
			// No grouping or padding is applied, so 1200 and 5000 give 1200/5000.
			return current + "/" + total;
		}
	}
}

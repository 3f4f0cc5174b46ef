/*
 * Binds each habitat action row to its cell view according to the row type. The last-formation row
 * becomes a caption cell with the formation's icon, label, travel time and counts. Attack, defend,
 * send resources, spy, arrival time finder and the two claim rows become buttons with fixed icons
 * and labels, and the claim rows read the player's claim cooldown from the session when bound.
 * MapLastFormationContainer is the payload of the formation row, and MapCastleActionListener reads
 * the same payload and row types when a row is tapped.
 */
package map.castle;

import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType;

import java.util.concurrent.TimeUnit;

import app.formation.LastFormation;
import app.listeners.SectionCommandHandler;
import app.modifier.Trade;
import app.section.cell.ButtonCell;
import app.section.cell.CaptionCell;
import app.util.AppLogger;
import app.util.TimeUtils;
import binding.BaseSection;
import sectionlist.SectionItem;

public class MapCastleActionSection extends BaseSection {

	public MapCastleActionSection(HabitatActionSection bas, BkActivity context, BaseSection.EventListener listener, SectionCommandHandler handler) {
		super(bas, context, listener, handler);
	}

	/**
	 * Adds one upper caption per resource with a positive amount; ids missing from the game's
	 * resource list are skipped without notice. For example, entries {7: 0, 3: 250} add a single
	 * caption reading 250 with the icon of resource 3, provided that id is known.
	 */
	private void addResourceRows(CaptionCell cc, SparseIntArray resources) {
		ModelObjectList resourceList = this.context.session
				.gameModel.gameResourceList;
		for (int i = 0; i < resources.size(); i++) {
			int resourceId = resources.keyAt(i);
			int amount = resources.valueAt(i);
			if (amount > 0) {
				Trade res = (Trade) resourceList.getById(resourceId);
				if (res != null) {
					cc.addUpCaptionAligned(res.getIconResId(this.context), String
							.valueOf(amount), 0);
				}
			}
		}
	}

	/**
	 * Filters like addResourceRows but looks ids up in the unit list: zero or negative counts and
	 * unknown unit ids add nothing.
	 */
	private void addUnitRows(CaptionCell cc, SparseIntArray units) {
		ModelObjectList unitList = this.context.session.gameModel.unitList;
		for (int i = 0; i < units.size(); i++) {
			int unitId = units.keyAt(i);
			int amount = units.valueAt(i);
			if (amount > 0) {
				GameUnit unit = (GameUnit) unitList.getById(unitId);
				if (unit != null) {
					cc.addUpCaptionAligned(unit.getIconResId(this.context), String.valueOf(amount), 0);
				}
			}
		}
	}

	/**
	 * arrivalTime is the travel time in seconds, shown as a duration: 1000 seconds show "00:16:40".
	 */
	private void addArrivalRow(CaptionCell cc, long arrivalTime) {
		cc.addDownCaptionAligned(R.drawable.duration, TimeUtils.formatDuration(TimeUnit.SECONDS.toMillis(arrivalTime)), 2);
	}

	@Override
	public void bindView(View view, SectionItem item) {
		switch (item.getType()) {
			case 1: { // last formation
				CaptionCell tmp2 = ((CaptionCell) view);
				Object payloadObject = item.getPayload();
				// The payload type is checked before use; a wrong type only logs a warning and
				// sets nothing on the cell, rather than crashing.
				if (payloadObject instanceof MapLastFormationContainer) {
					MapLastFormationContainer payload = (MapLastFormationContainer) payloadObject;

					LastFormation lfh = payload.formation;

					tmp2.setPrimaryText(lfh.getActionLabel());
					tmp2.centerPrimaryText();
					tmp2.setLeftIcon(lfh.getIconRes());

					tmp2.setRightIcon(R.drawable.info_icon);

					// Resources are shown only for multi-target formations. The pair's second
					// element holds the resources and its first holds the units, which matches
					// what SendFormationTask sends.
					if (lfh.isMultiTarget()) {
						SparseIntArray resources = (SparseIntArray) payload
								.resources.second;
						this.addResourceRows(tmp2, resources);
					}

					// Resources and units go into upper captions and the travel time into a lower
					// one; resources are added before units.
					this.addArrivalRow(tmp2, payload.arrivalTime);

					SparseIntArray units = (SparseIntArray) payload.resources.first;
					this.addUnitRows(tmp2, units);

					break;
				} else {
					String message = "cannot cast "
							+ AppLogger.getClassName(payloadObject)
							+ " to MapLastFormationContainer";
					AppLogger.logWarning("MapCastleActionSection", message, new ClassCastException(message));
				}
			}
				break;
			case 2: // attack
				ButtonCell tmp4 = (ButtonCell) view;
				tmp4.setLeftIcon(R.drawable.transit_attack);
				tmp4.setPrimaryText(R.string.attack_habitat);

				tmp4.setRightIcon(R.drawable.info_icon);
				break;
			case 8: // arrival time finder
				ButtonCell tmp11 = (ButtonCell) view;
				tmp11.setLeftIcon(R.drawable.duration);
				tmp11.setPrimaryText(R.string.arrival_time_finder);

				tmp11.setRightIcon(R.drawable.info_icon);
				break;
			case 3: // defend

				ButtonCell tmp5 = (ButtonCell) view;
				tmp5.setLeftIcon(R.drawable.transit_defense);
				tmp5.setPrimaryText(R.string.defend_habitat);

				tmp5.setRightIcon(R.drawable.info_icon);
				break;
			case 4: // send resources
				ButtonCell tmp6 = (ButtonCell) view;
				tmp6.setLeftIcon(R.drawable.transit_transport);
				tmp6.setPrimaryText(R.string.send_resources);

				tmp6.setRightIcon(R.drawable.info_icon);
				break;
			case 5: // spy

				ButtonCell tmp7 = (ButtonCell) view;
				tmp7.setLeftIcon(R.drawable.transit_spy);
				tmp7.setPrimaryText(R.string.send_spy);

				tmp7.setRightIcon(R.drawable.info_icon);
				break;
			case 6: // claim castle
				ButtonCell tmp9 = (ButtonCell) view;
				tmp9.setPrimaryText(R.string.claim_the_castle);
				tmp9.setLeftIcon(R.drawable.buy_castle);

				tmp9.setRightIcon(R.drawable.info_icon);

				BkSession session = this.context.session;
				if (session.player.canClaim(PublicType.CASTLE)) {
					tmp9.setEnabled(true);
				} else {
					// When the player cannot claim, a fresh item shows the button disabled with
					// the cooldown end. A stale item stays enabled, so a tap reaches
					// MapCastleActionListener, which checks canClaim again and shows the cooldown
					// dialog.
					if (!item.isStale(0)) {
						tmp9.setEnabled(false);
						BkDeviceDate date = session.player
								.getClaimCooldownEnd(PublicType.CASTLE);
						tmp9.setSecondaryText(date.formatCooldown(this.context));
					} else {
						tmp9.setEnabled(true);
					}
				}

				// The help icon stays active in every state, even when the button is disabled.
				tmp9.setRightIconEnabled(true);
				break;
			case 7: // claim fortress
				ButtonCell tmp10 = (ButtonCell) view;
				tmp10.setPrimaryText(R.string.claim_the_fortress);
				tmp10.setLeftIcon(R.drawable.buy_fortress);

				tmp10.setRightIcon(R.drawable.info_icon);

				BkSession s2 = this.context.session;
				if (s2.player
						.canClaim(PublicType.FORTRESS)) {
					tmp10.setEnabled(true);
				} else {
					// Applies the same cooldown rule as the castle row, using the fortress
					// cooldown.
					if (!item.isStale(0)) {
						tmp10.setEnabled(false);
						BkDeviceDate date = s2.player
								.getClaimCooldownEnd(PublicType.FORTRESS);
						tmp10.setSecondaryText(date.formatCooldown(this.context));
					} else {
						tmp10.setEnabled(true);
					}
				}
				tmp10.setRightIconEnabled(true);

				break;
			default:
				String message = "Unexpected SubType"
						+ item.getType();
				AppLogger.logWarning("MapCastleActionSection", message, new IllegalStateException(message));
		}
	}

	/**
	 * Payload of the last-formation row. resources is a raw Pair whose first element holds the
	 * unit counts and whose second holds the resource counts, both as SparseIntArray by id, as the
	 * casts in bindView and SendFormationTask expect. arrivalTime is in seconds, as addArrivalRow
	 * reads it.
	 */
	public static class MapLastFormationContainer {
		public final LastFormation formation;
		public final PublicHabitat habitat;
		@SuppressWarnings("rawtypes")
		public final Pair resources;
		public final int arrivalTime;

		public MapLastFormationContainer(LastFormation formation, PublicHabitat habitat,
										 @SuppressWarnings("rawtypes") Pair resources, int arrivalTime) {
			this.formation = formation;
			this.habitat = habitat;
			this.resources = resources;
			this.arrivalTime = arrivalTime;
		}
	}
}

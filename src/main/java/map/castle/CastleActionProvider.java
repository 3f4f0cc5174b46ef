/*
 * Builds the list of general action rows for one public habitat on the map and says which cell
 * factory draws each row type. setHabitat must be called before buildActions, since every check in
 * buildActions reads the stored habitat. buildActions replaces the inherited items list on each
 * call, so rows never pile up across rebuilds. Which rows appear depends on the session settings,
 * whether the habitat counts as own, the player's alliance and relocation state, and the habitat's
 * reservations.
 */
package map.castle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;
import java.util.List;

import sectionlist.SectionItem;
import sectionlist.BaseSection;

public class CastleActionProvider extends BaseSection {

	private PublicHabitat habitat;
	
	@Override
	public SectionCellFactory getViewType(int type) {
		SectionCellFactory factory = null;
		switch (type) {
			case 1:
				factory = SectionCellFactory.buttonFactory;
				break;
			case 2:
				factory = SectionCellFactory.buttonFactory;
				break;
			case 3:
				factory = SectionCellFactory.buttonFactory;
				break;
			case 4:
				factory = SectionCellFactory.buttonFactory;
				break;
			case 5:
				factory = SectionCellFactory.buttonFactory;
				break;
			case 6:
				factory = SectionCellFactory.buttonFactory;
				break;
			default:
				return null;
		}
		return factory;
	}

	public void buildActions(BkContext context) {
		// A fresh list on every call, so calling this again rebuilds the rows rather than
		// appending to them; the spacer is always the first row.
		this.items = new ArrayList<>();
		BkSession session = context.session;
		Player player = session.player;
		items.add(SectionItem.SectionItems.spacer());

		if (session.settings.claimEnabled) {
			if (habitat.isOwn(context)) {
				// The support bridge row appears only when claiming is enabled, the habitat counts
				// as own, and it is claimable against the current attack targets.
				if (habitat.canBeClaimed(session.collectAttackTargets())) {
					items.add(newObjectItem(MapCastleGeneralActionSection.ITEM_SUPPORT_BRIDGE, this.habitat).build());
				}
			}
		}

		if (habitat.canReceiveResources(session)) {
			items.add(newObjectItem(MapCastleGeneralActionSection.ITEM_SHOW_ON_MAP, habitat).build());
		}
		items.add(newObjectItem(MapCastleGeneralActionSection.ITEM_COPY_COORDINATES, this.habitat).build());
		items.add(newObjectItem(MapCastleGeneralActionSection.ITEM_BOOKMARK, this.habitat).build());
		if (session.settings.reservationEnabled) {
			if (!habitat.isOwn(context) && player.isInAlliance()) {
				items.add(newObjectItem(MapCastleGeneralActionSection.ITEM_RESERVATION, this.habitat).build());

				// Reservation status text is added only when there is at least one accepted or
				// requested reservation, and an accepted one takes priority over any requests.
				if (!habitat.getReservations(HabitatReservation.Type.ACCEPTED, HabitatReservation.Type.REQUESTED).isEmpty()) {
					if (habitat.getReservations(HabitatReservation.Type.ACCEPTED).isEmpty()) {
						List<HabitatReservation> requests = habitat.getReservations(HabitatReservation.Type.REQUESTED);
						// Both request messages use the first entry of the requested list. With
						// two or more requests, only that entry's date is shown and no player
						// name.
						HabitatReservation lastRequest = requests.get(0);
						boolean isFortress = (habitat.getPublicType() == PublicType.FORTRESS);
						if (requests.size() == 1) {
							items.add(SectionItem.SectionItems.text(context.getString(isFortress ? R.string.a_request_for_this_fortress_was_made_by_x1_s_on_x2_s
											: R.string.a_request_for_this_castle_was_made_by_x1_s_on_x2_s,
									lastRequest.getPlayer().getName(context),
									lastRequest.getRequestDate().formatDateTime(context))));
						} else if (requests.size() > 1) {
							items.add(SectionItem.SectionItems.text(context.getString(isFortress ? R.string.requests_for_this_fortress_were_last_made_by_several_players_on_x1_s
											: R.string.requests_for_this_castle_were_last_made_by_several_players_on_x1_s,
									lastRequest.getRequestDate().formatDateTime(context))));
						}
					} else {
						// An accepted reservation shows the player and expiration date of the
						// first accepted entry.
						HabitatReservation reservation = habitat.getReservations(HabitatReservation.Type.ACCEPTED).get(0);
						items.add(SectionItem.SectionItems.text(context.getString(R.string.the_reservation_of_x1_s_is_still_active_until_x2_s,
								reservation.getPlayer().getName(context),
								reservation.getExpirationDate().formatDateTime(context))));
					}
				}
			}
		}

		// The relocation row needs all five conditions at once: a relocation date for the player,
		// the relocation setting on, a relocatable habitat, a type other than fortress, and no
		// relocation already running.
		BkDeviceDate date = player.getRelocationDate();
		if (date != null && session.settings.relocationEnabled) {
			if (habitat.isRelocationPossible() && habitat.getPublicType() != PublicType.FORTRESS
					&& !player.isRelocating()) {
				// The row carries the habitat together with the date, and the same date's time
				// becomes the row timestamp.
				MapCastleGeneralActionSection.RelocationTarget rel = new MapCastleGeneralActionSection.RelocationTarget(this.habitat, date);
				items.add(newObjectItem(MapCastleGeneralActionSection.ITEM_RELOCATE_CASTLE, rel)
						.withTimestamp(date.getTime()).build());
			}
		}
	}

	public void setHabitat(PublicHabitat habitat) {
		// Must be set before buildActions. With a null habitat, buildActions throws
		// NullPointerException at canReceiveResources at the latest, because that check always
		// runs.
		this.habitat = habitat;
	}

}

/*
 * Binds reservation rows to PrimaryCell views for the list that ReservationListSections builds.
 * The left icon shows the reservation's status. The secondary text depends on acceptance and on
 * the list's current filter. The right side shows one of four things: an alliance relationship
 * icon, an arrow, an approve button or a selection checkbox. The selected-id set from the
 * constructor is handed to each checkbox.
 */
package reservation.ui;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.TextEmojiParser;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservationList;

import app.section.cell.PrimaryCell;

import java.util.Set;

import app.util.AppLogger;
import app.util.IconFactory;

import sectionlist.SectionItem;

import binding.BaseSection;

import app.listeners.SectionCommandHandler;

public class ReservationSection extends BaseSection {
  private final ReservationListSections listSections;
  /**
   * Ids of selected reservations, passed to each row's checkbox together with that row's
   * reservation id.
   */
  private final Set selectedReservations;

  public ReservationSection(
      ReservationListSections listSections,
      BkActivity context,
      Set selectedReservations,
      EventListener listener,
      SectionCommandHandler commandHandler) {
    super(listSections, context, listener, commandHandler);
    this.listSections = listSections;
    this.selectedReservations = selectedReservations;
  }

  @Override
  public void bindView(View view, SectionItem item) {
    switch (item.getType()) {
      // 1 is the view type of a reservation row
      case 1:
        PrimaryCell cell = (PrimaryCell) view;
        HabitatReservation reservation = (HabitatReservation)item.getPayload();
        // The filter is read at bind time, so a filter change shows only once rows are bound
        // again.
        HabitatReservationList.FilterType filter = listSections.getFilterType();
        TextEmojiParser parser = context.getEmojiParser();
        cell.setPrimaryText(parser.parse(reservation.getHabitat().getName(context)));

        if (reservation.isAccepted()) {
          cell.setLeftIcon(R.drawable.reservation_accept);
        } else if (reservation.isDeclined()) {
          cell.setLeftIcon(R.drawable.reservation_decline);
        } else {
          cell.setLeftIcon(R.drawable.reservation_ask);
        }
        // Attention replaces whichever status icon was set above, because it is applied last.
        if (reservation.isAttention()) {
          cell.setLeftIcon(R.drawable.reservation_attention);
        }

        // Set user name or time and user name as secondary text
        String name = reservation.getOwner().getName(context);
        // Accepted rows show a formatted date or the finished text, and the owner's name goes in
        // front only under DATE. The finished text is used when item.isStale(0) is true or the
        // date is missing.
        if (reservation.isAccepted()) {
          BkDeviceDate date = reservation.getDate();
          if (HabitatReservationList.FilterType.DATE.equals(filter)) {
            if (item.isStale(0) || date == null) {
              cell.setSecondaryText(parser.parse(name 
                  + " - " + context.getString(R.string.finished)));
            } else {
              cell.setSecondaryText(parser.parse(name 
                  + " - " + date.format(context)));
            }
          } else {
            if (item.isStale(0) || date == null) {
              cell.setSecondaryText(R.string.finished);
            } else {
              cell.setSecondaryText(date.format(context));
            }
          }
        } else {
          // Rows that are not accepted show the owner under DATE but the player under PLAYER and
          // OWN. With no filter, no secondary text is set.
          if (HabitatReservationList.FilterType.DATE.equals(filter)) {
            cell.setSecondaryText(parser.parse(name));
          } else if (HabitatReservationList.FilterType.PLAYER.equals(filter)) {
            cell.setSecondaryText(reservation.getPlayer().getName(context));
          } else if (HabitatReservationList.FilterType.OWN.equals(filter)) {
            cell.setSecondaryText(reservation.getPlayer().getName(context));
          }
        }
        
        // Rows the player cannot manage, outside OWN, get only a right icon. The owner's alliance
        // relationship icon is shown when the owner is in a different alliance; otherwise an arrow
        // is shown.
        if (!context.session.player.isManageable(reservation) && !HabitatReservationList.FilterType.OWN.equals(filter)) {
          // Set disclosure indicator or ally icon
          if (reservation.getOwner().isInAlliance() && reservation.getOwner().getAlliance().getId() != context.session.player.getAllianceId()) {
            cell.setRightIcon(IconFactory.create(reservation.getOwner().getAlliance().getRelationship(context.session.player)));
          } else {
            cell.setRightIcon(R.drawable.clickable_arrow);
          }
        } else {
          // Toggle off: an approve button keyed by reservation id when the reservation is
          // confirmable and the player can manage reservations, otherwise an arrow. Toggle on: a
          // checkbox keyed by reservation id.
          if (!listSections.getEnabled()) {
            if (reservation.isConfirmable() && context.session.player.canManageReservations()) {
              cell.setRightImageButton(R.drawable.confirmation_action_icon, reservation.getId());
            } else {
              cell.setRightIcon(R.drawable.clickable_arrow);
            }
          } else {
            cell.setRightCheckBox(selectedReservations, reservation.getId(), true);
          }
        }
        break;
        
      default:
        // Unknown types are logged with an exception for context but not thrown, and the view is
        // left unbound.
        String message = "Unexpected SubType" + item.getType();
        AppLogger.logWarning("HabitatReservationSection", message, new IllegalStateException(message));
        break;
    }
  }
}

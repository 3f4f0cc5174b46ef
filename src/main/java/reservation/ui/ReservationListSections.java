/*
 * Builds the item list for a reservation screen from a reservation list and a filter type, and
 * maps view types to cell factories. Callers set the reservations and the filter and then call
 * loadReservations or buildSections. Under the three known filters the build loops over the
 * reservations, so setReservations must come first. The selectable and pinned flags on rows come
 * from the inverse of the toggle state, which setEditMode sets.
 */
package reservation.ui;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservationList;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;
import java.util.Date;

import sectionlist.SectionItem;
import sectionlist.ToggleSection;

/**
 * Sections for the list of alliance reservations.
 */
public class ReservationListSections extends ToggleSection {
  private HabitatReservationList reservations;
  private HabitatReservationList.FilterType filterType;
  
  /**
   * Adds one reservation row. It is selectable according to the flag passed in, and pinned only
   * when that flag is set and the player may also manage the reservation. The row's time is set
   * only when the reservation has a date.
   */
  private void addReservationItem(BkContext context, boolean editingEnable, HabitatReservation reservation) {
    boolean manageable = context.session.player.isManageable(reservation);
    
    // 1 is the view type of a reservation row
    SectionItem.SectionItemBuilder builder = newObjectItem(1, reservation)
        .withSelectable(editingEnable)
        .withPinned(editingEnable && manageable);
    Date date = reservation.getDate();
    if (date != null) {
      builder.withTime(date.getTime());
    }
    items.add(builder.build());
  }

  @Override
  public SectionCellFactory getViewType(int viewType) {
    switch (viewType) {
      case 1:
        return SectionCellFactory.spacerFactory;

      default:
        return null;
    }
  }
  
  /**
   * Rebuilds items from scratch on every call. A heading is added only when it differs from
   * the previous row's heading, so groups form from consecutive runs. An unsorted list can repeat
   * a heading.
   */
  public void buildSections(BkContext context) {
    items = new ArrayList<>();
    String lastHeading = null;
    String currentHeading = null;
    // Inverse of the toggle: with the toggle off, rows are built selectable and, where the player
    // may manage them, pinned.
    boolean manageMode = !getEnabled();

    // Under DATE the heading is each row's player name. For example, players A, A, B give heading
    // A, two rows, heading B, one row.
    if (HabitatReservationList.FilterType.DATE.equals(filterType)){
      for (HabitatReservation reservation : reservations) {
        currentHeading = reservation.getPlayer().getName(context);
        if (lastHeading == null || !lastHeading.equals(currentHeading)) {
          items.add(SectionItem.SectionItems.infoText(currentHeading));
        }
        addReservationItem(context, manageMode, reservation);
        lastHeading = currentHeading;
      }
    } else if (HabitatReservationList.FilterType.PLAYER.equals(filterType))  {
      // Under PLAYER the heading is each row's owner name, compared with the previous row's owner
      // name in the same way.
      for (HabitatReservation reservation : reservations) {
        if (lastHeading == null || !lastHeading.equals(reservation.getOwner().getName(context))) {
          items.add(SectionItem.SectionItems.infoText(reservation.getOwner().getName(context)));
        }
        addReservationItem(context, manageMode, reservation);
        lastHeading = reservation.getOwner().getName(context);
      }
    } else if (HabitatReservationList.FilterType.OWN.equals(filterType))  {
      // OWN adds rows without headings. Rows are selectable and pinned from the toggle alone, with
      // no manageability check, and a summary text line follows the rows.
      int activeCount = 0;
      // Every reservation that is not declined counts as active.
      for (HabitatReservation reservation : reservations) {
        if (!reservation.isDeclined()) {
          activeCount++;
        }

        SectionItem.SectionItemBuilder builder = newObjectItem(1, reservation)
            .withSelectable(manageMode)
            .withPinned(manageMode);
        Date date = reservation.getDate();
        if (date != null) {
          builder.withTime(date.getTime());
        }
        items.add(builder.build());
      }
      // The limit comes from the player's alliance. For example, 2 non-declined reservations with
      // a limit of 3 pass 2 and 3 into the formatted string.
      int playerReservationMaxCount = context.session.player.getAlliance().getReservationsPerPlayer();
      items.add(
          SectionItem.SectionItems.text(
              context.getString(
                  R.string.there_are_x1_d_of_x2_d_active_reservations,
                  Integer.valueOf(activeCount),
                  Integer.valueOf(playerReservationMaxCount))));
    }
    // The list is empty here when no known filter matched, or when DATE or PLAYER had no
    // reservations. OWN always adds its summary line, so it never takes this branch.
    if (items.isEmpty()) {
      items.add(
          SectionItem.SectionItems.text(context.getString(R.string.no_alliance_member_has_reserved_a_castle)));
    } else if (HabitatReservationList.FilterType.OWN.equals(filterType)) {
      // Under OWN a size of 1 means only the summary line exists and there are no reservation
      // rows, so a hint text is appended after it.
      if (items.size() == 1) {
        items.add(
            SectionItem.SectionItems.text(
                context.getString(R.string.you_do_not_have_an_approved_castle_reservation_yet)));
      }
    }
  }

  /**
   * @param reservations
   *          the reservations to set
   */
  public void setReservations(HabitatReservationList reservations) {
    this.reservations = reservations;
  }

  /**
   * @return the filterType
   */
  public HabitatReservationList.FilterType getFilterType() {
    return filterType;
  }

  /**
   * @param filterType
   *          the filterType to set
   */
  public void setFilterType(HabitatReservationList.FilterType filterType) {
    this.filterType = filterType;
  }

  /** The toggle is edit mode: rows get check boxes to select them; otherwise they are managed. */
  public void setEditMode(boolean editMode) {
    setEnabled(editMode);
  }

  public void loadReservations(BkContext context) {
    buildSections(context);
  }
}

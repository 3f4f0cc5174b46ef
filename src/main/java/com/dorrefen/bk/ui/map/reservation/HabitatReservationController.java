/*
 * Shows habitat reservations in a selectable list, filtered by a three-way switch in the header
 * (date, player, own), with an edit mode for deleting entries. createCells reads the current
 * filter and drops selected ids whose habitat is gone. It then hands the filtered list to the
 * adapter and wraps it in one section. Changing the filter clears the selection, rebuilds the menu
 * and reloads. Both delete paths go through the shared confirmation dialog. filterView is built in
 * onViewCreated, and every method that reads the filter depends on that having happened first.
 */
package com.dorrefen.bk.ui.map.reservation;

import android.view.View;
import android.widget.RadioGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.HabitatReservationList;
import com.dorrefen.bk.ui.alliance.reservation.HabitatReservationSettingsController;
import com.dorrefen.bk.ui.common.controller.SelectableListViewController;
import com.dorrefen.bk.ui.common.controller.SwitchGroupController;

import app.section.cell.PrimaryCell;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.ReservationDialogs;

import reservation.ui.ReservationEventListener;
import reservation.ui.ReservationListSections;
import reservation.ui.ReservationSection;

public class HabitatReservationController extends SelectableListViewController implements
    SwitchGroupController.ItemProvider, SwitchGroupController.CheckedChangeListener {

  private ReservationListSections reservationAdapter;
  private ReservationEventListener reservationListener;
  private SwitchGroupController filterView;

  /**
   * The cast holds for any checked item, because each item built in getItems carries a FilterType
   * as its data.
   */
  private HabitatReservationList.FilterType getFilterType() {
    return (HabitatReservationList.FilterType) filterView.getSelectedData();
  }

  /**
   * Queries the session database again on every call, so counts and delete dialogs always reflect
   * the filter that is checked now.
   */
  private HabitatReservationList getReservations() {
    return getBkContext().session.database.getHabitatReservations()
        .getList(getBkContext(), getFilterType());
  }

  /**
   * Installed as the extra button only for players who can manage reservations; see updateMenu.
   */
  private final View.OnClickListener settingsClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      HabitatReservationSettingsController.openSettings(HabitatReservationController.this);
    }
  };

  @Override
  public String getControllerName() {
    return "HabitatReservationController";
  }

  @Override
  protected void initAdapters() {
    reservationAdapter = new ReservationListSections();
    // Edit mode is copied once here; onEditModeChanged pushes later changes.
    reservationAdapter.setEditMode(this.editMode);
    reservationListener = new ReservationEventListener(this);
  }

  @Override
  protected List createCells() {
    Set<Integer> selected = super.getSelectedIds();
    // The loop walks a copy because removing from the set being iterated would throw
    // ConcurrentModificationException.
    Set<Integer> reserved = new HashSet<>(selected);
    final IDatabase database = this.getBkContext().session.database;
    // drop selections whose entries no longer exist
    for (final Integer habitatId : reserved) {
      if (database.getHabitat(habitatId) == null) {
        selected.remove(habitatId);
      }
    }
    HabitatReservationList reservationList = getReservations();
    reservationAdapter.setFilterType(getFilterType());
    reservationAdapter.setReservations(reservationList);
    reservationAdapter.loadReservations(getBkContext());
    // Editing is offered only when the filtered list has entries, e.g. the OWN filter with zero
    // reservations disables the edit button.
    super.setEditEnabled(reservationList.size() > 0);
    super.updateButtons();

    List sections = new ArrayList(1);
    sections.add(new ReservationSection(reservationAdapter, this.getActivity(), selected,
        reservationListener, this));
    return sections;
  }

  @Override
  public void onViewCreated() {
    filterView =
        new SwitchGroupController(getActivity().getLayoutInflater(), getHeaderContainer(), this, this);
    // check takes an index, and index 2 is the third item from getItems, OWN, so the screen opens
    // on the player's own reservations.
    filterView.check(2);
    this.setTitleRes(R.string.castle_reservations);

    updateMenu();

    super.onViewCreated();
  }

  private void updateMenu() {
    final Player player = getSession().player;
    // Players without the manage permission still get the edit button, but only while the OWN
    // filter is checked.
    if (player.canManageReservations()
        || HabitatReservationList.FilterType.OWN.equals(filterView.getSelectedData())) {
      if (this.editMode) {
        setRightButton(android.R.drawable.ic_menu_close_clear_cancel, this.editClickListener);
        showDeleteBar();
      } else {
        setRightButton(R.drawable.edit, this.editClickListener);
        hideDeleteBar();
      }
    } else {
      hideRightButton();
      hideDeleteBar();
    }
    // The back button stays off while editing, so edit mode has to be left first.
    setBackButtonEnabled(!this.editMode);
    if (player.canManageReservations()) {
      setExtraRightButton(R.drawable.bar_setup, settingsClickListener);
    } else {
      setExtraRightButton(0, null);
    }
    updateButtons();
  }

  @Override
  public void onEditModeChanged() {
    updateMenu();
    reservationAdapter.setEditMode(editMode);
    // PrimaryCell rows are switched off while editing and back on afterwards.
    setCellsEnabled(PrimaryCell.class, 1, !this.editMode);
  }

  @Override
  public void onCheckedChanged(final RadioGroup group, final int checkedId) {
    // Ids selected under one filter may not exist in the next list, so the selection is cleared
    // before reloading.
    super.clearSelection();
    updateMenu();
    this.reload();
  }

  @Override
  protected int getDeleteAllCount() {
    return getReservations().getIds().length;
  }

  @Override
  public void onDeleteAll() {
    final HabitatReservationList reservationList = getReservations();
    // Only ids from the current filtered list are passed, so Delete All under OWN touches only the
    // player's own reservations.
    ReservationDialogs.confirmDeleteAll(this, reservationList.getIds(), false, false);
  }

  @Override
  public SwitchGroupController.RadioItem[] getItems() {
    // The order fixes the indexes used by check(2) in onViewCreated: DATE is 0, PLAYER is 1, OWN
    // is 2.
    return new SwitchGroupController.RadioItem[] {
        new SwitchGroupController.TextRadioItem(HabitatReservationList.FilterType.DATE,
            getBkContext().getString(R.string.date)),
        new SwitchGroupController.TextRadioItem(HabitatReservationList.FilterType.PLAYER,
            getBkContext().getString(R.string.player_segment_title)),
        new SwitchGroupController.TextRadioItem(HabitatReservationList.FilterType.OWN,
            getBkContext().getString(R.string.own)) };
  }

  @Override
  public void onDeleteSelected(final int[] id) {
    HabitatReservationList reservationList = getReservations();
    // When the selection covers the whole list, e.g. 3 ids for 3 reservations, edit mode is left
    // and the menu rebuilt before the dialog is shown. The dialog is shown in every case.
    if (reservationList.size() == id.length) {
      super.exitEditMode();
      updateMenu();
    }
    ReservationDialogs.confirmDeleteAll(this, id, false, false);
  }
}

/*
 * Lists castle reservations in one section, filtered by one of three segments: date, player or
 * own. setupViews adds the three segment buttons, maps their view ids to filter types in
 * filterTypes and selects the stored category, which defaults to OWN. createSections turns the
 * category back into a filter type, filters the database reservations and hands them to the
 * adapter and a new ReservationSection. A segment change stores the new category, clears the
 * selection and refreshes. The edit and settings buttons depend on the player's reservation rights
 * and on the checked segment.
 */
package com.dorrefen.bk.ui.map.controller;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.GameController;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservationList;
import com.dorrefen.bk.ui.alliance.AllianceController;
import com.dorrefen.bk.ui.alliance.controller.AllianceHelper;
import com.dorrefen.bk.ui.base.controller.SectionController;
import com.dorrefen.bk.ui.common.section.Section;
import com.dorrefen.bk.ui.map.adapter.ReservationListAdapter;
import reservation.ui.ReservationSection;
import com.dorrefen.bk.ui.view.HabitatListController;
import com.dorrefen.bk.util.IdCollections;
import com.dorrefen.bk.util.NavigationHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class HabitatReservationController extends SectionController {

    /**
     * Defines which category is currently visible.
     */
    enum Category {
        DATE, PLAYER, OWN
    }

    /**
     * Keyed by segment button view id; filled in setupViews because the ids exist only once the
     * buttons are added.
     */
    private final SparseArray<HabitatReservationList.FilterType> filterTypes = new SparseArray<HabitatReservationList.FilterType>();
    /**
     * Stays null until the first setupViews, which sets it to OWN; later setups keep the last
     * chosen category.
     */
    private Category category;
    private ReservationListAdapter reservationAdapter;
    private ReservationActionHandler actionHandler;
    private RadioButton dateButton;
    private RadioButton playerButton;
    private RadioButton ownButton;

    private final View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AllianceHelper.showReservationSettings(HabitatReservationController.this);
        }
    };

    @Override
    public void setupViews() {
        segmentedControl.setVisibility(View.VISIBLE);
        dateButton = segmentedControl.addButton(getActivity(), getContext().getString(R.string.date));
        playerButton = segmentedControl.addButton(getActivity(), getContext().getString(R.string.playersegmenttitle));
        ownButton = segmentedControl.addButton(getActivity(), getContext().getString(R.string.own));

        selectionActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectedReservations();
            }
        });

        setTitle(R.string.castle_reservations);

        if (category == null) {
            category = Category.OWN;
        }
        final int radioId = getCategoryRadioId(category);
        segmentedControl.selectButton(radioId);

        // Cleared so a repeated setup keeps only the entries for the buttons just added.
        filterTypes.clear();
        filterTypes.put(dateButton.getId(), HabitatReservationList.FilterType.DATE);
        filterTypes.put(playerButton.getId(), HabitatReservationList.FilterType.PLAYER);
        filterTypes.put(ownButton.getId(), HabitatReservationList.FilterType.OWN);
        // updateActionButtons looks up filterTypes with the checked button id, so the mapping must
        // be filled first.
        updateActionButtons();

        super.setupViews();
    }

    @Override
    protected void initialize() {
        super.initialize();
        // initialize our lists
        reservationAdapter = new ReservationListAdapter();
        reservationAdapter.setItemListener(itemListener);
        actionHandler = new ReservationActionHandler(this);
    }

    @Override
    protected List<Section> createSections() {
        // drop selected ids that no longer have a reservation
        for (Iterator<Integer> i = new HashSet<Integer>(selectedIds).iterator(); i
                .hasNext();) {
            int id = i.next();
            if (getContext().gameModel.database.getReservation(id) == null) {
                selectedIds.remove(id);
            }
        }

        // Category goes to a button id and then to a filter, e.g. PLAYER gives playerButton's id,
        // which maps to FilterType.PLAYER.
        final HabitatReservationList.FilterType filterType = filterTypes.get(getCategoryRadioId(category));
        final HabitatReservationList habitatReservationList = getModel().database.getReservations()
                .filter(getContext(), filterType);
        reservationAdapter.setReservations(habitatReservationList);
        reservationAdapter.setFilterType(filterType);
        reservationAdapter.setContext(getContext());

        ReservationSection reservationSection = new ReservationSection(reservationAdapter,
            getActivity(), selectedIds, actionHandler, this);

        List<Section> sections = new ArrayList<Section>(1);
        sections.add(reservationSection);

        return sections;
    }

    public void showReservation(HabitatReservation reservation) {
        NavigationHelper.openReservation(this, reservation.getId(), false, false);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup reports -1 when no button is checked; that case keeps the current category
        // and list.
        if (checkedId != -1) {
            // change the category only if one is selected
            category = getCategoryForRadioId(checkedId);
            // In selection mode, leaveSelectionMode is relied on to clear the selection; otherwise
            // it is cleared here directly.
            if (selectionMode) {
                // leaving multi-selection-mode clears the selection
                leaveSelectionMode();
            } else {
                selectedIds.clear();
            }
            onRefresh();
        }
    }

    public void showSelectedReservations() {
        // With an empty selection nothing opens; otherwise the selected ids open together as an
        // int array, then the selection is cleared.
        if (selectedIds.size() > 0) {
            NavigationHelper.openReservations(this, IdCollections.toIntArray(selectedIds), false, false);
            selectedIds.clear();
            updateSelectionState();
        }
    }

    public void openReservationAlliance(HabitatReservation reservation) {
        // The reservation id reaches AllianceController under the key RESERVATION_ID.
        Bundle bundle = new Bundle(1);
        bundle.putInt("RESERVATION_ID", reservation.getId());
        getParentController().openController(AllianceController.class, bundle);
    }

    /**
     * Needs the buttons from setupViews, since it reads their ids; each Category maps to exactly
     * one button.
     */
    private int getCategoryRadioId(Category category) {
        int value = -1;
        switch (category) {
        case DATE:
            value = dateButton.getId();
            break;
        case PLAYER:
            value = playerButton.getId();
            break;
        case OWN:
            value = ownButton.getId();
        }
        return value;
    }

    /**
     * Any id matching none of the three buttons falls back to OWN.
     */
    private Category getCategoryForRadioId(int radioId) {
        Category category = Category.OWN;
        if (radioId == ownButton.getId()) {
            category = Category.OWN;
        } else if (radioId == dateButton.getId()) {
            category = Category.DATE;
        } else if (radioId == playerButton.getId()) {
            category = Category.PLAYER;
        }
        return category;
    }

    @Override
    public void onReturn() {
        updateActionButtons();
        ((GameController) getParentController()).updateNavigation();
        closeControllers(HabitatListController.class, 1);
    }

    private void updateActionButtons() {
        // The edit button shows with reservation rights or in the Own segment, e.g. without rights
        // on the Date segment the filter is DATE, so the second button and the selection bar are
        // hidden.
        if (getModel().player.hasReservationRights() || HabitatReservationList.FilterType.OWN.equals(filterTypes.get(segmentedControl.getCheckedRadioButtonId()))) {
            // "MultiPick" and "Edit" buttons only available in Own Reservations or with reservation rights
            if (selectionMode) {
                // Both states use editClickListener; only the icon and the selection bar's
                // visibility differ.
                setSecondButton(android.R.drawable.ic_menu_close_clear_cancel,
                        editClickListener);
                selectionBar.setVisibility(View.VISIBLE);
                updateSelectionState();
            } else {
                setSecondButton(android.R.drawable.ic_menu_edit, editClickListener);
                selectionBar.setVisibility(View.GONE);
            }
        } else {
            setSecondButton(0, null);
            selectionBar.setVisibility(View.GONE);
        }

        // The settings button ignores the checked segment and depends only on reservation rights.
        if (getModel().player.hasReservationRights()) {
            // Reservation Settings only available with reservation rights
            setThirdButton(R.drawable.bar_setup, settingsClickListener);
        } else {
            setThirdButton(0, null);
        }

    }
}

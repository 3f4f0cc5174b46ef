/*
 * Shows the units of one troop type at or from one habitat as a single list section. A caller
 * pushes it through showHabitatUnits or showUnitsAtCurrentHabitat, which store the destination id
 * and troop type in the arguments bundle. readArguments reads them back, and createSections then
 * configures a HabitatUnitDataSource, loads it and wraps it in one HabitatUnitSection. A
 * destination id of 0 is replaced by the session's current habitat each time it is needed. When
 * the troop type reports the units as recallable, a toolbar button opens the recall-all screen for
 * the same habitat and type.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

public class HabitatUnitController extends ListViewController {

	private HabitatUnitDataSource dataSource;
	/**
	 * Built on the same dataSource instance as the section, so both work on one set of selected
	 * unit counts.
	 */
	private HabitatUnitEventListener adapter;

	/**
	 * Set only by readArguments; createSections dereferences it, so readArguments must run first.
	 */
	private UnitStationedDataSource.TroopType troopType;
	private int destinationHabitatId;


    /**
     * Static accessors let the anonymous click listener reach the private state.
     */
    static UnitStationedDataSource.TroopType getTroopType(final HabitatUnitController controller) {
        return controller.troopType;
    }

    static int getDestinationHabitatId(final HabitatUnitController controller) {
        return controller.resolveDestinationHabitatId();
    }

    /**
     * Resolved on every call rather than stored. For example, destHabitatId 0 with the session's
     * habitat id 42 gives 42, and it follows the session if its habitat changes.
     */
    private int resolveDestinationHabitatId() {
		return destinationHabitatId == 0 ? getBkContext().session.getHabitat().getId() : destinationHabitatId;
	}


	/**
	 * The keys "destHabitatId" and "type" must match the ones readArguments reads.
	 */
	public static void showHabitatUnits(Controller controller, int targetId, UnitStationedDataSource.TroopType type) {
		Bundle arguments = new Bundle(2);

		arguments.putInt("destHabitatId", targetId);
		arguments.putSerializable("type", type);
		controller.getNavigator().pushController(HabitatUnitController.class, arguments);
	}

	public static void showUnitsAtCurrentHabitat(Controller controller, UnitStationedDataSource.TroopType type) {
		showHabitatUnits(controller, 0, type);
	}

	private void addRecallButton() {
		addToolbarButton(R.drawable.button_troops_return, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Passes the resolved id, so the recall screen never receives 0 from here.
                RecallAllUnitsController.showRecallAllUnits(HabitatUnitController.this, getDestinationHabitatId(HabitatUnitController.this), getTroopType(HabitatUnitController.this));
			}
		});

	}

	@Override
	public String getControllerName() {
		return "HabitatUnitController";
	}

	@Override
	protected void initDataSources() {
		dataSource = new HabitatUnitDataSource();
		adapter = new HabitatUnitEventListener(this, dataSource);
	}

	@SuppressWarnings({ "unchecked", "ConstantConditions" })
	@Override
	protected List createSections() {
		BkContext bkContext = getBkContext();
		BkSession session = bkContext.session;
		int destinationHabitatId = resolveDestinationHabitatId();

        HabitatList empireHabitats = session.player.getHabitatList();
        Habitat destinationHabitat = empireHabitats.findById(destinationHabitatId);
        // Owned means the destination is found in the player's own habitat list; the troop type
        // combines this with the ids to decide whether a recall is possible.
        boolean isHabitatOwned = destinationHabitat != null;
		if (troopType.isRecallable(isHabitatOwned, destinationHabitatId, empireHabitats, session.getHabitat())) {
			addRecallButton();
		} else {
			hideButtons();
		}
        super.setupSections();
        // Troop type and habitat id must be set before loadSections, which reads both.
        dataSource.setTroopType(troopType);
        dataSource.setHabitatId(destinationHabitatId);
        dataSource.loadSections(getBkContext());

		List sections = new ArrayList<>(1);
		sections.add(new HabitatUnitSection(dataSource, getActivity(), adapter, this));
		return sections;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readArguments() {
		super.readArguments();
		Bundle arguments = getArguments();
		troopType = (UnitStationedDataSource.TroopType) arguments.getSerializable("type");
		// A missing id falls back to 0, which later resolves to the current habitat.
		destinationHabitatId = arguments.getInt("destHabitatId", 0);
	}
}

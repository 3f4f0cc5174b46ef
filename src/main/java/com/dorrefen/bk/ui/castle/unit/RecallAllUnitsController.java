/*
 * Presents a list of units that can be recalled for one troop type and destination, and sends the
 * recall after a confirmation. showRecallAllUnits stores the destination id and troop type.
 * readArguments reads them back and sets the title from the troop type. createSections asks the
 * troop type to count the units and fills a RecallSelectionStore backed by the activity's private
 * preferences, then wraps it in one RecallAllUnitsSection. showRecallConfirmation asks yes or no;
 * yes runs a network request that passes the store's selected items to the troop type's recall.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import network.NetworkRequest;

public class RecallAllUnitsController extends ListViewController {

	private RecallSelectionStore dataSource;
	private RecallAllUnitsEventListener adapter;
	private int destinationHabitatId;

	private UnitStationedDataSource.TroopType troopType;

    /**
     * Static accessors let the anonymous listener and request classes reach the private state.
     */
    static RecallSelectionStore getDataSource(final RecallAllUnitsController controller) {
        return controller.dataSource;
    }

    static UnitStationedDataSource.TroopType getTroopType(final RecallAllUnitsController controller) {
        return controller.troopType;
    }

    static int getDestinationHabitatId(final RecallAllUnitsController controller) {
        return controller.resolveDestinationHabitatId();
    }

    /**
     * A destination id of 0 resolves to the session's current habitat on every call.
     */
    private int resolveDestinationHabitatId() {
		return destinationHabitatId == 0 ? getBkContext().session.getHabitat().getId() : destinationHabitatId;
	}

	/**
	 * These keys differ from HabitatUnitController's and must match the ones readArguments reads
	 * here.
	 */
	public static void showRecallAllUnits(Controller controller, int destinationHabitatId, UnitStationedDataSource.TroopType troopType) {
		Bundle args = new Bundle(2);
		args.putInt("destinationHabitatId", destinationHabitatId);
		args.putSerializable("troopType", troopType);
		controller.getNavigator().presentController(RecallAllUnitsController.class, args);
	}

	@Override
	public String getControllerName() {
		return "RecallAllUnitsController";
	}

	@Override
	protected void initDataSources() {
		// The store is given the activity's private preferences.
		dataSource = new RecallSelectionStore(getBkActivity().getPreferences(android.content.Context.MODE_PRIVATE));
		adapter = new RecallAllUnitsEventListener(this, dataSource);
	}

	
	@SuppressWarnings("unchecked")
	@Override
	protected List createSections() {
		int destinationHabitatId = resolveDestinationHabitatId();
		HabitatList empireHabitats = getBkContext().session.player.getHabitatList();
        final Habitat selectedHabitat = getBkContext().session.getHabitat();
        // Counts are computed from the player's habitats, the selected habitat and the resolved
        // destination, and must be set before buildSections.
        dataSource.setUnitCounts(troopType.countUnits(empireHabitats, selectedHabitat, destinationHabitatId));
		dataSource.setTroopType(troopType);
		dataSource.buildSections(getBkContext());

		List sections = new ArrayList<>(1);
		sections.add(new RecallAllUnitsSection(dataSource, getActivity(), adapter));
		return sections;
	}

	@Override
	public void readArguments() {
		super.readArguments();
		Bundle args = getArguments();
		destinationHabitatId = args.getInt("destinationHabitatId", 0);
		troopType = (UnitStationedDataSource.TroopType) args.getSerializable("troopType");
		// The bundle must hold a troop type, since its recall label is read here.
		setTitle(troopType.getRecallLabel());
	}
	

	
	/**
	 * uid only fills the number in the message. The selection is read when the request executes,
	 * not when the dialog opens.
	 */
	public void showRecallConfirmation(final int uid) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				runRequest(new NetworkRequest() {
					@Override
					public void execute() throws NetworkException {
                        final Set selectedItems = getDataSource(RecallAllUnitsController.this).getSelectedItems();
                        final BkSession bkSession = getBkContext().session;
                        final int targetHabitat = getDestinationHabitatId(RecallAllUnitsController.this);
                        // Units are recalled from the session's current habitat toward the
                        // resolved destination.
                        final int sourceHabitat = bkSession.getHabitat().getId();
                        getTroopType(RecallAllUnitsController.this).recall(bkSession, sourceHabitat, targetHabitat, selectedItems);
					}
					@Override
					public void onStart() {
						// Hides the activity's progress dialog when the request starts.
						getBkActivity().hideProgressDialog();
					}
				});
			}
		};

		// The No button and cancelling close the dialog without sending anything.
		new AlertDialogs.AlertDialogBuilder().setTitle(this.troopType.getRecallLabel()).setMessage(getString(R.string.do_you_really_want_to_recall_xd_troops, uid))
				.setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no).setCancelable(true).setActivity(getActivity())
				.show();
	}
}

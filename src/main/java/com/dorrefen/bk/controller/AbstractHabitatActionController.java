/*
 * Base class for screens that act from the selected habitat on a target map habitat. onViewCreated
 * reads the target from the "map_habitat" argument and runs setup, which zeroes the capacity
 * counters and loads the source habitat from the session. Subclasses supply getInfoFile and
 * onButtonFired, and setupBottom wires them to the commit item's info icon and its main click.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.ShowUnitListener;
import com.dorrefen.bk.ext.UpdateSeekbarsListener;
import com.dorrefen.bk.map.data.MapHabitat;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.view.items.IconTextIconItem;
import com.dorrefen.bk.view.items.InformationView;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractHabitatActionController extends Controller implements
		UpdateSeekbarsListener, ShowUnitListener {
	/**
	 * Of the four selection maps, setup clears only this one; rates, unitSelection and
	 * resourceSelection keep their contents across setup and refresh.
	 */
	protected final Map<Integer, Integer> selectedUnits = new HashMap<Integer, Integer>();
	protected final Map<Integer, Integer> rates = new HashMap<Integer, Integer>();

	protected final SparseArray<Integer> unitSelection = new SparseArray<Integer>();
	protected final SparseArray<Integer> resourceSelection = new SparseArray<Integer>();

	protected Habitat srcHabitat;
	protected MapHabitat destHabitat;

	protected Integer resultAmount;
	protected Integer maximumCapacity;
	protected Integer usedCapacity;

	protected IconTextIconItem btnCommit;
	
	/**
	 * destHabitat is assigned here before setup runs, and setupHeader reads its name, so
	 * setupHeader has to be called after this.
	 */
	public void onViewCreated() {
		super.onViewCreated();
		destHabitat = (MapHabitat) getArguments().get("map_habitat");
		setup();
	}
	
	public void updateTitleBar() {
		setTitle(Session.current.selectedHabitat().name);
		super.updateTitleBar();
	}

	public void setupHeader() {
		TextView headline = (TextView) getView().findViewById(
				R.id.exchange_header);
		headline.setText(getString(R.string.target_habitat));

		InformationView targetName = (InformationView) getView()
				.findViewById(R.id.target_name);
		targetName.setBackgroundResource(R.drawable.ui_item_background_single);
		targetName.setLabel(destHabitat.name);
		targetName.setIcon(R.drawable.button_castle);
	}

	/**
	 * The info icon opens an InfoController for the subclass's getInfoFile; a tap on the item
	 * itself calls onButtonFired.
	 */
	public void setupBottom() {

		btnCommit = (IconTextIconItem) getView().findViewById(
				R.id.result_action);
		btnCommit.setRightIcon(android.R.drawable.ic_menu_info_details);
		btnCommit
				.setBackgroundResource(R.drawable.ui_item_background_single);
		btnCommit.setRightIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// create and display info dialog
				new InfoController(getActivity(), getInfoFile()).show();
			}

		});

		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonFired();
			}
		});

	}

	public abstract String getInfoFile();
	
	public abstract void onButtonFired();

	/**
	 * Opens the unit details screen in the parent controller, passing the unit key under "unitPk".
	 */
	public void onShowUnit(Integer unitPk) {
		Bundle arg = new Bundle();
		arg.putInt("unitPk", unitPk);
		getParentController().openController(UnitDetailsViewController.class, arg);
	}

	/**
	 * Sets resultAmount, maximumCapacity and usedCapacity to 0 and selects srcHabitat by
	 * Session.current.selectedHabitatId, so the source follows whatever habitat is selected at the
	 * time of each call.
	 */
	public void setup() {
		resultAmount = 0;
		maximumCapacity = 0;
		usedCapacity = 0;
		this.selectedUnits.clear();

		int habitatId = Session.current.selectedHabitatId;
		srcHabitat = Session.current.habitats.get(habitatId);

		resultAmount = 0;
		maximumCapacity = 0;
		usedCapacity = 0;
	}

	/**
	 * After the base refresh, setup is posted with runOnUiThread rather than run on the calling
	 * thread.
	 */
	public void refresh() {
		super.refresh();
		runOnUiThread(new Runnable() {

			public void run() {
				setup();
			}
		});
	}

	/**
	 * Builds a non-cancelable dialog whose single OK button only dismisses it, so the user must
	 * tap OK to close it.
	 */
	public void showErrorDialog(String title, String message) {
		new BkAlertDialog.Builder(getActivity())
				.setCancelable(false)
				.setTitle(title)
				.setMessage(message)
				.setDismissButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

}

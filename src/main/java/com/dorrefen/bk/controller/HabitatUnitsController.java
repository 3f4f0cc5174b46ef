/*
 * Shows one HabitatUnit, a group of troops tied to a source and a target habitat, and lets the
 * player recall part of it. Battle type 0 gives a read-only list whose rows open unit details.
 * Every other type gives one slider per unit type plus a recall or send-home action. Slider
 * changes arrive through onUnitSelectionChange and are kept in selectedUnits and deselectedUnits,
 * which persist across refreshes. onRecallTroops sends selectedUnits over the network and clears
 * both, and refresh re-runs setup, which re-reads the arguments each time.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.ext.ShowUnitListener;
import com.dorrefen.bk.ext.UpdateSeekbarsListener;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatUnit;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.HeaderView;
import com.dorrefen.bk.view.items.IconTextIconItem;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.SliderItem;
import com.dorrefen.bk.view.items.UnitSliderItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HabitatUnitsController extends Controller implements UpdateSeekbarsListener, ShowUnitListener{
	
	private HabitatUnit habitatUnit;
	/**
	 * Set by setupSource to the habitat named in the header. The recall condition in
	 * setupUnitSliderSection reads it, so setupSource must run first.
	 */
	private Habitat habitat;
	/**
	 * Zero unless the sections were built for a destination filter; it changes which habitat the
	 * header shows and hides the silver panel.
	 */
	private int destinationHabitatId;
	private ItemListView silver;
	/**
	 * Defines with which action the controller sends the selected troops back.
	 */
	private Integer returnType;
	private String title;
	
	/**
	 * Maps a unit id to the amount chosen for recall. An id is seeded with its full amount the
	 * first time it is shown.
	 */
	private final Map<Integer, Integer> selectedUnits = new HashMap<Integer, Integer>();
	/**
	 * Ids the user moved to zero, kept so the seeding step does not restore their full amount on
	 * the next setup.
	 */
	private final Set<Integer> deselectedUnits = new HashSet<Integer>();
	private UnitSliderItemList unitSliders;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.view_troops, container, false);
        silver = (ItemListView) view.findViewById(R.id.resources_list);
        return view;
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		setup();
	}
	
	public void setup() {
		Bundle args = getArguments();
		habitatUnit = (HabitatUnit) args.getSerializable("habitatUnit");
		destinationHabitatId = args.getInt("destHabitatId");
		
		// Battle type 2 recalls with return type 3 and may show the silver panel; every other type
		// uses return type 1.
		if (habitatUnit.battleType.equals(BattleType.valueOf(2))) {
			
			// Show the silver view only if the source habitat is ours and the target habitat has conquest points.
			if (habitatUnit.sourceHabitat != null
					&& Session.current.habitats.get(habitatUnit.sourceHabitat.id) != null
					&& Session.current.conquestPointDictionary.get(habitatUnit.habitat.id) != null
					&& destinationHabitatId == 0) {
				silver.setVisibility(View.VISIBLE);
			}
			returnType = 3;
		} else {
			returnType = 1;
		}
		title = args.getString("title");

		// Type 0 is shown read-only; all other types get sliders and a recall action.
		if (habitatUnit.battleType.equals(BattleType.valueOf(0))) {
			setupOwnSection();
		} else {
			setupUnitSliderSection();
		}
	}

	private void setupUnitSliderSection() {
		unitSliders = (UnitSliderItemList) getView().findViewById(R.id.units);
		unitSliders.removeAllViews();

		if (title != null) {
			unitSliders.setHeader(title);
		}
		if (habitatUnit == null || habitatUnit.habitatUnits == null
				|| habitatUnit.habitatUnits.size() <= 0) {
			unitSliders.setVisibility(View.GONE);
		} else {
			unitSliders.setVisibility(View.VISIBLE);
			if(habitatUnit.habitat.nextBattleDate != null)
				unitSliders.setFooter(getString(R.string.next_battle, DateTimeUtils.getDateCompleteString(getContext(), habitatUnit.habitat.nextBattleDate)));
			
			setupSource(unitSliders);
			
			// Sorting makes the rows appear in ascending unit id order on every setup.
			ArrayList<Integer> ids = new ArrayList<Integer>(habitatUnit.habitatUnits.keySet());
			Collections.sort(ids);

			for (Integer id : ids) {
				// New ids start at their full amount, so all troops are selected by default; ids
				// the user already chose or deselected keep that choice.
				if (selectedUnits.get(id) == null && !deselectedUnits.contains(id)) {
					selectedUnits.put(id, habitatUnit.habitatUnits.get(id));
				}
				Unit unit = Session.current.model.units.findById(id);
				SliderItem unitSlider = new SliderItem(getContext());
				unitSlider.setSliderId(id);
				unitSlider.setId(id);
				unitSlider.setThumbDrawableId(unit.iconId);
				unitSlider.setMaximumValue(habitatUnit.habitatUnits.get(id), true);
				unitSlider.setLabel(getContext().getString(unit.nameId));
				int chosen = selectedUnits.containsKey(id) ? selectedUnits.get(id) : 0;
				unitSlider.setSeekbarValue(chosen);
				// The left value is what stays and the right value is what is chosen: with 10
				// units and 4 chosen, left shows 6 and right shows 4.
				unitSlider.setLeftButtonValue(habitatUnit.habitatUnits.get(id) - chosen);
				unitSlider.setRightButtonValue(chosen);

				unitSlider.setOnSeekBarChangeListener(unitSliders);
				
				unitSliders.addView(unitSlider);
			}

			// Offer the recall action only if the shown habitat is not the selected one or belongs to the player,
			// and transit troops are not already at the selected habitat.
			if ((habitat.id.intValue() != Session.current.selectedHabitatId.intValue()
					|| Session.current.habitats.get(habitat.id) != null)
				&& (!habitatUnit.battleType.equals(BattleType.valueOf(2))
						|| (habitatUnit.battleType.equals(BattleType.valueOf(2))
								&& habitatUnit.habitat.id.intValue() != Session.current.selectedHabitatId.intValue()))) {
				IconTextIconItem troopsActionItem = new IconTextIconItem(getContext());
				troopsActionItem.removeRightIcon();

				// Return type 1 gets the defense-return icon; return type 3 gets the attack-return
				// icon.
				if (returnType.intValue() == 1) {
					troopsActionItem.setIcon(R.drawable.transit_defense_return);
				} else {
					troopsActionItem.setIcon(R.drawable.transit_attack_return);
				}
				// Both labels run the same recall call; only the wording changes, depending on
				// whether the selected habitat is the source.
				if (Session.current.selectedHabitatId.intValue() == habitatUnit.sourceHabitat.id.intValue()) {
					// Recall troops
					troopsActionItem.setLabel(getContext().getString(R.string.recall_troops));
					troopsActionItem.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							onRecallTroops();
						}
					});
				} else {
					// Send troops home
					troopsActionItem.setLabel(getContext().getString(R.string.send_troops_home));
					troopsActionItem.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							onRecallTroops();
						}
					});
				}
				unitSliders.addView(troopsActionItem);
			}
		}
		// Registers this controller with the list as its UpdateSeekbarsListener, which provides
		// onUnitSelectionChange.
		unitSliders.setOnUpdateSeekbarsListener(this);
		
		// Shows the conquest point value stored for the target habitat.
		if(silver.getVisibility() == View.VISIBLE){
			silver.removeAllViews();
			silver.setHeader(getContext().getString(R.string.silver));
			Integer value = Session.current.conquestPointDictionary.get(habitatUnit.habitat.id);
			InformationView silverInformation = new InformationView(getContext());
			// The silver icon and name come from the second-to-last game resource, so this relies
			// on the order of Session.current.model.resources.
			silverInformation.setIcon(((GameResource) Session.current.model.resources.get(Session.current.model.resources.size() - 2)).iconId);
			silverInformation.setLabel(getContext().getString(((GameResource) Session.current.model.resources.get(Session.current.model.resources.size() - 2)).nameId), String.valueOf(value));
			silver.addView(silverInformation);
		}
	}

	private void setupOwnSection() {
		unitSliders = (UnitSliderItemList) getView().findViewById(R.id.units);
		unitSliders.setVisibility(View.GONE);
		ItemListView ownUnits = (ItemListView) getView().findViewById(R.id.own_units);
		ownUnits.removeAllViews();

		if (title != null) {
			ownUnits.setHeader(title);
		}
		if (habitatUnit == null || habitatUnit.habitatUnits == null
				|| habitatUnit.habitatUnits.size() <= 0) {
			ownUnits.setVisibility(View.GONE);
		} else {
			ownUnits.setVisibility(View.VISIBLE);
			if(habitatUnit.habitat.nextBattleDate != null)
				ownUnits.setFooter(getString(R.string.next_battle, DateTimeUtils.getDateCompleteString(getContext(), habitatUnit.habitat.nextBattleDate)));
			
			setupSource(ownUnits);
			
			ArrayList<Integer> ids = new ArrayList<Integer>(habitatUnit.habitatUnits.keySet());
			Collections.sort(ids);

			for (Integer id : ids) {
				Unit unit = Session.current.model.units.findById(id);
				InformationView unitSlider = new InformationView(getContext());
				// The row's view id is its unit id, which the click handler passes to onShowUnit.
				unitSlider.setId(id);
				unitSlider.setIcon(unit.iconId);
				unitSlider.setLabel(getContext().getString(unit.nameId), String.valueOf(habitatUnit.habitatUnits.get(id)));
				unitSlider.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onShowUnit(v.getId());
					}
				});
				
				ownUnits.addView(unitSlider);
			}
		}
	}
	
	public void setupSource(ItemListView view) {
		Habitat targetHabitat = habitatUnit.habitat;
		Habitat source = habitatUnit.sourceHabitat;
		
		Habitat currentHabitat = Session.current.selectedHabitat();
		
		// When the selected habitat sent the troops and no destination filter is set, the header
		// names the target; otherwise it names the source.
		if(currentHabitat.id.intValue() == source.id.intValue() && destinationHabitatId == 0){
			habitat = targetHabitat;
		}
		else{
			habitat = source;
		}
		// No header is added when the habitat is missing or its id is zero or less.
		if(habitat != null && habitat.id != null && habitat.id > 0){
			
			HeaderView sourceHeaderItem = new HeaderView(getContext());
			
			view.addView(sourceHeaderItem);
			sourceHeaderItem.setLabel(habitat.name, habitat.points.toString());
			sourceHeaderItem.setIcon(R.drawable.center_habitat);
			sourceHeaderItem.makeRightIconInvisible();
			sourceHeaderItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCoordinates(new Point(habitat.mapX, habitat.mapY));
				}
			});
		}	
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void refresh() {
		super.refresh();
		runOnUiThread(new Runnable() {
			public void run() {
				// Runs a full setup again, so the sliders are rebuilt from the stored selection.
				setup();
			}
		});
	}
	
	@Override
	public void onUnitSelectionChange(Integer unitId, Integer amount, boolean fromUser) {
		// An id with no entry counts as 0.
		Integer currentAmount = 0;
		if (selectedUnits.containsKey(unitId)) {
			currentAmount = selectedUnits.get(unitId);
		}

		// Example: unit 5 starts at 10. Moving it to 0 adds 5 to deselectedUnits and drops it from
		// selectedUnits, so the next setup leaves it at 0. Negative amounts change nothing.
		if (amount > 0) {
			selectedUnits.put(unitId, amount);
			deselectedUnits.remove(unitId);
		} else if (amount == 0) {
			deselectedUnits.add(unitId);
			if (currentAmount > 0) {
				selectedUnits.remove(unitId);
			}
		}

	}
	
	/**
	 * Call the network method to send the selected troops back home.
	 */
	public void onRecallTroops() {
		// With nothing selected, an info dialog is shown instead of a network call.
		if (selectedUnits.size() > 0) {
			AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

				@Override
				public void doNetwork() throws NetworkException, NetworkError {
					// Sends the target id, the source id, the selected map encoded by
					// StringUtils.urlDict, and returnType.
					Session.current.transitActionRecallUnits(habitatUnit.habitat.id,
							habitatUnit.sourceHabitat.id,
							StringUtils.urlDict(selectedUnits),
							returnType);
				}

				@Override
				public void onPostExecute() {
					// Clearing both collections means the next setup selects every unit at its
					// full amount again.
					selectedUnits.clear();
					deselectedUnits.clear();
				}
			});
		} else {
			showInfoDialog();
		}

	}

	
	@Override
	public void onShowUnit(Integer unitId) {
		Bundle args = new Bundle();
		args.putInt("unitPk", unitId);

		// The details screen opens in the parent controller, keyed by "unitPk".
		getParentController().openController(UnitDetailsViewController.class, args);	
	}

	
	@Override
	public void onResourceSelectionChange(Integer reourceId, Integer amount, boolean fromUser) {

	}
	
	/**
	 * Shows an invalid-input dialog whose OK button only dismisses it.
	 */
	public void showInfoDialog(){
		String title = getString(R.string.invalid_input);
		String message = getString(R.string.no_untis_were_assigned);
		new BkAlertDialog.Builder(getActivity()).setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}

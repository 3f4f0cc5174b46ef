/*
 * Builds the troop sections for the selected habitat, adding one HabitatUnitsController section
 * per HabitatUnit entry. The entries are chosen by the "type" argument and an optional
 * "destHabitatId". Each setup first removes the existing sections, so it can run again safely.
 * refresh re-runs setup on the UI thread between beforeUpdate and afterUpdate.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatUnits;

public class HabitatUnitSectionsController extends SectionController {
	
	@Override
	public void onViewCreated() {
		setup();
		super.onViewCreated();
	}

	public void setup() {
		removeSections();
		
		setTitle(Session.current.selectedHabitat().name);
		updateTitleBar();
		Bundle args = getArguments();
		
		HabitatUnits habitatUnits = new HabitatUnits();
		String title;

		// Type 1 and 2 filter a habitat's own units for attacking or defending troops. Type 3 and
		// any other value filter its external units the same way. Each branch also picks the
		// header title.
		int habitatUnitType = args.getInt("type");
		
		int destHabitatId = 0;
		// An absent key leaves 0, which means only the selected habitat is used. A nonzero id
		// instead merges the matching units from every habitat in the session.
		if(args.containsKey("destHabitatId")) destHabitatId = args.getInt("destHabitatId");
		
		Habitat habitat = Session.current.selectedHabitat();
		if(habitatUnitType == 1){
			title = getString(R.string.offending_troops);
			if(destHabitatId == 0) habitatUnits = habitat.habitatUnits.filterAttackingUnits(destHabitatId);
			else{
				for(Habitat h : Session.current.habitats.asList(getContext())){
					habitatUnits.addAll(h.habitatUnits.filterAttackingUnits(destHabitatId));
				}
			}
		}
		else if(habitatUnitType == 2){
			title = getString(R.string.defending_troops);
			if(destHabitatId == 0) habitatUnits = habitat.habitatUnits.filterDefendingUnits(destHabitatId);
			else{
				for(Habitat h : Session.current.habitats.asList(getContext())){
					habitatUnits.addAll(h.habitatUnits.filterDefendingUnits(destHabitatId));
				}
			}
		}
		else if(habitatUnitType == 3){
			title = getString(R.string.outbound_attacking_troops);
			if(destHabitatId == 0) habitatUnits = habitat.externalHabitatUnits.filterAttackingUnits(destHabitatId);
			else{
				for(Habitat h : Session.current.habitats.asList(getContext())){
					habitatUnits.addAll(h.externalHabitatUnits.filterAttackingUnits(destHabitatId));
				}
			}
		}else{
			title = getString(R.string.outbound_defending_troops);
			if(destHabitatId == 0) habitatUnits = habitat.externalHabitatUnits.filterDefendingUnits(destHabitatId);
			else{
				for(Habitat h : Session.current.habitats.asList(getContext())){
					habitatUnits.addAll(h.externalHabitatUnits.filterDefendingUnits(destHabitatId));
				}
			}
		}
		
		// A null or empty result adds no sections, and the old ones were already removed above, so
		// the list stays empty.
		if(habitatUnits == null || habitatUnits.size() <= 0) return;
		
		for (int i = 0; i < habitatUnits.size(); i++) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("habitatUnit", habitatUnits.get(i));
			bundle.putInt("destHabitatId", destHabitatId);
			// Only the first section gets the title, so it shows once as a header above the whole
			// group.
			if ( i == 0){
				bundle.putString("title", title);
			}
			addSection(HabitatUnitsController.class, bundle);
		}
	}

	@Override
	public void refresh() {
		super.beforeUpdate();
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				setup();
				afterUpdate();
			}
		});
	}


}

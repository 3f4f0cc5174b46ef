/*
 * A list of unit sliders for moving units out of a habitat, together with three information views
 * for transport duration, arrival time and capacity. It listens to the SeekBars it is registered
 * on: each progress change splits the slider's maximum between its right and left button values
 * and forwards the id and amount to the update listener. The update overloads fill the information
 * views from the habitat's stationed units, or hide the whole list when none are stationed.
 * getSelectedUnits sums the right-hand values of all sliders.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.SeekBar;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.UpdateSeekbarsListener;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatUnit;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.ItemListView;

public class UnitSliderItemList extends ItemListView implements SeekBar.OnSeekBarChangeListener {
	
	private UpdateSeekbarsListener updateListener;
	/**
	 * These are public, set from outside, and written to directly by update and setArrivalIcon.
	 */
	public InformationView durationInformationView;
	public InformationView arrivalInformationView;
	public InformationView capacityInformationView;
	
	public UnitSliderItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Restores slider positions keyed by view id; children that are not SliderItem, or whose id
	 * has no saved entry, keep their current progress.
	 */
	public void setSavedSelection(SparseArray<Integer> savedSelection) {
		for(int i = 0; i<this.getChildCount(); i++) {
			if(this.getChildAt(i) instanceof SliderItem) {
				SliderItem slider = (SliderItem) this.getChildAt(i);
				if(savedSelection.get(slider.getId()) != null) {
					slider.setProgress(savedSelection.get(slider.getId()));
				}
			}
		}
	}
	
	public UnitSliderItemList(Context context) {
		this(context, null);
	}
	
	public void setOnUpdateSeekbarsListener(UpdateSeekbarsListener listener) {
		updateListener = listener;
	}
	
	
	public void update(Habitat habitat, Integer totalCapacity, Integer capacityUsed, Integer duration, String arrival){
		
		HabitatUnit habitatUnit = null;
		// The stationed unit is looked up only when the habitat has a non-empty unit list;
		// otherwise habitatUnit stays null and the list is hidden below.
		if (habitat.habitatUnits != null && habitat.habitatUnits.size()>0) {
			 habitatUnit = habitat.habitatUnits.getStationedUnit();
		}
		
		if (habitatUnit == null || habitatUnit.habitatUnits == null || habitatUnit.habitatUnits.size()<= 0) {
			this.setVisibility(View.GONE);
		}
		else{
			durationInformationView.setLabel(this.getContext().getString(R.string.transport_duration),StringUtils.formatSeconds(duration));
			arrivalInformationView.setLabel(this.getContext().getString(R.string.destination_eta), arrival);
			
			// Capacity reads used over total, e.g. 12 used of 40 gives "12 / 40"; a null Integer
			// prints as "null".
			String capacity = capacityUsed+" / "+ totalCapacity;
			capacityInformationView.setLabel(this.getContext().getString(R.string.transport_capacity), capacity);
			
		}
	}
	
	/**
	 * Only SliderItem children count, so sliders with right values 3 and 5 give a total of 8.
	 */
	public int getSelectedUnits(){
		int cnt = 0;
		for(int i = 0; i<this.getChildCount();i++){
			if(this.getChildAt(i) instanceof SliderItem) {
				cnt = cnt + ((SliderItem) this.getChildAt(i)).getRightButtonValue();
			}
		}
		return cnt;
		
	}
	
	public void setArrivalIcon(int iconid) {
		arrivalInformationView.setIcon(iconid);
	}
	
	public void update(Habitat habitat, Integer duration, String arrival){
		
		HabitatUnit habitatUnit = null;
		if (habitat.habitatUnits != null && habitat.habitatUnits.size()>0) {
			 habitatUnit = habitat.habitatUnits.getStationedUnit();
		}
		
		if (habitatUnit == null || habitatUnit.habitatUnits == null || habitatUnit.habitatUnits.size()<= 0) {
			this.setVisibility(View.GONE);
		}
		else{
			durationInformationView.setLabel(this.getContext().getString(R.string.transport_duration),StringUtils.formatSeconds(duration));
			arrivalInformationView.setLabel(this.getContext().getString(R.string.destination_eta), arrival);
		}
	}
	
	
	public void update(Integer totalCapacity, Integer capacityUsed){
		String capacity = capacityUsed+" / "+ totalCapacity;
		capacityInformationView.setLabel(this.getContext().getString(R.string.transport_capacity), capacity);
	}
	
	/**
	 * The SliderItem is found by the SeekBar's id, so each SeekBar id must match a SliderItem
	 * child.
	 */
	public void updateSlider(int progress, int id){
		SliderItem slider = (SliderItem) this.findViewById(id);
		slider.setRightButtonValue(progress);
		Integer maxAmount = slider.getMaximumValue();
		// The right button gets the chosen amount and the left the remainder: with a maximum of 10
		// and progress 4, the buttons read 4 and 6.
		slider.setLeftButtonValue(maxAmount - progress);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int id = seekBar.getId();
		this.updateSlider(progress, id);
		// Programmatic progress changes reach the listener as well as touch ones, and fromUser
		// tells them apart.
		updateListener.onUnitSelectionChange(id, progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		//do nothing
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		//do nothing
	}

}

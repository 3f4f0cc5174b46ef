/*
 * Holds SliderItems for picking resource amounts and acts as the seekbar listener for them. A
 * seekbar change is converted from steps into an amount and written back to that slider's two
 * buttons. The change is then passed to the UpdateSeekbarsListener, which must be set before any
 * progress change, because it is called without a null check.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.SeekBar;

import com.dorrefen.bk.ext.UpdateSeekbarsListener;
import com.dorrefen.bk.view.ItemListView;

/**
 * This itemList holds {@link SliderItem}s with which the player selects
 * amounts of resources.
 *
 */
public class ResourceSliderItemList extends ItemListView implements SeekBar.OnSeekBarChangeListener {
    
    private UpdateSeekbarsListener updateListener;
    
    public InformationView arrivalInformationView;
    public InformationView durationInformationView;
    public ValueTextActionItem capacityInformationView;

    public ResourceSliderItemList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResourceSliderItemList(Context context) {
        this(context, null);
    }
    
    public void setOnUpdateSeekbarsListener(UpdateSeekbarsListener listener) {
    	updateListener = listener;
    }
    
    /**
     * Restores saved amounts keyed by each SliderItem's id. A slider with no entry keeps its
     * current progress.
     */
    public void setSavedSelection(SparseArray<Integer> stringResourceIds) {    	
    	for (int i=0; i < getChildCount(); i++) {
    		if (getChildAt(i) instanceof SliderItem) {
    			SliderItem si = (SliderItem) getChildAt(i);
    			if (stringResourceIds.get(si.getId()) != null) {
    				// setProgress divides by the slider's step, so saved values are amounts, not
    				// seekbar steps.
    				si.setProgress(stringResourceIds.get(si.getId()).intValue());
    			}
    		}
    	}    	
    }
    
    public void updateSlider(int progressValue, int sliderId) {
    	SliderItem si = (SliderItem)findViewById(sliderId);
    	si.setRightButtonValue(progressValue);
		Integer max = si.getMaximumValue();
		// Keeps left plus right equal to the maximum. Example: max 500 and value 70 set the left
		// button to 430.
		si.setLeftButtonValue(max - progressValue);
    } 
   
/*  These methods are required to implement the SeekBar.OnSeekBarChangeListener
 * 
 */    
    
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {	    
    	final int sliderId = seekBar.getId();
    	// The view found under the seekbar's id is cast to SliderItem, so that id must resolve to
    	// the SliderItem itself.
    	SliderItem si = (SliderItem)findViewById(sliderId);
    	// Seekbar progress counts steps. Progress 7 with step 10 gives an amount of 70.
    	int valueProgress = progress * si.getProgressStep();
    	updateSlider(valueProgress, sliderId);
    	
    	updateListener.onResourceSelectionChange(sliderId, si.getProgressStep() * progress, fromUser);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {    	
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

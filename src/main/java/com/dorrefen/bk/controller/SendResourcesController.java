/*
 * Builds the form for sending resources from the source habitat to the destination habitat, then
 * posts the transit action over the network. The form has a header naming the target, sliders for
 * the stationed units (capacity providers), and sliders for resources that are limited by that
 * capacity. Moving a unit slider changes `maximumCapacity` and moving a resource slider changes
 * `usedCapacity`. Both callbacks then rerun `updateResourceSlider`, which re-limits and enables
 * each resource slider. `setup` must run once the view exists, because every section finds its
 * widgets through `getView()`.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatUnit;
import com.dorrefen.bk.model.Resources;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Modifiers;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.ResourceListItem;
import com.dorrefen.bk.view.items.ResourceSliderItemList;
import com.dorrefen.bk.view.items.SliderItem;
import com.dorrefen.bk.view.items.UnitSliderItemList;
import com.dorrefen.bk.view.items.ValueTextActionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SendResourcesController extends AbstractHabitatActionController {	

	private ResourceSliderItemList resourceSliders; 
	private UnitSliderItemList unitSliders;
	
	/**
	 * Maps each resource key to the amount chosen, with no zero entries. Every change moves
	 * `usedCapacity` by the same difference.
	 */
	private final Map<Integer, Integer> selectedResources = new HashMap<Integer, Integer>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.send_resources_view, container, false);
		return view;
	}
	
	@Override
	public void setup() {
		// Cleared first so that a previous selection is neither submitted nor counted again.
		selectedResources.clear();
		super.setup();
		updateTitleBar();
		
		// Resets the rates to 1 for keys 1 to 3. These keys decide which resource sliders are
		// built and give each one a step of 1.
		rates.clear();
		for (int i=1;i<4;++i) {
			rates.put(i, 1);
		}
		
		setupHeader();
		setupUnitSliderSection();
		setupResourceSliderSection();
		setupBottom();
		
		btnCommit.setLabel(getString(R.string.send_resources));
		btnCommit.setValueText("");
		btnCommit.setIcon(R.drawable.transit_transport);			
	}
	
	
	@Override
	public void setupHeader() {
		TextView headline = (TextView) this.getView().findViewById(R.id.exchange_header);
		headline.setText(getString(R.string.target_habitat));
		ItemListView headerList = (ItemListView) this.getView().findViewById(R.id.header_list);
		headerList.removeAllViews();
		
		InformationView targetName = new InformationView(this.getContext());
		targetName.setBackgroundResource(R.drawable.ui_item_background_single);
		targetName.setLabel(destHabitat.name);
		targetName.setIcon(R.drawable.button_castle);
		headerList.addView(targetName);
		
		// The destination's resources are shown only when the destination is one of the session's
		// own habitats.
		Habitat h = Session.current.habitats.get(destHabitat.id);
		if (h != null) {
			ResourceListItem rli = new ResourceListItem(this.getContext());
			rli.setup(h);
			headerList.addView(rli);
		}
	}

	
	private void setupUnitSliderSection()
	{
		this.unitSliders = (UnitSliderItemList) this.getView().findViewById(R.id.units);
		this.unitSliders.removeAllViews();
		
		HabitatUnit habitatUnit = null;
		// `getStationedUnit` is only called when the list of habitat units is non-empty.
		if (this.srcHabitat.habitatUnits != null && this.srcHabitat.habitatUnits.size() > 0) {
			habitatUnit = this.srcHabitat.habitatUnits.getStationedUnit();
		}
		
		// Populate unit list if available & the source and destination are not the same
		if (!this.srcHabitat.id.equals(this.destHabitat.id) && habitatUnit != null && habitatUnit.habitatUnits != null && habitatUnit.habitatUnits.size() > 0) {
			
			this.unitSliders.setHeader(this.getContext().getString(R.string.available_units));
			ArrayList<Integer> sortedKeys = new ArrayList<Integer>(habitatUnit.habitatUnits.keySet());
			// Units needed for conquest are removed, so they cannot be chosen as transport. The
			// remaining keys are sorted to give a stable order.
			sortedKeys.removeAll(Session.current.defaultvalues.unitsNeededForConquest);
			Collections.sort(sortedKeys);
			
			for (Integer unitPk : sortedKeys) {
				Unit unit = Session.current.model.units.findById(unitPk);
				SliderItem slider = new SliderItem(this.getContext());
			
				slider.setSliderId(unitPk);
				// The view id equals the unit key, so a slider can be found by key within this
				// list.
				slider.setId(unitPk);
				slider.setThumbDrawableId(unit.iconId);
				// The slider can go up to the number of that unit stationed at the source.
				slider.setMaximumValue(habitatUnit.habitatUnits.get(unitPk), true);
				slider.setLabel(this.getContext().getString(unit.nameId));
				slider.setOnSeekBarChangeListener(this.unitSliders);
				this.unitSliders.addView(slider);
			}
			
			// duration information view
			InformationView durationInformationView = new InformationView(this.getContext());
			durationInformationView.setLabel(this.getContext().getString(R.string.transport_duration), StringUtils.formatSeconds(0L));
			durationInformationView.setIcon(R.drawable.duration);
			this.unitSliders.addView(durationInformationView);
			// The references are kept so that `unitSliders.update` can later rewrite the duration,
			// arrival and capacity texts.
			this.unitSliders.durationInformationView = durationInformationView;

			// destination eta information view
			InformationView arrivalInformationView = new InformationView(this.getContext());
			arrivalInformationView.setLabel(this.getContext().getString(R.string.destination_eta), StringUtils.formatSeconds(0L));
			arrivalInformationView.setIcon(R.drawable.duration);

			this.unitSliders.addView(arrivalInformationView);
			this.unitSliders.arrivalInformationView = arrivalInformationView;
			
			// transport capacity information view
			InformationView capacityInformationView = new InformationView(this.getContext());
			String capacity = usedCapacity + " / " + maximumCapacity;
			capacityInformationView.setLabel(this.getContext().getString(R.string.transport_capacity), capacity);
			capacityInformationView.setIcon(R.drawable.capacity);

			this.unitSliders.addView(capacityInformationView);
			this.unitSliders.capacityInformationView = capacityInformationView;
			
			this.unitSliders.setVisibility(View.VISIBLE);
		} else {
			// Hide unit list if not available
			this.unitSliders.setVisibility(View.GONE);
		}
		
		// The listener is set even when the section is hidden.
		this.unitSliders.setOnUpdateSeekbarsListener(this);
	}
	
	
	private void setupResourceSliderSection()
	{
		this.resourceSliders = (ResourceSliderItemList) this.getView().findViewById(R.id.resources);
		this.resourceSliders.removeAllViews();
		
		Resources srcHabitatResources = this.srcHabitat.resources;
		
		// Populate resource list if available & the source and destination are not the same
		if (!this.srcHabitat.id.equals(this.destHabitat.id) && srcHabitatResources != null && srcHabitatResources.size() > 0) {
			
			this.resourceSliders.setHeader(this.getContext().getString(R.string.available_resources));
			
			// One slider per rate key, which is keys 1 to 3 after `setup`. The source resources
			// must hold an entry for each of them.
			for (Integer resourcePk : this.rates.keySet()) {
				GameResource res = Session.current.model.resources.findById(resourcePk);
				SliderItem slider = new SliderItem(this.getContext());

				slider.setSliderId(resourcePk);
				slider.setId(resourcePk);
				slider.setThumbDrawableId(res.iconId);
				slider.setProgressStep(this.rates.get(resourcePk));
				slider.setMaximumValue(srcHabitatResources.get(resourcePk).available(), true);
				String resourceName = this.getContext().getString(res.nameId);
				slider.setLabel(resourceName);
				slider.setOnSeekBarChangeListener(this.resourceSliders);
				// Sliders start disabled; `updateResourceSlider` enables them once the chosen
				// units give enough capacity.
				slider.enableSlider(false);
				this.resourceSliders.addView(slider);
			}
			
			// transport capacity information view
			ValueTextActionItem capacityInformationView = new ValueTextActionItem(this.getContext());
			String capacity = usedCapacity + " / " + maximumCapacity;
			capacityInformationView.setLabel(this.getContext().getString(R.string.transport_capacity), capacity);
			capacityInformationView.setIcon(R.drawable.capacity);
			// The action steps every resource slider to its maximum; see `maxButtonClickHandler`.
			capacityInformationView.setActionListener(this.maxButtonClickHandler);
			
			this.resourceSliders.capacityInformationView = capacityInformationView;
			this.resourceSliders.addView(capacityInformationView);
			
			this.resourceSliders.setVisibility(View.VISIBLE);			
		} else {
			this.resourceSliders.setVisibility(View.GONE);			
		}
		
		this.resourceSliders.setOnUpdateSeekbarsListener(this);
	}
	
	
	/**
	 * Re-limits each resource slider to the free capacity and to what the habitat has available,
	 * and refreshes the capacity label. It runs after every unit or resource change.
	 */
	public void updateResourceSlider(Habitat habitat, Map<Integer, Integer> rates, boolean isUserAction) {
		Resources habitatResources = habitat.resources;
		if (habitatResources != null && habitatResources.size() > 0) {
			
			String capacity = usedCapacity + " / " + maximumCapacity;
			this.resourceSliders.capacityInformationView.setLabel(this.getContext().getString(R.string.transport_capacity), capacity);
			
			GameResource res;
			SliderItem slider;
			String resourceName;
			
			for (Integer resourcePk : rates.keySet()) {
				res = Session.current.model.resources.findById(resourcePk);
				slider = (SliderItem) resourceSliders.findViewById(resourcePk);
				resourceName = this.getContext().getString(res.nameId);
				slider.setLabel(resourceName);
				slider.setProgressStep(rates.get(resourcePk));
							
				if (this.maximumCapacity >= this.usedCapacity && this.maximumCapacity >= 0) {
					
					// Compares capacity rounded down to a whole step. Example: capacity 105 with
					// step 10 rounds to 100, which is more than 90 used, so the slider is enabled.
					// With the step of 1 from `setup`, this is simply capacity greater than used.
					if ((this.maximumCapacity - (this.maximumCapacity % slider.getProgressStep())) > this.usedCapacity) {
						slider.enableSlider(true);
						this.resourceSliders.capacityInformationView.enableAction();
					}
					
					Integer currentValue = slider.getRightButtonValue();
					
					// The slider may hold its own current amount plus all the free capacity.
					// Example: capacity 100, used 60 and current 20 give 60. The next step caps
					// that at the available amount.
					Integer currentMaximum = this.maximumCapacity - this.usedCapacity + currentValue;
					
					if (currentMaximum > habitatResources.get(resourcePk).available()) {
						currentMaximum = habitatResources.get(resourcePk).available();
					}
					
					// Disabled when not even one step fits and nothing is selected on this slider.
					if (currentMaximum < slider.getProgressStep() && currentValue == 0) {
						slider.enableSlider(false);
						this.resourceSliders.capacityInformationView.disableAction();
					} else {
						slider.enableSlider(true);
						this.resourceSliders.capacityInformationView.enableAction();
					}
					
					// The maximum is never set below the amount already chosen.
					if (currentMaximum < currentValue) {
						slider.setMaximumValue(currentValue, isUserAction);
					} else {
						slider.setMaximumValue(currentMaximum, isUserAction);
					}
					
					// The left button shows what would stay in the habitat after the current
					// selection.
					slider.setLeftButtonValue(habitatResources.get(resourcePk).available() - currentValue);
					
				} else {
					// Reached when used capacity exceeds capacity, or capacity is negative. The
					// maximum drops to 0, but the slider is disabled only when there is no
					// capacity at all.
					if (this.maximumCapacity <= this.usedCapacity) {
						slider.setMaximumValue(0, isUserAction);
						
						if (this.maximumCapacity == 0) {
							slider.enableSlider(false);
						}
					}
				}

			}
			
		} else {
			this.resourceSliders.setVisibility(View.GONE);			
		}
	}
	
	
    @Override
    public void refresh() {
            super.refresh();
    }
	
	
	@Override
	public void onUnitSelectionChange(Integer unitPrimaryKey, Integer newAmount, boolean isUserAction) {
		Integer oldAmount = 0;

		if (this.selectedUnits.containsKey(unitPrimaryKey)) {
			oldAmount = this.selectedUnits.get(unitPrimaryKey);
		}

		// Example: a unit with `storeAmount` 10 moved from 3 to 5 gives a variance of 2, so
		// `maximumCapacity` rises by 20.
		Integer variance = newAmount - oldAmount;

		// A zero amount removes the key, so `selectedUnits.size()` counts only units actually
		// chosen; `onButtonFired` relies on this.
		if (newAmount > 0) {
			this.selectedUnits.put(unitPrimaryKey, newAmount);
		} else if (newAmount == 0 && oldAmount > 0) {
			this.selectedUnits.remove(unitPrimaryKey);
		}
		
		this.maximumCapacity += Session.current.model.units.findById(unitPrimaryKey).storeAmount * variance;
		
		// update informationViews if there is a unit list and a destination habitat selected
		if (this.unitSliders.getVisibility() == View.VISIBLE) {
			// The slowest selected unit sets the travel time.
			Unit slowestUnit = Session.current.model.units.getSlowestUnit(selectedUnits.keySet());

			if (slowestUnit != null) {
				Modifiers modifiers = HabitatUtils.getModifierForHabitat(Session.current.habitats.get(this.srcHabitat.id), Session.current.model);
				
				Integer unitDelay;
				// The source habitat's modifiers are used when there are any; otherwise the unit's
				// base `secondsPerField` applies.
				if ((modifiers != null) && (modifiers.size() > 0)) {
					unitDelay = modifiers.getMovementDuration(getContext(), slowestUnit);
				} else {
					unitDelay = slowestUnit.secondsPerField;
				}
				// Example: a distance of 4 fields at 300 seconds per field gives 1200 s, which is
				// passed on as 1,200,000 ms.
				Integer durationOfStrike = MapUtil.distance(this.srcHabitat, this.destHabitat) * unitDelay;
				String arrivalTime = DateTimeUtils.getArrivalTimeToString(this.getContext(), durationOfStrike * 1000L);
				
				this.unitSliders.update(this.srcHabitat, this.maximumCapacity, this.usedCapacity, durationOfStrike, arrivalTime);
				
				Date arrival = DateTimeUtils.getArrivalTime(durationOfStrike * 1000L);
				// When the dawn hour is below the dusk hour (for example 6 and 20), an arrival
				// hour from 6 to 19 shows day. Otherwise night wraps around: with dusk 2 and dawn
				// 8, hours 2 to 7 show night.
				if (Session.current.dawn.getHours() < Session.current.dusk.getHours()) {
					if (arrival.getHours() >= Session.current.dawn.getHours() && arrival.getHours() < Session.current.dusk.getHours()) {
						this.unitSliders.setArrivalIcon(R.drawable.day_icon);
					} else {
						this.unitSliders.setArrivalIcon(R.drawable.night_icon);
					}
				} else {
					if (arrival.getHours() >= Session.current.dusk.getHours() && arrival.getHours() < Session.current.dawn.getHours()) {
						this.unitSliders.setArrivalIcon(R.drawable.night_icon);
					} else {
						this.unitSliders.setArrivalIcon(R.drawable.day_icon);
					}
				}
				
				
			} else {
				// No units are selected, so the duration and arrival show zero with the neutral
				// icon.
				this.unitSliders.update(this.srcHabitat, this.maximumCapacity, this.usedCapacity, 0, StringUtils.formatSeconds(0L));
				this.unitSliders.setArrivalIcon(R.drawable.duration);

			}			
						
		}
		
		// update the resource sliders if the resource list is shown
		if (this.resourceSliders.getVisibility() == View.VISIBLE) { 
			updateResourceSlider(this.srcHabitat, this.rates, true);
		}
	}
	
	
	@Override
	public void onResourceSelectionChange(Integer resourcePrimaryKey,
			Integer newAmount, boolean isUserAction) {
		Integer oldAmount = 0;

		if (this.selectedResources.containsKey(resourcePrimaryKey)) {
			oldAmount = this.selectedResources.get(resourcePrimaryKey);
		}

		Integer variance = newAmount - oldAmount;

		if (newAmount > 0) {
			this.selectedResources.put(resourcePrimaryKey, newAmount);
		} else if (newAmount == 0 && oldAmount > 0) {
			this.selectedResources.remove(resourcePrimaryKey);
		}
		
		// Resource amounts count one-to-one against capacity.
		this.usedCapacity += variance;
		
		// update informationViews if there is a unit list and a destination habitat selected
		if (this.unitSliders.getVisibility() == View.VISIBLE) {			
			this.unitSliders.update(this.maximumCapacity, this.usedCapacity);				
		}
		
		// update the resource sliders if the resource list is shown
		if (this.resourceSliders.getVisibility() == View.VISIBLE) { 
			updateResourceSlider(this.srcHabitat, this.rates, isUserAction);
		}
	}

	
	/**
	 * Adds up each amount divided by its rate, using integer division. Example: 25 at rate 10 adds
	 * 2. With the rates of 1 from `setup`, the result is the total selected.
	 */
	public Integer getExchangeResultAmount() {
		resultAmount = 0;
		if (selectedResources.size() > 0) {
			for (Integer s : selectedResources.keySet()) {
				resultAmount += selectedResources.get(s) / rates.get(s);
			}
		}
		return resultAmount;
	}

	
	@Override
	public void onButtonFired() {
		// Units are checked before resources; both error dialogs use the insufficient-capacity
		// title.
		if (selectedUnits.size() > 0) {
			if (selectedResources.size() > 0) {
				AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
					@Override
					public void doNetwork() throws NetworkException, NetworkError
					{
						// Both maps are sent as encoded dictionaries through
						// `StringUtils.urlDict`, and the call runs in `AsyncNetworkTask` off the
						// UI thread.
						Session.current.transitActionSendResources(SendResourcesController.this.srcHabitat.id,
                            SendResourcesController.this.destHabitat.id,
                            StringUtils.urlDict(SendResourcesController.this.selectedUnits),
                            StringUtils.urlDict(selectedResources));
					}
				});
			} else {
				this.showErrorDialog(getString(R.string.insuffient_capacity), getString(R.string.alertmessagenoresourcesselected));
			}
		} else {
			this.showErrorDialog(getString(R.string.insuffient_capacity),
					getString(R.string.please_assign_more_transport_units_or_reduce_the_amount_of_resources));
		}
	}
	
	
	/**
	 * Steps every rate-keyed resource slider to its maximum; the slider callbacks then update the
	 * capacity counters.
	 */
	protected final View.OnClickListener maxButtonClickHandler = new View.OnClickListener() {

		public void onClick(View v) {
			
			Resources r = SendResourcesController.this.srcHabitat.resources;
			if (r != null && r.size() > 0) {
				
				SliderItem slider;
				for (Integer resourcePk : rates.keySet()) {
					slider = (SliderItem) resourceSliders.findViewById(resourcePk);
					slider.stepSeekbarToMax();				
				}
			}
		}
	};
	
	
	@Override
	public String getInfoFile() {
		return getInfoHtmlFile();
	}
	
	/**
	 * The help page name is fixed, and `getInfoFile` returns it.
	 */
	public static String getInfoHtmlFile()
	{
		return "Transit-4.html";
	}	
}

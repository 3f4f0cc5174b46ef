/*
 * Builds and drives the attack screen that sends units, and outside global silver mode also
 * resources, from the source habitat to a target habitat. setup() resets the selection and builds
 * the header, the unit sliders and the bottom. It then builds either the conquest section or the
 * attack info with the resource sliders. Slider changes come back through onUnitSelectionChange
 * and onResourceSelectionChange, which update the shared selectedUnits, selectedResources,
 * maximumCapacity and usedCapacity and then refresh the unit summary rows and, through
 * updateResourceSlider, the resource sliders. onButtonFired and onConquer send the selection to
 * the session in an AsyncNetworkTask, but only when at least one unit is selected.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.dorrefen.bk.view.items.IconTextIconItem;
import com.dorrefen.bk.view.items.IconTextIconItemNonScaled;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.ResourceSliderItemList;
import com.dorrefen.bk.view.items.SliderItem;
import com.dorrefen.bk.view.items.UnitSliderItemList;
import com.dorrefen.bk.view.items.ValueTextActionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AttackController extends AbstractHabitatActionController {

	public static final String TAG = AttackController.class.toString();

	/**
	 * Maps a resource id to the amount picked on its slider. Entries that drop to zero are
	 * removed, setup() clears the map, and onButtonFired sends it with the attack.
	 */
	private final Map<Integer, Integer> selectedResources = new HashMap<Integer, Integer>();

	/**
	 * Assigned in setupUnitSlider; onConquer, onButtonFired and onResourceSelectionChange
	 * dereference it, so setup() must have run before any of them.
	 */
	private UnitSliderItemList unitSliders;

	/**
	 * Assigned only in setupResourceSliderSection, which setup() skips in global silver mode;
	 * onUnitSelectionChange checks it for null before use.
	 */
	private ResourceSliderItemList resourceSliders;

	/**
	 * This is used for the conquer section.
	 */
	private Modifiers habitatModifiers;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
	    // Passing false for attachToRoot returns the inflated view without adding it to the
	    // container.
	    return inflater.inflate(R.layout.attack_view, container, false);
    }
	
	/**
	 * Sets the view before display. Several values will be set to default here.
	 */
	@Override
	public void setup() {
		// Drops the resource selection of any earlier display so the per-resource bookkeeping
		// starts empty.
		selectedResources.clear();
		super.setup();
		updateTitleBar();

		// The inherited rates map is reset to a single entry, resource id 6 with a step of 1, so
		// the resource section builds exactly one slider and every later loop over rates touches
		// only that one.
		rates.clear();
		rates.put(6, 1);

		setupHeader();

		setupUnitSlider();

		setupBottom();
		
		// Exactly one of the two branches runs, so in global silver mode the resource sliders are
		// never built and resourceSliders is not assigned here.
		if (HabitatUtils.globalSilver()) {
			setupConquerSection();
		} else {
			setupAttackInfo();
			setupResourceSliderSection();
		}

		btnCommit.setLabel(getString(R.string.attack_habitat));
		btnCommit.setIcon(R.drawable.transit_attack);
	}

	/**
	 * This sets up the conquer section.
	 */
	public void setupConquerSection() {
		// The list is emptied first, so calling this again rebuilds the section instead of adding
		// duplicate rows.
		ItemListView listConquer = (ItemListView) findViewById(R.id.global_silver_conquer);
		listConquer.removeAllViews();
		listConquer.setVisibility(View.VISIBLE);
		listConquer.setHeader(getContext().getString(R.string.conquestsectiontitle));

		IconTextIconItemNonScaled topInfo = new IconTextIconItemNonScaled(getContext());
		topInfo.centerText();
		topInfo.setRightIcon(android.R.drawable.ic_menu_info_details);
		topInfo.setRightIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new InfoController(getActivity(), "Transit-666.html").show();
			}
		});
		listConquer.addView(topInfo);

		//////////////////// The resources needed for a conquest. ////////////////////
		GameResource r;

		int needed_silver = 0;
		String resources_needed = "";

		// Each resource found in the model adds a row whose value is the player's conquest points,
		// not the resource amount. needed_silver and resources_needed keep only the last found
		// resource, so a map holding one resource needing 2000 yields 2000 and "2000 " plus that
		// resource's name.
		for (int resourceid : Session.current.conquerResourceAmountArray.keySet()) {
			InformationView resourceView = new InformationView(getContext());

			r = Session.current.model.resources.findById(resourceid);
			if (r != null) {
				resourceView.setLabel(getContext().getString(r.nameId), String.valueOf(Session.current.player.getConquestPoints()));
				resourceView.setIcon(r.iconId);

				listConquer.addView(resourceView);

				needed_silver = Session.current.conquerResourceAmountArray.get(resourceid);
				resources_needed = needed_silver + " " + getContext().getString(r.nameId);
			}
		}

		//////////////////// The druides needed for a conquest. ////////////////////

		Unit u;
		String units = "";
		int druides = 0;
		int secondsPerField = 0;

		// Kept in the field so the travel time below can use the source habitat's movement
		// modifiers.
		habitatModifiers = HabitatUtils.getModifierForHabitat(Session.current.selectedHabitat(), Session.current.model);

		for (int unitid : Session.current.defaultvalues.unitsNeededForConquest) {
			InformationView druideView = new InformationView(getContext());

			u = Session.current.model.units.findById(unitid);
			if (u != null) {

				// druides takes the count from the last HabitatUnit entry whose map holds this
				// unit's key; if no entry holds it, the value from the previous loop pass stays.
				for (HabitatUnit hu : Session.current.selectedHabitat().habitatUnits) {
					if (hu.habitatUnits.containsKey(u.primaryKey)) {
						druides = hu.habitatUnits.get(u.primaryKey);
					}
				}

				druideView.setLabel(getContext().getString(u.nameId), druides + "");
				druideView.setIcon(u.iconId);

				listConquer.addView(druideView);

				// The label always asks for one unit of each required type, and only the last
				// required unit found remains in the text.
				units = "1 " + getContext().getString(u.nameId);

				// secondsPerField is set only when the habitat holds at least one such unit.
				// Modifiers are used only if there are any and the unit has a corps; otherwise the
				// unit's base seconds per field apply.
				if (druides > 0) {
					if (habitatModifiers != null && habitatModifiers.size() > 0 && u.corps != null) {
						secondsPerField = habitatModifiers.getMovementDuration(getContext(), u);
					} else {
						secondsPerField = u.secondsPerField;
					}
				}
			}
		}

		topInfo.setLabel(getContext().getString(R.string.needed_for_conquest_1_an, resources_needed, units));

		// Travel time is fields times seconds per field, e.g. a distance of 5 at 300 seconds per
		// field gives 1500 seconds. With no druid available secondsPerField stays 0 and the time
		// is 0.
		Integer time = MapUtil.distance(srcHabitat, destHabitat) * secondsPerField;

		// The arrival helper takes milliseconds, hence the factor of 1000.
		Date arrTime = DateTimeUtils.getArrivalTime(time.longValue() * 1000L);

		InformationView durationInformationView = new InformationView(getContext());
		durationInformationView.setLabel(getContext().getString(R.string.transport_duration), StringUtils.formatSeconds(time));
		durationInformationView.setIcon(R.drawable.duration);
		listConquer.addView(durationInformationView);

		InformationView arrivalInformationView = new InformationView(getContext());

		String arrivalLabel;
		// With a druid available the exact arrival date is shown with a day or night icon;
		// otherwise only the formatted duration with the duration icon.
		if (druides > 0) {
			arrivalLabel = DateTimeUtils.getDateCompleteString(getContext(), arrTime);
			// Only hours are compared; minutes are ignored. With dawn 6 and dusk 22, an arrival at
			// 21 o'clock counts as day and one at 22 as night.
			if (Session.current.dawn.getHours() < Session.current.dusk.getHours()) {
				if (arrTime.getHours() >= Session.current.dawn.getHours() && arrTime.getHours() < Session.current.dusk.getHours()) {
					arrivalInformationView.setIcon(R.drawable.day_icon);
				} else {
					arrivalInformationView.setIcon(R.drawable.night_icon);
				}
			} else { // dawn is after dusk e.g. day goes from 22 - 6
				// Here night is the half-open range from the dusk hour up to the dawn hour, and
				// every other hour counts as day.
				if (arrTime.getHours() >= Session.current.dusk.getHours() && arrTime.getHours() < Session.current.dawn.getHours()) {
					arrivalInformationView.setIcon(R.drawable.night_icon);
				} else {
					arrivalInformationView.setIcon(R.drawable.day_icon);
				}
			}
		} else {
			arrivalLabel = StringUtils.formatSeconds(time);
			arrivalInformationView.setIcon(R.drawable.duration);
		}

		arrivalInformationView.setLabel(getContext().getString(R.string.destination_eta), arrivalLabel);

		listConquer.addView(arrivalInformationView);

		//////////////////// The conquest button. ////////////////////

		IconTextIconItem btnConquer = (IconTextIconItem) findViewById(R.id.conquer_action);
		btnConquer.setIcon(R.drawable.transit_attack);
		btnConquer.setLabel(R.string.conquerbuttontitle);
		btnConquer.centerText();
		btnConquer.setRightIcon(android.R.drawable.ic_menu_info_details);
		btnConquer.setRightIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new InfoController(getActivity(), "Transit-666.html").show();
			}
		});
		btnConquer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConquer();
			}
		});
		
		// The conquer button shows only if a required unit is present and the needed amount fits
		// the conquest points, e.g. it is hidden when 2000 is needed and the player has 1500.
		if (druides > 0 && needed_silver <= Session.current.player.getConquestPoints()) {
			btnConquer.setVisibility(View.VISIBLE);
		} else{
			btnConquer.setVisibility(View.GONE);
		}
	}

	/**
	 * This is triggered when a conquest was initiated.
	 */
	public void onConquer() {
		// Like an attack, a conquest needs at least one unit chosen on the sliders; otherwise the
		// capacity error dialog is shown and nothing is sent.
		if (unitSliders.getSelectedUnits() > 0) {
			AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
				@Override
				public void doNetwork() throws NetworkException, NetworkError {

					// The chosen units are copied, then each required conquest unit is set to
					// exactly 1, replacing any count already present. The map goes url-encoded to
					// transitActionConquer with an empty resource string.
					Map<Integer, Integer> druids = new HashMap<Integer, Integer>();

					for (Integer k : selectedUnits.keySet()) {
						druids.put(k, selectedUnits.get(k));
					}
					Unit u;
					for (int unitid : Session.current.defaultvalues.unitsNeededForConquest) {
						u = Session.current.model.units.findById(unitid);
						if (u != null) {
							druids.put(u.primaryKey, 1);
						}
					}
					Session.current.transitActionConquer(srcHabitat.id, destHabitat.id, StringUtils.urlDict(druids), "");
				}
			});
		} else {
			showErrorDialog(getString(R.string.insuffient_capacity), getString(R.string.please_assign_more_transport_units_or_reduce_the_amount_of_resources));
		}
	}
	
	@Override
	public void setupHeader() {
		// The base header is built first, so the night icon added below sits inside the existing
		// target_name layout.
		super.setupHeader();
		
		// Compares the full dawn and dusk timestamps. When dawn comes before dusk, a night icon is
		// right-aligned and vertically centered in the header and the nighttime warning view is
		// shown.
		if(Session.current.dawn.before(Session.current.dusk)){
			RelativeLayout header = (RelativeLayout) findViewById(R.id.target_name);
			
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(R.drawable.night_icon);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			icon.setLayoutParams(params);
			
			
			header.addView(icon);
			
			findViewById(R.id.nighttime_attack_warning).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes a sub-class setup of the unit slider, especially to avoid casting later on.
	 */
	public void setupUnitSlider() {
		// Keeps the typed reference; setupUnitSliderSection looks up the same view again and
		// registers the listener as well.
		unitSliders = (UnitSliderItemList) getView().findViewById(R.id.units);
		setupUnitSliderSection();
		unitSliders.setOnUpdateSeekbarsListener(this);
	}

	/**
	 * Sets up the section with the units.
	 */
	private void setupUnitSliderSection() {
		// / Setup item list
		unitSliders = (UnitSliderItemList) getView().findViewById(R.id.units);
		unitSliders.removeAllViews();

		HabitatUnit habitatUnit = null;
		// A stationed unit is read only when the source habitat has a non-empty unit list;
		// otherwise habitatUnit stays null and the section is hidden below.
		if (srcHabitat.habitatUnits != null && srcHabitat.habitatUnits.size() > 0) {
			habitatUnit = srcHabitat.habitatUnits.getStationedUnit();
		}

		// Leave this part out when destination and source are the same habitat.
		if (srcHabitat.id.equals(destHabitat.id) || habitatUnit == null || habitatUnit.habitatUnits == null || habitatUnit.habitatUnits.size() <= 0) {
			unitSliders.setVisibility(View.GONE);
		} else {
			unitSliders.setHeader(getContext().getString(R.string.available_units));

			// Required conquest units are removed from the keys, so they never get an attack
			// slider. The rest are sorted by ascending primary key and each slider's id is its
			// unit key, which is how change callbacks identify the unit.
			ArrayList<Integer> sortedKeys = new ArrayList<Integer>(habitatUnit.habitatUnits.keySet());
			sortedKeys.removeAll(Session.current.defaultvalues.unitsNeededForConquest);
			Collections.sort(sortedKeys);

			for (Integer unitPk : sortedKeys) {
				Unit unit = Session.current.model.units.findById(unitPk);

				SliderItem unitSlider = new SliderItem(getContext());
				unitSlider.setSliderId(unitPk);
				unitSlider.setId(unitPk);
				unitSlider.setThumbDrawableId(unit.iconId);
				// The slider maximum is the number of that unit stationed in the source habitat.
				unitSlider.setMaximumValue(habitatUnit.habitatUnits.get(unitPk), true);
				unitSlider.setLabel(getContext().getString(unit.nameId));
				unitSlider.setOnSeekBarChangeListener(unitSliders);

				unitSliders.addView(unitSlider);
			}

			// Duration, arrival and capacity rows start at zero and are stored on unitSliders so
			// its update calls can change their text later.
			InformationView durationInformationView = new InformationView(getContext());
			durationInformationView.setLabel(getContext().getString(R.string.transport_duration), StringUtils.formatSeconds(0));
			durationInformationView.setIcon(R.drawable.duration);
			unitSliders.addView(durationInformationView);
			unitSliders.durationInformationView = durationInformationView;

			InformationView arrivalInformationView = new InformationView(getContext());
			arrivalInformationView.setLabel(getContext().getString(R.string.destination_eta), StringUtils.formatSeconds(0));
			arrivalInformationView.setIcon(R.drawable.duration);
			unitSliders.addView(arrivalInformationView);
			unitSliders.arrivalInformationView = arrivalInformationView;

			InformationView capacityInformationView = new InformationView(getContext());

			// Capacity shows as "used / maximum", e.g. "0 / 0" before any selection.
			String capacity = usedCapacity + " / " + maximumCapacity;

			capacityInformationView.setLabel(getContext().getString(R.string.transport_capacity), capacity);
			capacityInformationView.setIcon(R.drawable.capacity);
			unitSliders.addView(capacityInformationView);
			unitSliders.capacityInformationView = capacityInformationView;

			unitSliders.setVisibility(View.VISIBLE);
		}
		unitSliders.setOnUpdateSeekbarsListener(this);
	}
	
	/**
	 * Shows how much is needed for a conquest.
	 */
	public void setupAttackInfo() {
		TextView lblInfo = (TextView) findViewById(R.id.attack_info);
		// The required silver is 1000 times the number of habitats in the session, e.g. 3 habitats
		// give 3000.
		lblInfo.setText(getString(R.string.needed_for_conquest, 1000*Session.current.habitats.size() + " " + getString(R.string.silver)));
		lblInfo.setVisibility(View.VISIBLE);
	}

	private void setupResourceSliderSection() {
		// / Setup item list
		resourceSliders = (ResourceSliderItemList) getView().findViewById(R.id.resources);
		resourceSliders.removeAllViews();
		resourceSliders.setVisibility(View.VISIBLE);

		Resources habitatResources = srcHabitat.resources;

		// Leave this part out when destination and source are the same habitat.
		if (srcHabitat.id.equals(destHabitat.id) || habitatResources == null || habitatResources.size() <= 0) {
			resourceSliders.setVisibility(View.GONE);
		} else {

			// One slider per rates entry, stepped by its rate and capped at the available amount.
			// Each starts disabled until updateResourceSlider finds enough unit capacity.
			for (Integer resPk : rates.keySet()) {
				GameResource resource = Session.current.model.resources.findById(resPk);

				SliderItem resourceSlider = new SliderItem(getContext());
				resourceSlider.setSliderId(resPk);
				resourceSlider.setId(resPk);
				resourceSlider.setThumbDrawableId(resource.iconId);
				resourceSlider.setProgressStep(rates.get(resPk));
				resourceSlider.setMaximumValue(habitatResources.get(resPk).available(), true);
				String resourceName = getContext().getString(resource.nameId);
				resourceSlider.setLabel(resourceName);
				resourceSlider.setOnSeekBarChangeListener(resourceSliders);
				resourceSlider.enableSlider(false);
				resourceSliders.addView(resourceSlider);
			}

			// The capacity row's action is wired to maxButtonClickHandler, which fills every
			// resource slider.
			ValueTextActionItem capacityInformationView = new ValueTextActionItem(getContext());

			String capacity = usedCapacity + " / " + maximumCapacity;

			capacityInformationView.setLabel(getContext().getString(R.string.transport_capacity), capacity);
			capacityInformationView.setIcon(R.drawable.capacity);
			capacityInformationView.setActionListener(maxButtonClickHandler);
			resourceSliders.capacityInformationView = capacityInformationView;
			resourceSliders.addView(capacityInformationView);

			resourceSliders.setVisibility(View.VISIBLE);
		}
		resourceSliders.setOnUpdateSeekbarsListener(this);
	}

	/**
	 * Moves all resource sliders to their maximum.
	 */
	protected final View.OnClickListener maxButtonClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Does nothing when the source habitat has no resources, because then no resource
			// sliders were built.
			Resources habitatResources = srcHabitat.resources;
			if (habitatResources == null || habitatResources.size() <= 0) {
				return;
			}

			for (Integer resPk : rates.keySet()) {
				// Sliders are found by resource id, which matches the id set in
				// setupResourceSliderSection.
				SliderItem resourceSlider = (SliderItem) resourceSliders.findViewById(resPk);
				resourceSlider.stepSeekbarToMax();
			}
		}
	};

	/**
	 * Handles the update of the resource slider after changes of the other sliders.
	 * 
	 * @param habitat
	 * @param maximumCapacity
	 * @param usedCapacity
	 * @param rates
	 * @param fromUser
	 *            True when the user issued the change, false when it was done programatically.
	 */
	public void updateResourceSlider(Habitat habitat, Integer maximumCapacity, Integer usedCapacity, Map<Integer, Integer> rates, boolean fromUser) {
		Resources habitatResources = habitat.resources;
		// Hides the section when the habitat has no resources, since the lookups below would find
		// nothing.
		if (habitatResources == null || habitatResources.size() <= 0) {
			resourceSliders.setVisibility(View.GONE);
			return;
		}

		String capacity = usedCapacity + " / " + maximumCapacity;

		resourceSliders.capacityInformationView.setLabel(getContext().getString(R.string.transport_capacity), capacity);

		for (Integer resPk : rates.keySet()) {
			GameResource resource = Session.current.model.resources.findById(resPk);
			SliderItem resourceSlider = (SliderItem) resourceSliders.findViewById(resPk);
			String resourceName = getContext().getString(resource.nameId);
			resourceSlider.setLabel(resourceName);
			resourceSlider.setProgressStep(rates.get(resPk));
			// This branch runs when the selected units carry some capacity and it is not exceeded.
			if (maximumCapacity >= usedCapacity && maximumCapacity > 0) {
				
				// Enables the slider only if the capacity rounded down to a whole step exceeds
				// what is used, e.g. capacity 105 with step 10 rounds to 100, which exceeds 95
				// used.
				if(maximumCapacity - (maximumCapacity%resourceSlider.getProgressStep()) > usedCapacity) {
					resourceSlider.enableSlider(true);
					resourceSliders.capacityInformationView.enableAction();
				}
				
				// The sliders for the resources are decreased due to capacity problems.
				Integer currentAmount = resourceSlider.getRightButtonValue();
				// Free capacity plus the amount already chosen for this resource, e.g. capacity
				// 500, used 300 and 100 chosen give a new maximum of 300.
				Integer newMax = maximumCapacity - usedCapacity + currentAmount;

				// Is the newMax that has been calculated now greater than the available amount of this
				// resource? If so, set the max to the available amount (otherwise capacity might lie
				// around)
				if (newMax > habitatResources.get(resPk).available()) {
					newMax = habitatResources.get(resPk).available();
				}

				// Do we have less than one "rate" capacity available in the units?
				if (newMax < resourceSlider.getProgressStep() && currentAmount == 0) {
					resourceSlider.enableSlider(false);
					resourceSliders.capacityInformationView.disableAction();
				} else {
					resourceSlider.enableSlider(true);
					resourceSliders.capacityInformationView.enableAction();
				}

				// Never lower the maximum below the amount currently selected.
				if (newMax < currentAmount) {
					resourceSlider.setMaximumValue(currentAmount, fromUser);
				} else {
					resourceSlider.setMaximumValue(newMax, fromUser);
				}

				// The left value shows what stays home, e.g. 1000 available with 300 chosen shows
				// 700.
				resourceSlider.setLeftButtonValue(habitatResources.get(resPk).available() - currentAmount);
			} else if (maximumCapacity <= usedCapacity) {
				resourceSlider.setMaximumValue(0, fromUser);

				if (maximumCapacity == 0) {
					resourceSlider.enableSlider(false);
					resourceSliders.capacityInformationView.disableAction();
				}
			}
		}

	}

	@Override
	public void onUnitSelectionChange(final Integer unitPk, final Integer amount, final boolean fromUser) {
		// A unit absent from selectedUnits counts as 0, so the variance is the full new amount.
		Integer oldAmount = 0;
		if (selectedUnits.containsKey(unitPk)) {
			oldAmount = selectedUnits.get(unitPk);
		}

		Integer variance = amount - oldAmount;

		// Units set back to zero are removed, so selectedUnits only holds positive counts.
		if (amount > 0) {
			selectedUnits.put(unitPk, amount);
		} else if (amount == 0 && oldAmount > 0) {
			selectedUnits.remove(unitPk);
		}

		// Calculate the new maximum capacity
		maximumCapacity += Session.current.model.units.findById(unitPk).storeAmount * variance;

		Unit slowest;

		// Travel time is only computed while the unit section is shown. The slowest selected unit
		// sets the pace, and unlike the conquest section the modifiers are applied without
		// checking for a corps.
		if (unitSliders.getVisibility() == View.VISIBLE) {
			// Slowest unit determines travel speed
			slowest = Session.current.model.units.getSlowestUnit(selectedUnits.keySet());

			if (slowest != null) {
				Modifiers habitatModifiers = HabitatUtils.getModifierForHabitat(Session.current.habitats.get(srcHabitat.id), Session.current.model);

				Integer secondsPerField = null;
				if (habitatModifiers != null && habitatModifiers.size() > 0) {
					secondsPerField = habitatModifiers.getMovementDuration(getContext(), slowest);
				} else {
					secondsPerField = slowest.secondsPerField;
				}

				// Same formula as for conquest: distance in fields times seconds per field,
				// converted to milliseconds for the arrival date.
				Integer time = MapUtil.distance(srcHabitat, destHabitat) * secondsPerField;
				Date arrTime = DateTimeUtils.getArrivalTime(time.longValue() * 1000L);
				String arrival = DateTimeUtils.getDateCompleteString(getContext(), arrTime);

				unitSliders.update(srcHabitat, maximumCapacity, usedCapacity, time, arrival);

				if (Session.current.dawn.getHours() < Session.current.dusk.getHours()) {
					if (arrTime.getHours() >= Session.current.dawn.getHours() && arrTime.getHours() < Session.current.dusk.getHours()) {
						unitSliders.setArrivalIcon(R.drawable.day_icon);
					} else {
						unitSliders.setArrivalIcon(R.drawable.night_icon);
					}
				} else { // dawn is after dusk e.g. day goes from 22 - 6
					if (arrTime.getHours() >= Session.current.dusk.getHours() && arrTime.getHours() < Session.current.dawn.getHours()) {
						unitSliders.setArrivalIcon(R.drawable.night_icon);
					} else {
						unitSliders.setArrivalIcon(R.drawable.day_icon);
					}
				}
			} else {
				// With no unit selected, duration and arrival are reset to zero and the arrival
				// icon becomes the duration icon.
				unitSliders.update(srcHabitat, maximumCapacity, usedCapacity, 0, StringUtils.formatSeconds(0));
				unitSliders.setArrivalIcon(R.drawable.duration);
			}
		}

		// The null check covers global silver mode, where the resource section was never built.
		if (resourceSliders != null && resourceSliders.getVisibility() == View.VISIBLE) {
			updateResourceSlider(srcHabitat, maximumCapacity, usedCapacity, rates, true);
		}
	}

	@Override
	public void onResourceSelectionChange(final Integer resourceId, final Integer newAmount, final boolean fromUser) {
		// A resource absent from selectedResources counts as 0; entries set back to zero are
		// removed again.
		Integer oldAmount = 0;
		if (selectedResources.containsKey(resourceId)) {
			oldAmount = selectedResources.get(resourceId);
		}

		Integer variance = newAmount - oldAmount;

		if (newAmount > 0) {
			selectedResources.put(resourceId, newAmount);
		} else if (newAmount == 0 && oldAmount > 0) {
			selectedResources.remove(resourceId);
		}

		// Calculate the new used capacity
		usedCapacity += variance;
		if (unitSliders.getVisibility() == View.VISIBLE) {
			unitSliders.update(maximumCapacity, usedCapacity);
		}

		if (resourceSliders.getVisibility() == View.VISIBLE) {
			// Recalculate the capacity.
			updateResourceSlider(srcHabitat, maximumCapacity, usedCapacity, rates, fromUser);
		}
	}

	/**
	 * Gets the exchange results from the selected amounts of resources.
	 */
	public Integer getExchangeResultAmount() {
		// Sums each chosen amount divided by its rate using integer division, e.g. 7 at rate 2
		// gives 3. With the single rate of 1 set in setup() it equals the total amount chosen. The
		// result is also stored in the inherited resultAmount.
		resultAmount = 0;
		if (selectedResources.size() > 0) {
			for (Integer resourceId : selectedResources.keySet()) {
				resultAmount += selectedResources.get(resourceId) / rates.get(resourceId);
			}
		}
		return resultAmount;
	}

	/**
	 * React to a button pressed event with the action to perform the sending of the resources.
	 */
	@Override
	public void onButtonFired() {
		// The attack is sent only with at least one unit chosen; the units and resources go
		// url-encoded to transitActionAttack.
		if (unitSliders.getSelectedUnits() > 0) {
			AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
				@Override
				public void doNetwork() throws NetworkException, NetworkError {
					Session.current.transitActionAttack(srcHabitat.id, destHabitat.id, StringUtils.urlDict(selectedUnits), StringUtils.urlDict(selectedResources));
				}
			});
		} else {
			showErrorDialog(getString(R.string.insuffient_capacity), getString(R.string.please_assign_more_transport_units_or_reduce_the_amount_of_resources));
		}
	}

	/**
	 * @return String with the name of the info file.
	 */
	@Override
	public String getInfoFile() {
		// Delegates to the static method so the file name can also be read without an instance.
		return getInfoHtmlFile();
	}

	/**
	 * @return String with the name of the info file.
	 */
	public static String getInfoHtmlFile() {
		return "Transit-2.html";
	}
}

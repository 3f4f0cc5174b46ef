/*
 * Builds a transport form for the units stationed in the habitat named by the "currentHabitat"
 * argument. It shows one slider per unit type, sorted by unit id and capped at the stationed
 * count, followed by rows for duration, arrival time and capacity. onViewCreated resets the fields
 * and loads the stationed units. onStart calls setup only while durationInformationView is still
 * null, so the rows are added once per view rather than on every start.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.Session;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatUnit;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.Units;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.SliderItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shows sliders for transporting the units stationed in a habitat.
 */
public class HabitatUnitSlidersController extends RedrawController implements SeekBar.OnSeekBarChangeListener {

    private InformationView capacityInformationView;
    private HabitatUnit stationedUnit;

    /**
     * Used and maximum capacity are shown as "used / maximum". Both are reset to 0 in
     * onViewCreated, so the capacity row starts as "0 / 0".
     */
    private Integer maximumCapacity;
    private Integer usedCapacity;
    private Integer habitatId;
    private InformationView arrivalInformationView;
    private InformationView durationInformationView;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.getView().setLayoutParams(params);

        this.getView().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_lists_repeat));

        maximumCapacity = 0;
        usedCapacity = 0;
        // Resetting to null lets the next onStart build the rows for this new view.
        durationInformationView = null;
        setHeader(getString(R.string.transport_units));

        // The habitat comes from the arguments, not from the session's selected habitat.
        habitatId = getArguments().getInt("currentHabitat");
        // Get stationed units
        Habitat currentHabitat = Session.current.habitats.get(habitatId);
        stationedUnit = currentHabitat.habitatUnits.getStationedUnit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // setup() runs only on the first onStart after the view is created.
        if (durationInformationView == null) {
            setup();
        }
    }

    @Override
    public void setup() {
        // Sliders are added before the summary rows, so they sit above them in the list.
        buildUnitSliders(stationedUnit.habitatUnits);
        durationInformationView = new InformationView(getContext());
        durationInformationView.setLabel(getString(R.string.transport_duration), StringUtils.formatSeconds(0L));
        durationInformationView.setIcon(R.drawable.duration);
        this.addView(durationInformationView);

        arrivalInformationView = new InformationView(getContext());
        arrivalInformationView.setLabel(getString(R.string.destination_eta), StringUtils.formatSeconds(0L));
        arrivalInformationView.setIcon(R.drawable.duration);
        this.addView(arrivalInformationView);

        capacityInformationView = new InformationView(getContext());
        String capacity = usedCapacity + " / " + maximumCapacity;
        capacityInformationView.setLabel(getString(R.string.transport_capacity), capacity);
        capacityInformationView.setIcon(R.drawable.capacity);
        this.addView(capacityInformationView);
    }

    /**
     * Takes a map from unit id to stationed count. For {3: 10, 1: 4}, the slider for unit 1 with
     * maximum 4 comes first, then unit 3 with maximum 10.
     */
    public void buildUnitSliders(Map<Integer, Integer> habitatUnitList) {
        Units units = Session.current.model.units;
        // Sort the keys
        List<Integer> unitIds = new ArrayList<Integer>(habitatUnitList.keySet());
        Collections.sort(unitIds);

        for (Integer unitId : unitIds) {
            Unit unit = units.findById(unitId);

            SliderItem slider = new SliderItem(getContext());
            // The slider carries the unit id, so the shared listener can tell which unit a change
            // belongs to.
            slider.setSliderId(unitId);
            slider.setThumbDrawableId(unit.iconId);
            slider.setMaximumValue(habitatUnitList.get(unitId), true);

            slider.setLabel(getString(unit.nameId));
            // This controller is the listener for every slider, so all seek bar events reach the
            // same three callbacks below.
            slider.setOnSeekBarChangeListener(this);
            this.addView(slider);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

/*
 * Lets the player trade resources of the selected habitat for one wanted resource at a building's
 * market rates, or, when global silver is on and the wanted resource key is 6, convert resources
 * at the building's conquest point rates. onViewCreated reads the arguments and finds the
 * habitat's building, then setup resets the selection and builds the unit and resource slider
 * lists. Every slider move calls back into onUnitSelectionChange or onResourceSelectionChange.
 * These adjust the shared capacity counters and call updateResourceSlider to re-limit the resource
 * sliders. Tapping the result row runs onTradeResource, which checks the selection and sends the
 * trade request.
 */
package com.dorrefen.bk.controller;

import android.util.SparseIntArray;
import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.util.IdCollections;
import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.ext.ShowUnitListener;
import com.dorrefen.bk.ext.UpdateSeekbarsListener;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatUnit;
import com.dorrefen.bk.model.Resources;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Modifiers;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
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

public class ExchangeResourcesController extends Controller implements UpdateSeekbarsListener, ShowUnitListener {
    /**
     * Unit id to chosen count; only positive counts are kept, so the slowest-unit lookup and the
     * request see only units actually chosen.
     */
    private final Map<Integer, Integer> selectedUnits = new HashMap<Integer, Integer>();
    /**
     * Resource id (view id offset already removed) to chosen amount; it feeds both the result
     * amount and the request.
     */
    private final Map<Integer, Integer> selectedResources = new HashMap<Integer, Integer>();
    /**
     * Resource id to how many of that resource buy one of the wanted resource, taken either from
     * the conquest rates or from the market rates for resourceKey.
     */
    private SparseIntArray marketRates;
    private UnitSliderItemList unitSliders;
    private ResourceSliderItemList resourceSliders;
    private GameResource requiredResource;
    private Habitat habitat;
    /**
     * maximumCapacity is the carrying capacity of the chosen units, or the total available
     * resources in conquest mode; usedCapacity is the sum of chosen resource amounts.
     */
    private Integer resultAmount, maximumCapacity, usedCapacity, resourceKey;
    private InformationView resourceResultItemBottom, resourceResultItemTop;
    private TextView headline;

    private Building building;

    /**
     * Handler for the capacity row's action, which pushes every resource slider to its current
     * maximum, one rate key after another.
     */
    public final View.OnClickListener maxButtonClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Resources habitatResources = habitat.resources;
            if (habitatResources != null && habitatResources.size() > 0) {

                for (Integer resPk : IdCollections.keys(marketRates)) {
                    // Resource slider view ids are the resource id plus 5000, as assigned in
                    // setupResourceSliderSection, so they stay apart from unit slider ids, which
                    // are the bare unit ids.
                    SliderItem resourceSlider = (SliderItem) findViewById(resPk + 5000);
                    resourceSlider.stepSeekbarToMax();
                }
            }
        }
    };

    private final View.OnClickListener multiExchangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Open mass market deal controller
            Bundle arguments = new Bundle();
            arguments.putBoolean("exchange", true);
            arguments.putInt("resourceKey", resourceKey);
            // The mass market screen receives the same wanted resource key plus a flag marking it
            // as an exchange.
            getParentController().openController(SelectUnitsController.class, arguments);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.exchange_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Both resourceKey and currentBuilding must be in the arguments; resourceKey has to be set
        // before setup because conquestExchange reads it.
        resourceKey = getArguments().getInt("resourceKey");
        requiredResource = Session.current.model.resources.findById(resourceKey);
        habitat = Session.current.selectedHabitat();
        int buildingId = getArguments().getInt("currentBuilding");
        Building reference = Session.current.model.buildings.findById(buildingId);
        // The habitat's own building of the same base class as the referenced one supplies the
        // rates and the market distance used here.
        building = habitat.buildings.findByBaseclass(reference, Session.current.model);
        setup(habitat);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(Session.current.selectedHabitat().name);
        updateTitleBar();
    }

    @Override
    public void onStop() {
        // Stops effects such as the resource sound started in onTradeResource when the screen goes
        // away.
        getContext().getSoundManager().stop(ISoundManager.SoundManagerType.SOUND_FX);
        super.onStop();
    }

    /**
     * Called from onViewCreated and from refresh; it rebuilds both slider lists from scratch and
     * clears every selection and counter, so earlier choices never carry over.
     */
    public void setup(Habitat habitat) {
        resultAmount = 0;
        maximumCapacity = 0;
        usedCapacity = 0;
        selectedResources.clear();
        selectedUnits.clear();

        if (conquestExchange()) {
            marketRates = building.conquestPointsRates;
        }
        else {
            marketRates = building.marketRates.get(resourceKey);
        }

        setTitle(Session.current.selectedHabitat().name);
        updateTitleBar();

        // The multi-castle button appears only outside conquest mode and once the player owns at
        // least the configured minimum number of habitats.
        if (!conquestExchange() && (Session.current.habitats.size() >= Session.current.defaultvalues.minimumCastlesForMassMarketAction.intValue())) {
            setRightButton(R.drawable.button_multi_castle, multiExchangeListener);
        }

        headline = (TextView) getView().findViewById(R.id.exchange_header);
        headline.setText(getString(R.string.wanted_resource));

        resourceResultItemTop = (InformationView) getView().findViewById(R.id.result);
        resourceResultItemTop.setBackgroundResource(R.drawable.ui_item_background_single);
        String translatedResourceName = getString(requiredResource.nameId);
        // At this point the result is always 0, because selectedResources was just cleared.
        resourceResultItemTop.setLabel(translatedResourceName, getExchangeResultAmount().toString());
        resourceResultItemTop.setIcon(requiredResource.iconId);

        resourceResultItemBottom = (InformationView) getView().findViewById(R.id.result_action);
        resourceResultItemBottom.setBackgroundResource(R.drawable.ui_item_background_single);
        resourceResultItemBottom.setLabel(getString(R.string.barter, translatedResourceName), getExchangeResultAmount().toString());
        resourceResultItemBottom.setIcon(requiredResource.iconId);

        unitSliders = (UnitSliderItemList) getView().findViewById(R.id.units);

        // Conquest exchange uses the available resources as capacity instead of transport units
        if (conquestExchange()) {
            // In conquest mode no transport is needed, so capacity is the sum of available amounts
            // of every rated resource, for example 300 plus 200 gives 500; it is set before the
            // resource sliders are built so their capacity label shows it.
            maximumCapacity = 0;
            for (Integer resourceId : IdCollections.keys(building.conquestPointsRates)) {
                maximumCapacity += habitat.resources.get(resourceId).available();
            }
            unitSliders.setVisibility(View.GONE);
        }
        else {
            setupUnitSliderSection();
        }

        setupResourceSliderSection(habitat);

        // Tapping the bottom result row is the only path in this code to onTradeResource.
        resourceResultItemBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTradeResource();
            }
        });
    }

    /**
     * Builds one slider per stationed unit type, followed by duration, arrival and capacity rows,
     * and registers this controller for slider updates. If the habitat has no stationed units the
     * whole list is hidden.
     */
    private void setupUnitSliderSection() {
        unitSliders.removeAllViews();

        HabitatUnit habitatUnit = null;
        if (habitat.habitatUnits != null && habitat.habitatUnits.size() > 0) {
            habitatUnit = habitat.habitatUnits.getStationedUnit();
        }

        if (habitatUnit != null && habitatUnit.habitatUnits != null && habitatUnit.habitatUnits.size() > 0) {
            unitSliders.setHeader(getContext().getString(R.string.transport_units));

            ArrayList<Integer> sortedKeys = new ArrayList<Integer>(habitatUnit.habitatUnits.keySet());
            // Sorting by unit id gives a stable slider order, since the key set order of the unit
            // map is not relied on.
            Collections.sort(sortedKeys);

            // Remove any units which are needed for Conquest
            sortedKeys.removeAll(Session.current.defaultvalues.unitsNeededForConquest);

            for (Integer unitPk : sortedKeys) {
                Unit unit = Session.current.model.units.findById(unitPk);
                SliderItem unitSlider = new SliderItem(getContext());
                unitSlider.setSliderId(unitPk);
                // Unit slider view ids are the bare unit id, which onUnitSelectionChange receives
                // unchanged.
                unitSlider.setId(unitPk);
                unitSlider.setThumbDrawableId(unit.iconId);
                // A slider can go up to the number of units of that type stationed in the habitat.
                unitSlider.setMaximumValue(habitatUnit.habitatUnits.get(unitPk), true);
                unitSlider.setLabel(getContext().getString(unit.nameId));
                unitSlider.setOnSeekBarChangeListener(unitSliders);
                unitSliders.addView(unitSlider);
            }
            final InformationView durationInformationView = new InformationView(getContext());
            durationInformationView.setLabel(getContext().getString(R.string.transport_duration), StringUtils.formatSeconds(0L));
            durationInformationView.setIcon(R.drawable.duration);
            unitSliders.addView(durationInformationView);
            // The list keeps references to these rows so its update calls can refresh their texts
            // later.
            unitSliders.durationInformationView = durationInformationView;

            final InformationView arrivalInformationView = new InformationView(getContext());
            arrivalInformationView.setLabel(getContext().getString(R.string.destination_eta), StringUtils.formatSeconds(0L));
            arrivalInformationView.setIcon(R.drawable.duration);
            unitSliders.addView(arrivalInformationView);
            unitSliders.arrivalInformationView = arrivalInformationView;

            final InformationView capacityInformationView = new InformationView(getContext());
            // Right after setup both counters are 0, so this shows "0 / 0" until units are chosen.
            String capacity = usedCapacity + " / " + maximumCapacity;
            capacityInformationView.setLabel(getContext().getString(R.string.transport_capacity), capacity);
            capacityInformationView.setIcon(R.drawable.capacity);
            unitSliders.addView(capacityInformationView);
            unitSliders.capacityInformationView = capacityInformationView;
            unitSliders.setVisibility(View.VISIBLE);
        }
        else {
            unitSliders.setVisibility(View.GONE);
        }
        // Registered even when the list is hidden, so callbacks still reach this controller.
        unitSliders.setOnUpdateSeekbarsListener(this);
    }

    /**
     * Recomputes label, step, maximum and enabled state of each resource slider from the remaining
     * capacity. Example: capacity 1000, used 400, slider at 200, 500 available gives newMax 1000 -
     * 400 + 200 = 800, capped to 500, and the left button shows 500 - 200 = 300.
     */
    public void updateResourceSlider(Habitat habitat, SparseIntArray rates, int wishedResourceId, boolean fromUser) {
        Resources habitatResources = habitat.resources;
        this.habitat = habitat;
        if (habitatResources != null && habitatResources.size() > 0) {

            String capacity = usedCapacity + " / " + maximumCapacity;
            resourceSliders.capacityInformationView.setLabel(getContext().getString(R.string.transport_capacity), capacity);

            int disabledSliders = 0;

            for (Integer resPk : IdCollections.keys(rates)) {
                GameResource resource = Session.current.model.resources.findById(resPk);
                SliderItem resourceSlider = (SliderItem) findViewById(resPk + 5000);

                // Update label
                String wishedResourceName = getContext().getString(Session.current.model.resources.findById(Integer.valueOf(wishedResourceId)).nameId);
                String resourceName = getContext().getString(resource.nameId);
                // Label reads as the rate for one of the wanted resource, for example "100 Wood :
                // 1 Silver".
                resourceSlider.setLabel(String.valueOf(rates.get(resPk)) + " " + resourceName + " : " + String.valueOf(1) + " " + wishedResourceName);
                resourceSlider.setProgressStep(rates.get(resPk));

                // if maximumCapacity is equals or bigger than usedCapacity as well as
                // bigger or equal to 0
                if (maximumCapacity >= usedCapacity && maximumCapacity >= 0) {

                    // if maximumCapacity bigger than usedCapacity, enable the slider.
                    if ((maximumCapacity - (maximumCapacity % resourceSlider.getProgressStep())) > usedCapacity) {
                        resourceSlider.enableSlider(true);
                    }

                    // newMax = maximumCapacity - usedCapacity + current selectedResource
                    Integer currentAmount = resourceSlider.getRightButtonValue();
                    Integer newMax = (maximumCapacity - usedCapacity + currentAmount);

                    // if summaryresource are bigger than the available resource, set the max
                    // to available resource amount
                    if (newMax > habitatResources.get(resPk).available()) {
                        newMax = habitatResources.get(resPk).available();
                    }

                    // A slider with nothing chosen is disabled when the room left cannot fit one
                    // step; with step 100 and newMax 80 it is disabled and counted.
                    if ((newMax < resourceSlider.getProgressStep()) && (currentAmount == 0)) {
                        resourceSlider.enableSlider(false);
                        disabledSliders++;
                    }
                    else {
                        resourceSlider.enableSlider(true);
                    }

                    // The maximum is never set below the amount already chosen on that slider.
                    if (newMax < currentAmount) {
                        resourceSlider.setMaximumValue(currentAmount, fromUser);
                    }
                    else {
                        resourceSlider.setMaximumValue(newMax, fromUser);
                    }

                    // The left button value is the amount that stays in the habitat after this
                    // selection.
                    resourceSlider.setLeftButtonValue(habitatResources.get(resPk).available() - currentAmount);
                }
                else if (maximumCapacity <= usedCapacity) {
                    // no more capacity action
                    resourceSlider.setMaximumValue(0, fromUser);

                    if (maximumCapacity == 0) {
                        resourceSlider.enableSlider(false);
                        disabledSliders++;
                    }
                }
                resourceSlider.postInvalidate();
            }
            // The capacity row is the last child of the list, so child count minus one is the
            // number of sliders; when all are disabled the max action is disabled too.
            if (disabledSliders == (resourceSliders.getChildCount() - 1)) {
                resourceSliders.capacityInformationView.disableAction();
            }
            else {
                resourceSliders.capacityInformationView.enableAction();
            }
        }
        else {
            resourceSliders.setVisibility(View.GONE);
        }
    }

    /**
     * Decides conquest mode on every call from the global silver setting and resourceKey, so
     * resourceKey must already be set.
     */
    private boolean conquestExchange() {
        return HabitatUtils.globalSilver() && (resourceKey.intValue() == 6);
    }

    private void setupResourceSliderSection(Habitat habitat) {
        // The list is cleared first because setup runs again on every refresh.
        resourceSliders = (ResourceSliderItemList) getView().findViewById(R.id.resources);
        resourceSliders.removeAllViews();

        Resources habitatResources = habitat.resources;
        this.habitat = habitat;
        int wishedResourceId = resourceKey;
        if (habitatResources != null && habitatResources.size() > 0) {
            resourceSliders.setHeader(getContext().getString(R.string.available_market_resources));

            for (Integer resPk : IdCollections.keys(marketRates)) {
                GameResource resource = Session.current.model.resources.findById(resPk);
                SliderItem resourceSlider = new SliderItem(getContext());
                resourceSlider.setSliderId(resPk + 5000);
                resourceSlider.setId(resPk + 5000);
                resourceSlider.setThumbDrawableId(resource.iconId);
                resourceSlider.setProgressStep(marketRates.get(resPk));
                // The first maximum is the full available amount; updateResourceSlider narrows it
                // once capacity changes.
                resourceSlider.setMaximumValue(habitatResources.get(resPk).available(), true);

                // Update Label
                String wishedResourceName = getContext().getString(Session.current.model.resources.findById(Integer.valueOf(wishedResourceId)).nameId);
                String resourceName = getContext().getString(resource.nameId);
                resourceSlider.setLabel(String.valueOf(marketRates.get(resPk)) + " " + resourceName + " : " + String.valueOf(1)
                        + " " + wishedResourceName);
                resourceSlider.setOnSeekBarChangeListener(resourceSliders);

                // Sliders start enabled only for conquest exchange
                if(conquestExchange()) {
                    resourceSlider.enableSlider(true);
                }
                else {
                    resourceSlider.enableSlider(false);
                }

                resourceSliders.addView(resourceSlider);
            }

            final ValueTextActionItem capacityInformationView = new ValueTextActionItem(getContext());
            String capacity = usedCapacity + " / " + maximumCapacity;
            capacityInformationView.setLabel(getContext().getString(R.string.transport_capacity), capacity);
            capacityInformationView.setIcon(R.drawable.capacity);
            capacityInformationView.setActionListener(maxButtonClickHandler);

            // Always enable for conquest exchange
            if (conquestExchange()) {
                capacityInformationView.enableAction();
            }

            resourceSliders.capacityInformationView = capacityInformationView;
            // Added last, which the child count check in updateResourceSlider depends on.
            resourceSliders.addView(capacityInformationView);
        }
        else {
            resourceSliders.setVisibility(View.GONE);
        }
        resourceSliders.setOnUpdateSeekbarsListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Habitat, building and wanted resource are looked up again so that setup works on current
        // session data.
        habitat = Session.current.selectedHabitat();

        final int buildingId = getArguments().getInt("currentBuilding");
        final Building reference = Session.current.model.buildings.findById(buildingId);
        building = habitat.buildings.findByBaseclass(reference, Session.current.model);
        requiredResource = Session.current.model.resources.findById(resourceKey);

        // setup touches views, so it is posted to the UI thread; it also discards the current
        // selection.
        runOnUiThread(new Runnable() {
            public void run() {
                setup(habitat);
            };
        });
    }

    /**
     * Capacity changes by the difference in count times the unit's store amount; going from 3 to 5
     * units of store amount 10 adds 2 × 10 = 20.
     */
    public void onUnitSelectionChange(Integer unitPk, Integer newAmount, boolean fromUser) {
        Integer oldAmount = 0;
        if (selectedUnits.containsKey(unitPk)) {
            oldAmount = selectedUnits.get(unitPk);
        }
        Integer variance = (newAmount - oldAmount);

        if (newAmount > 0) {
            selectedUnits.put(unitPk, newAmount);
        }
        else if ((newAmount == 0) && (oldAmount > 0)) {
            selectedUnits.remove(unitPk);
        }
        maximumCapacity += (Session.current.model.units.findById(unitPk).storeAmount * variance);

        if (unitSliders.getVisibility() == View.VISIBLE) {

            // update arrival field
            Unit slowest = Session.current.model.units.getSlowestUnit(selectedUnits.keySet());
            if (slowest != null) {
                Integer secondsPerField;
                Modifiers habitatModifiers = HabitatUtils.getModifierForHabitat(Session.current.habitats.get(habitat.id), Session.current.model);

                if ((habitatModifiers == null) || (habitatModifiers.size() <= 0)) {
                    // base model (without considering modifiers)
                    secondsPerField = slowest.secondsPerField;
                }
                else {
                    // modified speed
                    secondsPerField = habitatModifiers.getMovementDuration(getContext(), slowest);
                }

                // Travel time in seconds is market distance times seconds per field, for example 4
                // × 600 = 2400, later multiplied by 1000 for milliseconds.
                Integer time = building.marketDistance * secondsPerField;

                Date arrTime = DateTimeUtils.getArrivalTime(time * 1000l);
                String arrival = DateTimeUtils.getArrivalTimeToString(getContext(), time * 1000l);

                // When dawn comes before dusk in the day, daytime is the hours from dawn up to
                // dusk; otherwise the night window from dusk up to dawn is tested. With dawn 6 and
                // dusk 20, an arrival at hour 21 shows the night icon.
                if (Session.current.dawn.getHours() < Session.current.dusk.getHours()) {
                    if ((arrTime.getHours() >= Session.current.dawn.getHours()) && (arrTime.getHours() < Session.current.dusk.getHours())) {
                        unitSliders.setArrivalIcon(R.drawable.day_icon);
                    }
                    else {
                        unitSliders.setArrivalIcon(R.drawable.night_icon);
                    }
                }
                else {
                    if ((arrTime.getHours() >= Session.current.dusk.getHours()) && (arrTime.getHours() < Session.current.dawn.getHours())) {
                        unitSliders.setArrivalIcon(R.drawable.night_icon);
                    }
                    else {
                        unitSliders.setArrivalIcon(R.drawable.day_icon);
                    }
                }
                unitSliders.update(habitat, maximumCapacity, usedCapacity, time, arrival);
            }
            else {
                // With no unit chosen, duration is reset to zero and the arrival icon falls back
                // to the duration icon.
                unitSliders.update(habitat, maximumCapacity, usedCapacity, 0, StringUtils.formatSeconds(0L));
                unitSliders.setArrivalIcon(R.drawable.duration);
            }
        }
        if (resourceSliders.getVisibility() == View.VISIBLE) {
            updateResourceSlider(habitat, building.marketRates.get(resourceKey), resourceKey, true);
        }
    }

    public void onResourceSelectionChange(Integer resourceId, Integer newAmount, boolean fromUser) {
        // Slider ids carry the 5000 offset, so it is removed to get the resource id used as map
        // key.
        resourceId -= 5000;
        Integer oldAmount = 0;
        if (selectedResources.containsKey(resourceId)) {
            oldAmount = selectedResources.get(resourceId);
        }

        Integer variance = (newAmount - oldAmount);

        if (newAmount > 0) {
            selectedResources.put(resourceId, newAmount);
        }
        else if ((newAmount == 0) && (oldAmount > 0)) {
            selectedResources.remove(resourceId);
        }
        // usedCapacity stays equal to the sum of all chosen amounts because only the change is
        // added.
        usedCapacity += variance;
        if (unitSliders.getVisibility() == View.VISIBLE) {
            unitSliders.update(maximumCapacity, usedCapacity);
        }
        if (resourceSliders.getVisibility() == View.VISIBLE) {
            // Resource slider changes use the current rates, which are the conquest rates in
            // conquest mode.
            updateResourceSlider(habitat, marketRates, requiredResource.primaryKey, fromUser);
        }
        // Both result rows show the same recomputed amount.
        resourceResultItemTop.setValueText(getExchangeResultAmount().toString());
        resourceResultItemBottom.setValueText(getExchangeResultAmount().toString());
    }

    /**
     * Each resource's amount is divided by its rate with integer division and the parts are
     * summed; 250 at rate 100 yields 2 and the remaining 50 adds nothing. The result is also
     * stored in resultAmount.
     */
    public Integer getExchangeResultAmount() {
        resultAmount = 0;
        if (selectedResources.size() > 0) {
            for (Integer ressourceId : selectedResources.keySet()) {
                resultAmount += (selectedResources.get(ressourceId) / marketRates.get(ressourceId));
            }
        }
        return resultAmount;
    }

    public void onTradeResource() {

        // Check for unit capacity & insufficiant resources
        if (selectedUnits.isEmpty() && (!conquestExchange())) {
            showErrorDialog(getString(R.string.insuffient_capacity), getString(R.string.please_assign_more_transport_units_or_reduce_the_amount_of_resources));
        }
        else if (selectedResources.isEmpty()) {

            //currently there was no resources selected  !!
            //user should at least select one type of recource
            showErrorDialog(getString(R.string.insuffient_capacity), getString(R.string.alertmessagenoresourcesselected));
        }
        else {
            // Play resource sound
            getContext().getSoundManager().playSound(getContext(), Session.current.model.resources.findById(resourceKey).soundId);

            // Perform exchange request
            AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

                // Runs inside AsyncNetworkTask and reads the selection maps, serialized by
                // StringUtils.urlDict, when the task executes; conquest mode sends no units.
                @Override
                public void doNetwork() throws NetworkException, NetworkError {
                    // Convert resources to points
                    if (conquestExchange()) {
                        Session.current.tradeConquestPoints(habitat.id, StringUtils.urlDict(selectedResources));
                    }
                    else {
                        Session.current.exchangeResource(habitat.id, resourceKey, StringUtils.urlDict(selectedResources), StringUtils.urlDict(selectedUnits));
                    }
                }
            });
        }
    }

    /**
     * Shows a non-cancelable alert whose only button dismisses it.
     */
    public void showErrorDialog(String title, String message) {
        new BkAlertDialog.Builder(getActivity()).setCancelable(false).setTitle(title).setMessage(message)
                .setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onShowUnit(Integer unitPk) {
        Bundle arguments = new Bundle();
        arguments.putInt("unitPk", unitPk);
        getParentController().openController(UnitDetailsViewController.class, arguments);
    }
}

/*
 * Builds a detail page for one mission of the current session. onCreateView inflates the layout
 * and keeps its list container. onViewCreated reads the mission id from the arguments and calls
 * setup, which looks the mission up and appends rows in this order: a header, a description, a
 * duration row, an optional artifact note, then up to four cost or yield sections. Each section is
 * created, filled by its matching build method and then added. The build methods write into the
 * section fields, so each field must be assigned before its method runs.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.util.IdCollections;
import android.util.SparseIntArray;
import com.dorrefen.bk.model.Session;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.Units;
import com.dorrefen.bk.model.game.resources.GameResources;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.DescriptionView;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.SimpleHeaderItem;
import com.dorrefen.bk.view.items.UpgradeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shows all details of a mission.
 */
public class MissionDetailsController extends RedrawController {

    /**
     * Stored from the arguments before setup runs; setup uses it to find the mission in the
     * session model.
     */
    private Integer      missionId;
    /**
     * The four section views stay null unless setup finds a non-null, non-empty map for them.
     */
    private UpgradeView  resourcesConsumptionView;
    private UpgradeView  unitsConsumptionView;
    private UpgradeView  resourcesProductionView;
    private UpgradeView  unitsProductionView;
    private SimpleHeaderItem header;
    private Mission         mission;
    private DescriptionView missionDescription;
    private InformationView durationInformationView;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent) {
        View view = inflater.inflate(R.layout.controller_mission_itemlist, parent);
        // Makes the inflated root fill the parent's width while being only as tall as its content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        // Every row that setup appends lands in this container.
        list = (LinearLayout)view.findViewById(R.id.list);
        return view;
    }
    
	@Override
    public void onViewCreated() {
        super.onViewCreated();
        // The id must be set before setup is called, because setup looks the mission up by it.
        missionId = getArguments().getInt("missionId");
        setup();
    }

    @Override
    public void setup() {
        // The title shows the selected habitat's name, not the mission's name; the mission name
        // goes into the header below.
        setTitle(Session.current.selectedHabitat().name);
        updateTitleBar();
        mission = Session.current.model.missions.findById(this.missionId);
        
        header = new SimpleHeaderItem(getContext());
        header.setLabel(mission.getName(getContext()));
        header.setIcon(mission.getIconId(getContext()));
        addView(header);
        
        missionDescription = new DescriptionView(getContext());
        missionDescription.setLabel(getString(mission.getDescriptionId(getContext())));
        addView(missionDescription);

        durationInformationView = new InformationView(getContext());
        durationInformationView.setTextColorForValue(getContext().getResources()
        		.getColor(R.color.text_blue));
        durationInformationView.setLabel(
                getString(R.string.duration), 
                StringUtils.formatSeconds(mission.buildDuration));
        durationInformationView.setIcon(R.drawable.duration);
        addView(durationInformationView);
        
        // The note is added only for a positive probability; zero or a negative value adds
        // nothing.
        if (mission.artifactProbability > 0) {
            TextView noArtifacts = new TextView(getContext());
            noArtifacts.setText(R.string.canproduceartifacts);
            noArtifacts.setTextAppearance(getContext(), R.style.text_primary);
            addView(noArtifacts);
        }

        if (mission.buildResourceDictionary != null && mission.buildResourceDictionary.size() > 0) {
            resourcesConsumptionView = new UpgradeView(getContext());
            // Every section view has its action removed, so it shows only a headline and captions.
            resourcesConsumptionView.removeAction();
            buildResourcesNeededView(mission.buildResourceDictionary);
            addView(resourcesConsumptionView);
        }

        if (mission.unitConsumption != null && mission.unitConsumption.size() > 0) {
            unitsConsumptionView = new UpgradeView(getContext());
            unitsConsumptionView.removeAction();
            buildUnitsNeededView(mission.unitConsumption);
            addView(unitsConsumptionView);
        }
        
        if (mission.resourceProduction != null && mission.resourceProduction.size() > 0) {
            resourcesProductionView = new UpgradeView(getContext());
            resourcesProductionView.removeAction();
            // The cast boxes a primitive into a non-null Float, so this section always shows a
            // range rather than a single amount.
            buildResourcesProducedView(mission.resourceProduction, (float) mission.resourceProductionVariance);
            addView(resourcesProductionView);
        }

        // Unit production is skipped when hasSameProductionConsumptionValues returns true, which
        // happens when the unit variance is exactly 1.0, even if the map has entries.
        if (mission.unitProduction != null && mission.unitProduction.size() > 0
    		&& !hasSameProductionConsumptionValues(mission)) {
            unitsProductionView = new UpgradeView(getContext());
            unitsProductionView.removeAction();
            	buildUnitsProducedView(mission.unitProduction, (float) mission.unitProductionVariance);
            	addView(unitsProductionView);
        }
    }
    
    /**
     * Each caption pairs a unit's icon with the count stored for that unit id.
     */
    public void buildUnitsNeededView(final SparseIntArray needed) {
        this.unitsConsumptionView.setUpgradeHeadline(getString(R.string.units_needed));
        Units units = Session.current.model.units;
        // Keys are sorted ascending so captions follow id order; keys 7 and 3 give captions for 3,
        // then 7.
        List<Integer> sortedKeys = new ArrayList<Integer>(IdCollections.keys(needed));
        Collections.sort(sortedKeys);
        for (final Integer unitId : sortedKeys) {
            Unit unit = units.findById(unitId);
            String amount = String.valueOf(needed.get(unitId));
            this.unitsConsumptionView.addCaptionView(unit.iconId, amount);
        }
    }

    public void buildResourcesNeededView(final SparseIntArray needed) {
        this.resourcesConsumptionView.setUpgradeHeadline(getString(R.string.resources_needed));
        GameResources resources = Session.current.model.resources;
        List<Integer> sortedKeys = new ArrayList<Integer>(IdCollections.keys(needed));
        Collections.sort(sortedKeys);
        for (final Integer resourceId : sortedKeys) {
            GameResource resource = resources.findById(resourceId);
            String amount = String.valueOf(needed.get(resourceId));
            this.resourcesConsumptionView.addCaptionView(resource.iconId, amount);
        }
    }

    /**
     * A null variance takes the else branch and shows only the amount; setup never passes null.
     */
    public void buildResourcesProducedView(final SparseIntArray produced, Float variance) {
        this.resourcesProductionView.setUpgradeHeadline(getString(R.string.resources_produced));
        GameResources resources = Session.current.model.resources;
        List<Integer> sortedKeys = new ArrayList<Integer>(IdCollections.keys(produced));
        Collections.sort(sortedKeys);
        for (final Integer resourceId : sortedKeys) {
            GameResource resource = resources.findById(resourceId);
            Integer amount = produced.get(resourceId);
            Integer amountVariance = 0;
            if (variance != null) {
                Float floatedVariance = variance;
                // The lower bound is amount times variance, rounded to the nearest integer: 10
                // with 0.75 gives 7.5, rounded to 8, so the caption reads "8 - 10".
                amountVariance = Math.round(produced.get(resourceId) * floatedVariance);
                this.resourcesProductionView.addCaptionView(resource.iconId, amountVariance.toString()
                        + " - " + amount.toString());
            } else {
                this.resourcesProductionView.addCaptionView(resource.iconId, amount.toString());
            }
        }
    }

    public void buildUnitsProducedView(final SparseIntArray produced, Float variance) {
        this.unitsProductionView.setUpgradeHeadline(getString(R.string.units_produced));
        Units units = Session.current.model.units;
        List<Integer> sortedKeys = new ArrayList<Integer>(IdCollections.keys(produced));
        Collections.sort(sortedKeys);
        for (final Integer unitId : sortedKeys) {
            Unit unit = units.findById(unitId);
            Integer amount = produced.get(unitId);
            Integer amountVariance = 0;
            if (variance != null) {
                Float floatedVariance = variance;
                // This cast truncates toward zero instead of rounding, so 10 with 0.75 gives 7 and
                // the caption "7 - 10", one less than the resource section shows for the same
                // numbers.
                amountVariance = (int)(produced.get(unitId) * floatedVariance);
                this.unitsProductionView.addCaptionView(unit.iconId, amountVariance.toString()
                        + " - " + amount.toString());
            } else {
                this.unitsProductionView.addCaptionView(unit.iconId, amount.toString());
            }
        }
    }

    public boolean hasSameProductionConsumptionValues(final Mission entry) {
        // This is exact equality on a floating value, so 0.999 or 1.0001 returns false and the
        // units-produced section is shown.
        if (entry.unitProductionVariance == 1.0) return true;
        return false;
    }
}

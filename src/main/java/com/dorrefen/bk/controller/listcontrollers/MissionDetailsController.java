package com.dorrefen.bk.controller.listcontrollers;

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

    private Integer      missionId;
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
        // The inflated root fills the parent's width and wraps its height, so the item list
        // scrolls inside the parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        list = (LinearLayout)view.findViewById(R.id.list);
        return view;
    }
    
	@Override
    public void onViewCreated() {
        super.onViewCreated();
        // getInt returns 0 when "missionId" is absent. setup then looks up mission 0 and
        // dereferences the result without a null check.
        missionId = getArguments().getInt("missionId");
        setup();
    }

    @Override
    public void setup() {
        // setup both sets the title and appends views to the list. Calling it a second time
        // without clearing the list would add every item again.
        setTitle(session().selectedHabitat().name);
        setResources();
        // The mission must be found here. Every line below reads its fields directly, and nameId,
        // descriptionId and duration are used without null checks.
        mission = context().session.model.missions.findById(this.missionId);
        
        header = new SimpleHeaderItem(context());
        header.setLabel(getString(mission.nameId));
        header.setIcon(mission.iconId);
        addView(header);
        
        missionDescription = new DescriptionView(context());
        missionDescription.setLabel(getString(mission.descriptionId));
        addView(missionDescription);

        durationInformationView = new InformationView(context());
        durationInformationView.setTextColorForValue(context().getResources()
        		.getColor(R.color.text_blue));
        durationInformationView.setLabel(
                getString(R.string.duration), 
                StringUtils.formatSeconds(mission.duration.intValue()));
        durationInformationView.setIcon(R.drawable.duration);
        addView(durationInformationView);
        
        // The "can produce artifacts" line appears only for a positive probability; null or zero
        // shows nothing.
        if (mission.artifactProbability != null && mission.artifactProbability > 0) {
            TextView noArtifacts = new TextView(context());
            noArtifacts.setText(R.string.canproduceartifacts);
            noArtifacts.setTextAppearance(context(), R.style.text_primary);
            addView(noArtifacts);
        }

        // Each block below builds its view first, since the build methods write into the matching
        // field. Empty or null maps skip the section entirely.
        if (mission.resourceConsumption != null && mission.resourceConsumption.size() > 0) {
            resourcesConsumptionView = new UpgradeView(context());
            // These views only list amounts, so their action control is removed.
            resourcesConsumptionView.removeAction();
            buildResourcesNeededView(mission.resourceConsumption);
            addView(resourcesConsumptionView);
        }

        if (mission.unitConsumption != null && mission.unitConsumption.size() > 0) {
            unitsConsumptionView = new UpgradeView(context());
            unitsConsumptionView.removeAction();
            buildUnitsNeededView(mission.unitConsumption);
            addView(unitsConsumptionView);
        }
        
        if (mission.resourceProduction != null && mission.resourceProduction.size() > 0) {
            resourcesProductionView = new UpgradeView(context());
            resourcesProductionView.removeAction();
            buildResourcesProducedView(mission.resourceProduction, mission.resourceProductionVariance);
            addView(resourcesProductionView);
        }

        // Units produced are hidden when the variance is exactly 1.0. Resources produced have no
        // such check and are shown even then.
        if (mission.unitProduction != null && mission.unitProduction.size() > 0
    		&& !hasSameProductionConsumptionValues(mission)) {
            unitsProductionView = new UpgradeView(context());
            unitsProductionView.removeAction();
            	buildUnitsProducedView(mission.unitProduction, mission.unitProductionVariance);
            	addView(unitsProductionView);
        }
    }
    
    public void buildUnitsNeededView(final Map<Integer, Integer> needed) {
        this.unitsConsumptionView.setUpgradeHeadline(getString(R.string.units_needed));
        Units units = context().session.model.units;
        // Keys are copied and sorted so icons appear in ascending id order whatever the map's
        // iteration order. findById is assumed to return a unit for every id, because the icon is
        // read without a null check.
        List<Integer> sortedKeys = new ArrayList<Integer>(needed.keySet());
        Collections.sort(sortedKeys);
        for (final Integer unitId : sortedKeys) {
            Unit unit = units.findById(unitId);
            String amount = needed.get(unitId).toString();
            this.unitsConsumptionView.addCaptionView(unit.iconId, amount);
        }
    }

    public void buildResourcesNeededView(final Map<Integer, Integer> needed) {
        this.resourcesConsumptionView.setUpgradeHeadline(getString(R.string.resources_needed));
        GameResources resources = context().session.model.resources;
        // Same ascending id order as for units; every resource id is expected to resolve.
        List<Integer> sortedKeys = new ArrayList<Integer>(needed.keySet());
        Collections.sort(sortedKeys);
        for (final Integer resourceId : sortedKeys) {
            GameResource resource = resources.findById(resourceId);
            String amount = needed.get(resourceId).toString();
            this.resourcesConsumptionView.addCaptionView(resource.iconId, amount);
        }
    }

    public void buildResourcesProducedView(final Map<Integer, Integer> produced, Float variance) {
        this.resourcesProductionView.setUpgradeHeadline(getString(R.string.resources_produced));
        GameResources resources = context().session.model.resources;
        List<Integer> sortedKeys = new ArrayList<Integer>(produced.keySet());
        Collections.sort(sortedKeys);
        for (final Integer resourceId : sortedKeys) {
            GameResource resource = resources.findById(resourceId);
            Integer amount = produced.get(resourceId);
            Integer amountVariance = 0;
            if (variance != null) {
                Float floatedVariance = variance;
                // The low end of the range is produced amount times variance, rounded to the
                // nearest integer. With 10 and variance 0.25 this gives 3, shown as "3 - 10".
                amountVariance = Math.round(produced.get(resourceId) * floatedVariance);
                this.resourcesProductionView.addCaptionView(resource.iconId, amountVariance.toString()
                        + " - " + amount.toString());
            } else {
                this.resourcesProductionView.addCaptionView(resource.iconId, amount.toString());
            }
        }
    }

    public void buildUnitsProducedView(final Map<Integer, Integer> produced, Float variance) {
        this.unitsProductionView.setUpgradeHeadline(getString(R.string.units_produced));
        Units units = context().session.model.units;
        List<Integer> sortedKeys = new ArrayList<Integer>(produced.keySet());
        Collections.sort(sortedKeys);
        for (final Integer unitId : sortedKeys) {
            Unit unit = units.findById(unitId);
            Integer amount = produced.get(unitId);
            Integer amountVariance = 0;
            if (variance != null) {
                Float floatedVariance = variance;
                // Unlike the resource version, the cast truncates toward zero. With 10 and
                // variance 0.25 this gives 2, shown as "2 - 10", so units and resources with the
                // same numbers can show different low ends.
                amountVariance = (int)(produced.get(unitId) * floatedVariance);
                this.unitsProductionView.addCaptionView(unit.iconId, amountVariance.toString()
                        + " - " + amount.toString());
            } else {
                this.unitsProductionView.addCaptionView(unit.iconId, amount.toString());
            }
        }
    }

    /**
     * Despite its name, this checks only that the unit production variance is exactly 1.0, meaning
     * the low end equals the high end. A null variance gives false. Consumption values are never
     * compared.
     */
    public boolean hasSameProductionConsumptionValues(final Mission entry) {
        if (entry.unitProductionVariance != null && entry.unitProductionVariance == 1.0) return true;
        return false;
    }
}

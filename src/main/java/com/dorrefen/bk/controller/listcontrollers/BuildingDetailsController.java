/*
 * Builds the detail screen for one building of the selected habitat and handles the upgrade
 * actions offered on it. onViewCreated reads the building key from the arguments and calls setup.
 * Setup reads the habitat and building from the global Session and adds views in a fixed sequence:
 * header, description, required knowledges, stored and generated resources, market distance,
 * modifiers, battle values, running upgrades and the cost of the next level. The habitat, building
 * and next-upgrade fields set there are read later by click handlers and onResume, so setup must
 * run first. Upgrade, speed-up and finish actions confirm through alert dialogs, check the
 * player's gold when OK is pressed and then send the request through AsyncNetworkTask; other
 * clicks open further controllers through the parent controller.
 */
package com.dorrefen.bk.controller.listcontrollers;

import app.text.IdentifierNormalizer;
import app.util.ResourceLookup;

import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.util.IdCollections;
import java.util.Arrays;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.BillingController;
import com.dorrefen.bk.controller.BuildingDetailsViewController;
import com.dorrefen.bk.controller.BuildingPosterController;
import com.dorrefen.bk.controller.KnowledgeDetailsViewController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.BuildingUpgrade;
import com.dorrefen.bk.model.BuildingUpgrades;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.Resource;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Modifier;
import com.dorrefen.bk.model.game.Modifiers;
import com.dorrefen.bk.model.game.resources.CorpsResources;
import com.dorrefen.bk.model.game.resources.GameResources;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.BuildingUtils;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.ModifierType;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.BattleValueView;
import com.dorrefen.bk.view.items.BuildingHeaderView;
import com.dorrefen.bk.view.items.BuildingUpgradeView;
import com.dorrefen.bk.view.items.DescriptionView;
import com.dorrefen.bk.view.items.InformationView;
import com.dorrefen.bk.view.items.RequiredKnowledgeView;
import com.dorrefen.bk.view.items.UpgradeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Each build method creates its views and passes them to addView, so the sequence of calls in
 * setup decides which section comes before which.
 */
public class BuildingDetailsController extends RedrawController {

    /**
     * Habitat selected when setup ran; buildUpgradesSection and buildCostView read its upgrades
     * and buildings from here rather than from Session.
     */
    private Habitat habitat;

    /**
     * Building whose details are shown, looked up by buildingId in setup; onResume also uses its
     * type to pick a sound, so it must be set before the first resume.
     */
    private Building currentBuilding;

    /**
     * Building that the next upgrade would produce. Setup computes it first, and
     * buildUpgradesSection may replace it when upgrades are already queued. Null when
     * BuildingUtils finds none, and then no cost view is built.
     */
    private Building nextUpgradeBuilding;

    private BuildingHeaderView header;

    /**
     * Created only when the building has a positive market distance, so it stays null otherwise.
     */
    private InformationView marketDistanceView;

    /**
     * Primary key of the shown building, taken from the "currentBuilding" argument.
     */
    private Integer buildingId;

    /**
     * Set from the session's selected habitat in setup and again in buildRequiredKnowledgeItem;
     * onUpgradeBuilding and upgradeBuilding use this stored value for the habitat they act on.
     */
    private Integer habitatId;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Bundle.getInt yields 0 when the argument is absent. The key must be stored before setup
        // runs, because setup looks the building up by it.
        this.buildingId = this.getArguments().getInt("currentBuilding");
        this.setup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The building type is normalized and resolved to a raw resource id, and a result of 0
        // means no sound is played; the lookup is repeated for the actual call.
        if (ResourceLookup.getRawId(this.getContext(), IdentifierNormalizer.normalize(this.currentBuilding.getType())) != 0) {
            this.getContext().getSoundManager().playSound(this.getContext(), ResourceLookup.getRawId(this.getContext(), IdentifierNormalizer.normalize(this.currentBuilding.getType())));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the sound effect channel so a building sound started in onResume does not keep
        // playing after the screen is left.
        this.getContext().getSoundManager().stop(ISoundManager.SoundManagerType.SOUND_FX);
    }

    @Override
    public void setup() {
        // collect data
        this.habitatId = Session.current.selectedHabitatId;
        // The habitat is read from the session map by the selected id; the later sections assume
        // this entry exists.
        this.habitat = Session.current.habitats.get(this.habitatId);

        this.currentBuilding = Session.current.model.buildings.findById(this.buildingId);

        // header
        this.header = new BuildingHeaderView(this.getContext());
        // The header uses the building's icon, name and level; its tag carries the building's
        // primary key.
        this.header.setIcon(this.currentBuilding.getIconId(getContext()));
        this.header.setTag(this.currentBuilding.primaryKey);
        this.header.setTopText(this.currentBuilding.getName(getContext()));
        this.header.setBottomText(this.getString(R.string.level, this.currentBuilding.level));
        this.header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is read when the click happens, so the poster always opens for the
                // building loaded by setup.
                onShowBuildingPoster(BuildingDetailsController.this.currentBuilding.primaryKey);
            }
        });
        this.addView(this.header);

        // description
        DescriptionView buildingDescription = new DescriptionView(this.getContext());
        buildingDescription.setLabel(this.getString(this.currentBuilding.getDescriptionId(getContext())));
        this.addView(buildingDescription);
        
        // required knowledges
        if (this.currentBuilding.requiredKnowledgeIds.length > 0) {
            this.buildRequiredKnowledgesSection(this.currentBuilding);
        }

        // store resources
        if (this.currentBuilding.storeResourceIds.length > 0) {
            this.buildStoreResourcesView(this.currentBuilding);
        }

        // generates
        if (this.currentBuilding.generateResources != null && this.currentBuilding.generateResources.size() > 0) {
            this.buildGenerateResourcesView(this.currentBuilding);
        }

        // distance to market
        if (this.currentBuilding.marketDistance > 0) {
            this.buildMarketDistanceView(this.currentBuilding);
        }

        // modifiers
        if (this.currentBuilding.modifierIds.length > 0) {
            this.buildModifierView(this.currentBuilding);
        }
        
        // battleValues
        if (this.currentBuilding.battleValues != null && this.currentBuilding.battleValues.size() > 0) {
            this.buildBattleValuesView(this.currentBuilding);
        }


        // Computed before the upgrades section because buildUpgradesSection may overwrite this
        // field, and the cost check below must see the final value.
        this.nextUpgradeBuilding = BuildingUtils.getNextUpgradeableBuilding(this.currentBuilding, Session.current.model);

        // building upgrades
        if (this.habitat.upgrades != null && this.habitat.upgrades.size() > 0) {
            this.buildUpgradesSection(this.currentBuilding);
        }

        // building cost
        if (this.nextUpgradeBuilding != null && this.nextUpgradeBuilding.buildResourceDictionary != null && this.nextUpgradeBuilding.buildResourceDictionary.size() > 0) {
            this.buildCostView(this.nextUpgradeBuilding);
        }
    }

    /**
     * Adds one row per required knowledge id, with the id as the view id; the knowledge is final
     * so each click listener opens the details of its own entry.
     */
    public void buildRequiredKnowledgesSection(Building currentbuilding) {
        for (Integer key : currentbuilding.requiredKnowledgeIds) {
            final Knowledge knowledge = Session.current.model.knowledges.findById(key);
            RequiredKnowledgeView view = new RequiredKnowledgeView(this.getContext());
            view.setId(key);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onShowKnowledgeDetails(knowledge.primaryKey);
                }
            });
            this.buildRequiredKnowledgeItem(view, knowledge);
            this.addView(view);
        }
    }

    /**
     * Fills one knowledge row with icon, label and name, and marks the label as a warning unless
     * the selected habitat's knowledge list contains this knowledge's key; a null or empty list
     * also counts as missing.
     */
    public void buildRequiredKnowledgeItem (RequiredKnowledgeView view, Knowledge knowledge) {
        String knowledgeName = knowledge.getName(getContext());
        view.setIcon(knowledge.getIconId(getContext()));    
        view.setLabel(this.getString(R.string.required_knowledge), knowledgeName);  
        // Refreshes the habitatId field as a side effect, so after setup it holds the habitat
        // selected at the time the last knowledge row was built.
        this.habitatId = Session.current.selectedHabitatId;
        Habitat currentHabitat = Session.current.habitats.get(this.habitatId);
        if(currentHabitat.knowledges == null || currentHabitat.knowledges.size() == 0 || !currentHabitat.knowledges.contains(knowledge.primaryKey)) {
            view.markLabelAsWarning();
        }
        
    }
	  
    public void buildStoreResourcesView(Building building) {

        // Sorts the building's own id array in place, so rows appear in ascending resource id and
        // the model object keeps that order afterwards.
        Arrays.sort(building.storeResourceIds);

        for (Integer buildingResourceId : building.storeResourceIds) {
            // set up item view
            InformationView resourceInformationItem = new InformationView(this.getContext());
            // get resource and set up item view content
            GameResource storeResource = Session.current.model.resources.findById(buildingResourceId);

            this.buildStoreItem(storeResource, building, resourceInformationItem);

            this.addView(resourceInformationItem);
        }
    }

    /**
     * Shows one stored resource as "current / capacity" for the selected habitat, for example 350
     * of capacity 1000 gives "350 / 1000".
     */
    public void buildStoreItem (GameResource storeResource, Building building, InformationView resourceInformationItem) {
        resourceInformationItem.setIcon(storeResource.iconId);
        resourceInformationItem.setLabel(this.getString(storeResource.nameId));

        Integer habitatId = Session.current.selectedHabitatId;
        Habitat currentHabitat = Session.current.habitats.get(habitatId);

        // The habitat's resource map is keyed by the resource's primary key; available() supplies
        // the amount for every resource except key 4.
        Integer currentResourceAmount = currentHabitat.resources.get(storeResource.primaryKey).available();

        // resource 4 shows the raw amount instead of the available amount
        if(storeResource.primaryKey.equals(4)) {
            // The cast reads the amount field, which requires the map entry for this key to be a
            // Resource.
            currentResourceAmount = ((Resource) currentHabitat.resources.get(storeResource.primaryKey)).amount;
        }

        resourceInformationItem.setValueText(currentResourceAmount.toString() + " / " + building.storeAmount);
    }

    public void buildGenerateResourcesView(Building building) {
        // Copies the production map's keys into a list so they can be sorted, giving rows in
        // ascending resource id; each row's view id is the resource id.
        List<Integer> resourceKeys = new ArrayList<Integer>(IdCollections.keys(building.generateResources));
        Collections.sort(resourceKeys);

        for (Integer buildingResourceId : resourceKeys) {
            InformationView resourceInformationItem = new InformationView(this.getContext());
            resourceInformationItem.setId(buildingResourceId);

            GameResource storeResource = Session.current.model.resources.findById(buildingResourceId);

            this.buildGenerateItem(storeResource, building, resourceInformationItem);

            this.addView(resourceInformationItem);
        }
    }

    /**
     * Shows the hourly production of one resource as computed from the habitat's modifiers for
     * this building. When the habitat has no modifiers the value stays 0 and the row reads "+ 0 /
     * h ".
     */
    public void buildGenerateItem(GameResource storeResource, Building building, InformationView resourceInformationItem) {
        resourceInformationItem.setIcon(storeResource.iconId);
        resourceInformationItem.setLabel(this.getString(storeResource.nameId));

        double base = 0;

        Integer habitatId = Session.current.selectedHabitatId;
        Habitat currentHabitat = Session.current.habitats.get(habitatId);
        Modifiers currentHabitatModifiers = HabitatUtils.getModifierForHabitat(currentHabitat, Session.current.model);
        if (currentHabitatModifiers != null && currentHabitatModifiers.size() > 0) {
            base = currentHabitatModifiers.getResourceProduction(this.getContext(), building, storeResource);
        }
        // The rate is floored before display, so a production of 12.7 is shown as "+ 12 / h ".
        resourceInformationItem.setValueText("+ " + Integer.toString((int) Math.floor(base)) + " / h ");
    }

    public void buildMarketDistanceView(Building building) {
        this.marketDistanceView = new InformationView(this.getContext());
        this.marketDistanceView.removeIcon();
        this.marketDistanceView.setLabel(this.getString(R.string.distance_to_market));
        // The distance is inserted into the "fields" format string.
        this.marketDistanceView.setValueText(this.getString(R.string.fields, building.marketDistance));

        this.addView(this.marketDistanceView);
    }

    /**
     * Shows the habitat's queued upgrades for this building and adjusts the next level. If this
     * building's key is not above the target key of the last filtered upgrade, nextUpgradeBuilding
     * is recomputed from that target. For example, with building key 10 and upgrades to 11 and 12
     * queued, the cost view then describes the level after 12.
     */
    public void buildUpgradesSection(Building building) {
        BuildingUpgrades buildingUpgrades = BuildingUtils.filter(this.habitat.upgrades, building);
        if (buildingUpgrades != null && buildingUpgrades.size() > 0) {
            BuildingUpgrade lastBuildingUpgrade = buildingUpgrades.get((buildingUpgrades.size() - 1));

            if (building.primaryKey <= lastBuildingUpgrade.buildingTargetId) {
                this.nextUpgradeBuilding = BuildingUtils.getNextUpgradeableBuilding(Session.current.model.buildings.findById(lastBuildingUpgrade.buildingTargetId),
                                                                                    Session.current.model);
            }

            for (BuildingUpgrade upgrade : buildingUpgrades) {
                // Only upgrades whose target key is greater than this building's key get a row.
                if (upgrade.buildingTargetId > building.primaryKey) {
                    BuildingUpgradeView buildingView = new BuildingUpgradeView(this.getContext());
                    // The view id is the target key, which UpgradeListener later uses with
                    // findViewById to get this view back and read its state.
                    buildingView.setId(upgrade.buildingTargetId);
                    buildingView.setActionListener(new UpgradeListener(upgrade));

                    this.buildUpgradeItem(buildingUpgrades, upgrade, buildingView);

                    this.addView(buildingView);
                }
            }
        } else {
            return;
        }
    }

    /**
     * Fills one queued-upgrade row: the target building's name and icon, a "done in" text with the
     * remaining time, a running counter, the speed-up state, and a click that opens the target
     * building's details.
     */
    public void buildUpgradeItem(BuildingUpgrades upgrades, BuildingUpgrade upgrade, BuildingUpgradeView buildingView) {
        final Building building = Session.current.model.buildings.findById(upgrade.buildingTargetId);
        String buildingname = building.getName(getContext());

        Integer currentLevel = building.level;

        buildingView.setLabelUnformattedStringId(R.string.level_done_in);
        buildingView.setUpgrade(upgrade, currentLevel);
        buildingView.setIcon(building.getIconId(getContext()));

        // Remaining time until the upgrade's completion, measured against the session, formatted
        // for display.
        String durationString = StringUtils.formatMillis(DateTimeUtils.getDeltaTimeMillisLeft(upgrade.complete, Session.current));
        String completeText = this.getString(R.string.level_done_in, currentLevel, durationString);

        buildingView.setTopText(buildingname);
        buildingView.setBottomText(completeText);
        // The counter is given the completion time of the upgrade.
        buildingView.startCounter(this.getActivity(), upgrade.complete);

        this.setItemState(buildingView, upgrade, upgrades);

        buildingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onShowBuilding(building.primaryKey);
            }
        });
    }

    /**
     * Chooses the row state that UpgradeListener later reads to decide between the speed-up and
     * the finish dialog.
     */
    public void setItemState(BuildingUpgradeView buildingView, BuildingUpgrade upgrade, BuildingUpgrades upgrades) {
        // a speed up is only offered while at least half of the total duration is left
        Long timeToFinish = DateTimeUtils.getDeltaTimeMillisLeft(upgrade.complete, Session.current);
        // Seconds times 1000 gives milliseconds, halved gives the factor 500; for a 600 second
        // upgrade the threshold is 300000 ms, so 200000 ms left selects the sped-up branch.
        Integer halfTotalTime = upgrade.durationInSeconds * 500;

        // no speed up when the duration factor is 0.5 or less than half
        // of the total duration is left
        if (upgrade.durationFactor.floatValue() == 0.5 || timeToFinish < halfTotalTime) {
            // In the sped-up state the action button stays usable only when BuildingUtils reports
            // this upgrade as the next of its type in the list.
            buildingView.setState(DrawableStates.STATE_SPEEDEDUP);
            if (BuildingUtils.isNextUpgradeOfType(upgrades, upgrade)) {
                buildingView.enableAction();
            } else {
                buildingView.disableAction();
            }
        } else {
            // In the normal state the action is always enabled, and pressing it leads to the
            // speed-up dialog.
            buildingView.setState(DrawableStates.STATE_NORMAL);
            buildingView.enableAction();
        }
    }

    /**
     * Adds the cost block for the next level: one caption per build resource, an optional volume
     * caption, the build duration, and an action button whose availability depends on the habitat.
     * All values come from the nextUpgradeBuilding field; the parameter is used only for its
     * primary key in the building check.
     */
    public void buildCostView(Building building) {

        UpgradeView costs = new UpgradeView(this.getContext());

        Integer currentLevel = this.nextUpgradeBuilding.level;
        costs.setUpgradeHeadline(this.getString(R.string.level, currentLevel));

        GameResources gameResources = Session.current.model.resources;

        for (Integer resourceKey : IdCollections.keys(this.nextUpgradeBuilding.buildResourceDictionary)) {
            // Each raw cost is passed through HabitatUtils with the context to apply modifiers
            // before it is shown.
            String amount = "" + HabitatUtils.getUpdgradeResourceAmountWithModifiers(this.getContext(), this.nextUpgradeBuilding.buildResourceDictionary.get(resourceKey));
            GameResource resource = gameResources.findById(resourceKey);
            costs.addCaptionView(resource.iconId, amount);
        }

        // The volume caption shows only the increase over the building this level upgrades from: a
        // volume of 40 over a previous 25 shows 15. If the previous building is not found or has
        // no volume, the full 40 is shown.
        if (this.nextUpgradeBuilding.volumeResource > 0
            && this.nextUpgradeBuilding.volumeAmount > 0) {
            Integer currentAmount = this.nextUpgradeBuilding.volumeAmount;
            Building upgradeOfBuilding = Session.current.model.buildings.findById(this.nextUpgradeBuilding.upgradeOf);
            if (upgradeOfBuilding != null && upgradeOfBuilding.volumeAmount != 0) {
                currentAmount = currentAmount - upgradeOfBuilding.volumeAmount;
            }
            GameResource resource = gameResources.findById(this.nextUpgradeBuilding.volumeResource);
            costs.addCaptionView(resource.iconId, currentAmount.toString());
        }

        // Build duration is in seconds and is multiplied by 1000 for formatMillis, so 90 becomes
        // 90000 ms.
        String amount = StringUtils.formatMillis((this.nextUpgradeBuilding.buildDuration * 1000));
        costs.addCaptionView(R.drawable.duration, amount);

        // When the habitat has no building under the key just below this building's key, the
        // action is kept only if the habitat's upgrades contain an entry found by the next level's
        // upgradeOf id; with no such entry the action is removed entirely.
        if (!this.habitat.buildings.containsKey(building.primaryKey - 1)) {
            if (this.habitat.upgrades == null || this.habitat.upgrades.size() <= 0
                || this.habitat.upgrades.findById(this.nextUpgradeBuilding.upgradeOf) == null) {
                costs.removeAction();
            } else {
                Boolean couldUpgrade = true;
                // Despite the name, this holds the next level's own key, which
                // UpgradeActionListener passes to onUpgradeBuilding.
                final Integer upgradeOfId = this.nextUpgradeBuilding.primaryKey;
                // HabitatUtils decides from the habitat and model whether the next level can be
                // built; if not, the button is shown but disabled.
                if (!HabitatUtils.couldUpgradeBuilding(this.getContext(), this.habitat, this.nextUpgradeBuilding, Session.current.model)) {
                    couldUpgrade = false;
                }

                if (couldUpgrade) {
                    costs.enableAction();
                    costs.setActionListener(new UpgradeActionListener(upgradeOfId));
                } else {
                    costs.disableAction();
                }
            }
        } else {
            // When the building under the lower key exists, the button depends only on the same
            // HabitatUtils check.
            Boolean couldUpgrade = true;
            final Integer upgradeOfId = this.nextUpgradeBuilding.primaryKey;
            if (!HabitatUtils.couldUpgradeBuilding(this.getContext(), this.habitat, this.nextUpgradeBuilding, Session.current.model)) {
                couldUpgrade = false;
            }

            if (couldUpgrade) {
                costs.enableAction();
                costs.setActionListener(new UpgradeActionListener(upgradeOfId));
            } else {
                costs.disableAction();
            }
        }

        costs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the field at click time and opens the details view for the next level.
                onShowBuilding(BuildingDetailsController.this.nextUpgradeBuilding.primaryKey);
            }
        });

        this.addView(costs);

    }

    /**
     * Click handler for the cost block's action that forwards its stored building key to
     * onUpgradeBuilding.
     */
    public class UpgradeActionListener implements View.OnClickListener {

        private final Integer buildingId;

        UpgradeActionListener(Integer buildingId) {
            this.buildingId = buildingId;
        }

        @Override
        public void onClick(View v) {
            onUpgradeBuilding(this.buildingId);
        }

    }

    public void buildModifierView(Building building) {
        // Sorts the building's modifier ids in place, so rows appear in ascending id and the model
        // keeps that order; each row's view id is the modifier key.
        Arrays.sort(building.modifierIds);

        for (Integer modifierPk : building.modifierIds) {
            Modifier modifier = Session.current.model.modifiers.findById(modifierPk);
            InformationView informationView = new InformationView(this.getContext());
            informationView.setId(modifierPk);
            informationView.setTextColorForValue(this.getContext().getResources().getColor(R.color.text_blue));

            this.buildModifierItem(informationView, modifier);

            this.addView(informationView);
        }
    }

    /**
     * Builds the value text of one modifier row. Build speed shows the percentage times 100,
     * truncated, so 0.75 shows 75; battle defense shows the rounded product minus 100, so 1.15
     * gives 115 and then 15, the rounding keeping floating error from yielding 114. All other
     * types use the modifier's own description string.
     */
    public void buildModifierItem (InformationView informationView, Modifier modifier) {
        String modifierDescription;
        if (modifier.type == ModifierType.MODIFIER_BUILDSPEED) {
            modifierDescription = this.getString(R.string.recruitment_time_bonus, (int) (modifier.percentage.doubleValue() * 100.0));
        } else if (modifier.type == ModifierType.MODIFIER_BATTLE_DEFENSE) {
            modifierDescription = this.getString(R.string.unit_defense_bonus, ((int) Math.round(modifier.percentage.doubleValue() * 100.0) - 100));
        } else {
            modifierDescription = this.getString(modifier.descriptionId);
        }
        informationView.setLabel(this.getString(R.string.modifier));
        informationView.setValueText(modifierDescription);

        // An icon id of 0 on the modifier type means the row is shown without an icon.
        if (modifier.type.iconId != 0) {
            informationView.setIcon(modifier.type.iconId);
        } else {
            informationView.removeIcon();
        }
    }
    
    public void buildBattleValuesView(Building building) {
        
        // Corps keys in the fixed display order; each key must match a key in the building's
        // battle values map.
        String[] sortedCorps =  new String[] {"Artillery", "Infantry", "Cavalry"};
        // The three rows get consecutive view ids 1050, 1051 and 1052.
        int i=1050;
        for (String key : sortedCorps) {
            BattleValueView view = new BattleValueView(this.getContext());
            view.setId(i);
            this.buildBattleValuesItem(view, building.battleValues, key);

            this.addView(view);
            i++;
        }

    }

    /**
     * Fills one corps row from the context's corps resources and the building's battle values.
     * When no corps resource exists for the key, label and icon are left unset but the offense and
     * defense captions are still added.
     */
    public void buildBattleValuesItem (BattleValueView view, BattleValues battlevalues, String key) { 
        CorpsResources corpsResource = this.getContext().getCorpsResource(key);
        if (corpsResource != null) {
            view.setLabel (getString(corpsResource.name));
            view.setIcon(corpsResource.icon);
        }
        
        // read defense/offense for item 
        Map<String, Integer> battleValue = (Map) battlevalues.get(key);
        Integer defense = battleValue.get("defense");
        Integer offense = battleValue.get("offense");

        // Offense caption comes before defense.
        view.addCaptionView(R.drawable.transit_attack, offense.toString());
        view.addCaptionView(R.drawable.transit_defense, defense.toString());
    }
    
    /**
     * Sends the speed-up request for this upgrade's id through AsyncNetworkTask with the current
     * activity.
     */
    private void speedUpBuildingUpgrade(final BuildingUpgrade upgrade) {
        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

            @Override
            public void doNetwork() throws NetworkException, NetworkError {
                Session.current.speedupBuildingUpgrade(upgrade.id);
            }
        });
    }

    /**
     * Sends the finish request for this upgrade's id through AsyncNetworkTask with the current
     * activity.
     */
    private void finishBuildingUpgrade(final BuildingUpgrade upgrade) {
        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

            @Override
            public void doNetwork() throws NetworkException, NetworkError {
                Session.current.finishBuildingUpgrade(upgrade.id);
            }
        });
    }

    /**
     * Asks the player to confirm a speed-up priced at the target building's buildSpeedupCost,
     * showing name, level, cost and current gold. Gold is checked again when OK is pressed: with
     * 30 gold and a cost of 50 the gold dialog opens instead of the request. The dialog is
     * dismissed in both cases.
     */
    public void onSpeedupBuildingUpgrade(final BuildingUpgrade upgrade) {
        String title = this.getString(R.string.speedup_build);
        final String coins = this.getString(R.string.gold);

        final Building referencedBuilding = Session.current.model.buildings.findById(upgrade.buildingTargetId);
        String buildingname = referencedBuilding.getName(getContext());

        String message = this.getString(R.string.build_time_reduction_for_level_costs_you_have,
                                        buildingname,
                                        referencedBuilding.level,
                                        referencedBuilding.buildSpeedupCost,
                                        coins,
                                        Session.current.player.gold,
                                        coins);

        new BkAlertDialog.Builder(this.getActivity()).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (Session.current.player.gold < referencedBuilding.buildSpeedupCost) {
                    showGoldDialog(Session.current.player.gold, referencedBuilding.buildSpeedupCost);
                } else {
                    BuildingDetailsController.this.speedUpBuildingUpgrade(upgrade);
                }
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Same confirmation flow as the speed-up, but the request is a finish; the price shown and
     * checked is again the target building's buildSpeedupCost.
     */
    public void onFinishBuildingUpgrade(final BuildingUpgrade upgrade) {
        String title = this.getString(R.string.finish_build);
        final String coins = this.getString(R.string.gold);

        final Building referencedBuilding = Session.current.model.buildings.findById(upgrade.buildingTargetId);
        String buildingname = referencedBuilding.getName(getContext());

        String message = this.getString(R.string.finishing_building_level_instantly_costs_you_have,
                                        buildingname,
                                        referencedBuilding.level,
                                        referencedBuilding.buildSpeedupCost,
                                        coins,
                                        Session.current.player.gold,
                                        coins);

        new BkAlertDialog.Builder(this.getActivity()).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (Session.current.player.gold < referencedBuilding.buildSpeedupCost) {
                    showGoldDialog(Session.current.player.gold, referencedBuilding.buildSpeedupCost);
                } else {
                    BuildingDetailsController.this.finishBuildingUpgrade(upgrade);
                }
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Starts an upgrade of the given building in the stored habitat. When the queue already holds
     * at least the session's boundary count, for example 2 queued with a boundary of 2, the player
     * must confirm buying an extra slot at the building's buildSpeedupCost, and the request then
     * carries paymentGranted true. A null or shorter queue upgrades at once with false.
     */
    public void onUpgradeBuilding(Integer buildingPk) {
        BuildingUpgrades habitatUpgrades = Session.current.habitats.get(this.habitatId).upgrades;
        if (habitatUpgrades != null && habitatUpgrades.size() >= Session.current.defaultvalues.habitatBuildingUpgradeListBoundary) {
            final Building referencedBuilding = Session.current.model.buildings.findById(buildingPk);
            String coins = this.getString(R.string.gold);

            new BkAlertDialog.Builder(this.getActivity()).setTitle(R.string.additional_upgrade_slot).setMessage(R.string.your_building_upgrade_queue_is_full_an_additional_slot_costs_nyou_have,
                            referencedBuilding.buildSpeedupCost, coins, Session.current.player.gold, coins).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Gold is compared when OK is pressed, so a shortfall leads to the gold dialog
                    // and no request is sent.
                    if (Session.current.player.gold < referencedBuilding.buildSpeedupCost) {
                        showGoldDialog(Session.current.player.gold, referencedBuilding.buildSpeedupCost);
                    } else {
                        upgradeBuilding(referencedBuilding, true);
                    }
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            final Building referencedBuilding = Session.current.model.buildings.findById(buildingPk);
            this.upgradeBuilding(referencedBuilding, false);
        }
    }

    /**
     * Stops any running sound effect before playing the build sound, then sends the upgrade
     * request for the stored habitat with the payment flag.
     */
    public void upgradeBuilding(final Building building, final Boolean paymentGranted) {

        this.getContext().getSoundManager().stop(ISoundManager.SoundManagerType.SOUND_FX);
        this.getContext().getSoundManager().playSound(this.getContext(), R.raw.build);

        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

            public void doNetwork() throws NetworkException {
                Session.current.upgradeBuilding(BuildingDetailsController.this.habitatId, paymentGranted, building);
            }
        });
    }

    /**
     * Note the argument order: the format string receives the needed amount first and the
     * available amount second.
     */
    public void showGoldDialog(Integer available, Integer neccessary) {
        new BkAlertDialog.Builder(this.getActivity()).setTitle(R.string.not_enough_gold).setMessage(R.string.you_need_but_have_only_ndo_you_want_to_buy_more,
                        neccessary, available).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switchToGoldView();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public void switchToGoldView() {
        Bundle arguments = new Bundle();
        // Opens BillingController with an empty argument bundle through the parent controller.
        this.getParentController().openController(BillingController.class, arguments);
    }

    /**
     * Click handler for a queued upgrade's action that picks the dialog from the row's current
     * drawable state.
     */
    public class UpgradeListener implements View.OnClickListener {

        private final BuildingUpgrade upgrade;

        UpgradeListener(BuildingUpgrade buildingUpgrade) {
            this.upgrade = buildingUpgrade;
        }

        @Override
        public void onClick(View v) {
            // Finds the row by the target key used as its view id in buildUpgradesSection.
            View targetView = BuildingDetailsController.this.findViewById(this.upgrade.buildingTargetId);
            BuildingUpgradeView upgradeView = (BuildingUpgradeView) targetView;
            int state = upgradeView.getState();

            // A normal row leads to the speed-up dialog and a sped-up row to the finish dialog;
            // any other state does nothing.
            if (state == DrawableStates.STATE_NORMAL.getValue()) {
                onSpeedupBuildingUpgrade(this.upgrade);
            } else if (state == DrawableStates.STATE_SPEEDEDUP.getValue()) {
                onFinishBuildingUpgrade(this.upgrade);
            }
        }

    }

    public void onShowBuildingPoster(Integer buildingPk) {
        Bundle arguments = new Bundle();
        // Passes the building key under "buildingPk" to the poster controller.
        arguments.putInt("buildingPk", buildingPk);
        this.getParentController().openController(BuildingPosterController.class, arguments);
    }
    
    public void onShowKnowledgeDetails(Integer knowledgeId) {
        Bundle arguments = new Bundle();
        // Passes the knowledge key under "knowledgeId" to the knowledge details controller.
        arguments.putInt("knowledgeId", knowledgeId);
        this.getParentController().openController(KnowledgeDetailsViewController.class, arguments);
    }

    public void onShowBuilding(Integer buildingPk) {
        Bundle arguments = new Bundle();
        // Passes the building key under "buildingPk" to BuildingDetailsViewController; used for
        // queued upgrade targets and the next level in the cost block.
        arguments.putInt("buildingPk", buildingPk);
        this.getParentController().openController(BuildingDetailsViewController.class, arguments);
    }
}

/*
 * Builds the list screen for one building, read from Bundle arguments that carry a building id and
 * a flag. createSections first resolves which Building to show and always adds the basic
 * information section. When the flag is set, it then adds one section per capability the building
 * reports: units, knowledge, missions, buffs, market rates and restock, special exchange and
 * upgrades. The data sources are created once in initDataSources and are refilled on every
 * rebuild. Section commands come back through handleAction, which rebinds only the matching rows
 * instead of rebuilding the list.
 */
package com.dorrefen.bk.ui.castle.building;

import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.buff.BuffBannerSection;
import app.buff.BuffEventListener;
import app.buff.BuffSection;
import app.building.BuildingBasicEventListener;
import app.building.BuildingBasicInformationSection;
import app.building.BuildingDetailItemProvider;
import app.building.BuildingDetailUpgradeEventListener;
import app.building.BuildingDetailUpgradeSection;
import app.building.BuildingUnitsEventListener;
import app.building.BuildingUnitsSection;
import app.building.HabitatUpgradeDataSource;
import app.habitat.ui.RecruitmentList;
import app.knowledge.AvailableKnowledgeBuilder;
import app.knowledge.KnowledgeEventListener;
import app.knowledge.KnowledgeItemHelper;
import app.knowledge.KnowledgeOrderEventListener;
import app.knowledge.KnowledgeOrderSection;
import app.knowledge.KnowledgeQueueBuilder;
import app.listeners.SectionCommandHandler;
import app.missions.HabitatMissionSection;
import app.missions.MissionBuildingEventListener;
import app.missions.MissionBuildingSection;
import app.modifier.Building;
import app.trade.TradeNobleResourceBuildingDetailEventListener;
import app.trade.TradeNobleResourceBuildingDetailSection;
import app.trade.TradeNobleResourceBuildingDetailSectionList;
import binding.BaseSection;
import nordenix.MarketRatesEventListener;
import nordenix.MarketRatesItems;
import nordenix.MarketRatesSection;
import nordenix.MarketRestockEventListener;
import nordenix.MarketRestockItems;
import nordenix.MarketRestockSection;
import sectionlist.SectionItem;

/**
 * Details of a building: its information, queue and next level; for a building of the current
 * habitat ("functions") also what it makes: units, research, missions, banners, market rates and restock,
 * exchanges and the habitat upgrade.
 */
public class BuildingDetailsController extends ListViewController implements SectionCommandHandler {

    /**
     * Bundle keys shared by createArguments and readArguments; both sides must use the same
     * strings.
     */
    private static final String ARG_BUILDING_ID = "buildingId";
    private static final String ARG_FUNCTIONS = "showFunctions";

    /**
     * Starts as the id passed in, but createSections overwrites it with the resolved building's
     * primaryKey, so later rebuilds look up the habitat's own building directly.
     */
    private int buildingId;
    private boolean showFunctions;

    /**
     * Builders for each optional section; they are created once and refilled on every
     * createSections call, so they keep no state that one rebuild needs from another.
     */
    private BuildingDetailItemProvider detailProvider;
    private RecruitmentList recruitmentList;
    private HabitatMissionSection missionSource;
    private BuffBannerSection bannerSource;
    private TradeNobleResourceBuildingDetailSectionList tradeSource;
    private HabitatUpgradeDataSource upgradeSource;
    private MarketRatesItems ratesSource;
    private AvailableKnowledgeBuilder knowledgeSource;
    private KnowledgeQueueBuilder researchSource;
    private MarketRestockItems restockSource;

    /**
     * Packs the two values read back by readArguments; the initial capacity of 2 matches the two
     * entries.
     */
    public static Bundle createArguments(int buildingId, boolean showFunctions) {
        Bundle args = new Bundle(2);
        args.putInt(ARG_BUILDING_ID, buildingId);
        args.putBoolean(ARG_FUNCTIONS, showFunctions);
        return args;
    }

    /**
     * The entry point; the two methods below only forward to it with the same arguments.
     */
    public static void open(Controller parent, int buildingId, boolean showFunctions) {
        parent.showController(BuildingDetailsController.class, createArguments(buildingId, showFunctions));
    }

    public static void openBuildingDetails(Controller parent, int buildingId, boolean showFunctions) {
        open(parent, buildingId, showFunctions);
    }

    public static void showDetails(Controller parent, int buildingId, boolean showFunctions) {
        open(parent, buildingId, showFunctions);
    }

    @Override
    public String getControllerName() {
        return "BuildingDetailsController";
    }

    @Override
    public void readArguments() {
        buildingId = getArguments().getInt(ARG_BUILDING_ID);
        // A missing flag defaults to true, so callers that leave it out get the full view with
        // functions.
        showFunctions = getArguments().getBoolean(ARG_FUNCTIONS, true);
        // Subscribes this screen to PLAYER notifications, the key that Controller.notifyObservers
        // is called with when the current habitat changes.
        setObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
    }

    @Override
    protected void initDataSources() {
        detailProvider = new BuildingDetailItemProvider();
        recruitmentList = new RecruitmentList();
        missionSource = new HabitatMissionSection();
        bannerSource = new BuffBannerSection();
        tradeSource = new TradeNobleResourceBuildingDetailSectionList();
        upgradeSource = new HabitatUpgradeDataSource();
        ratesSource = new MarketRatesItems();
        knowledgeSource = new AvailableKnowledgeBuilder();
        researchSource = new KnowledgeQueueBuilder();
        restockSource = new MarketRestockItems();
    }

    /** The building shown: the one of the current habitat when it has this building's kind. */
    private Building resolveBuilding(BkSession session) {
        Building building = (Building) session.gameModel.buildingList.getById(buildingId);
        // The swap is skipped in the read-only view and when there is no current habitat, so the
        // generic building from buildingList is shown as is.
        if (building != null && showFunctions && session.getCurrentHabitat() != null) {
            Building own = session.getCurrentHabitat().getBuildings().resolveBuilding(building, session.gameModel);
            if (own != null) {
                building = own;
            }
        }
        return building;
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList();
        BkContext context = getContext();
        BkSession session = getSession();
        // Without a session or current habitat, an empty list is returned and no title is set;
        // this applies to the read-only view too.
        if (session == null || session.getCurrentHabitat() == null) {
            return sections;
        }
        Building building = resolveBuilding(session);
        if (building == null) {
            return sections;
        }
        // Storing the resolved key means the next rebuild looks up the habitat's building by id,
        // with no need to resolve it again.
        buildingId = building.primaryKey;
        setTitle(String.valueOf(building.getName(context)));

        detailProvider.setBuilding(building);
        // The read-only flag is the inverse of showFunctions, so the basic section hides actions
        // exactly when the function sections are left out.
        detailProvider.setReadOnly(!showFunctions);
        detailProvider.buildItems(context);
        sections.add(new BuildingBasicInformationSection(detailProvider, getActivity(),
                new BuildingBasicEventListener(this), this));

        // In the read-only view the list ends after the basic information section.
        if (!showFunctions) {
            return sections;
        }
        if (building.hasUnitFactories()) {
            recruitmentList.setSource(building);
            recruitmentList.buildItems(context);
            // The units section is added only when the recruitment list produced items; a building
            // with unit factories but nothing to recruit shows no units section.
            if (!recruitmentList.getItems().isEmpty()) {
                sections.add(new BuildingUnitsSection(recruitmentList, getActivity(),
                        new BuildingUnitsEventListener(this)));
            }
        }
        if (building.hasKnowledgeFactories()) {
            knowledgeSource.setModelProvider(building);
            knowledgeSource.buildSections(context);
            // The available-knowledge section is always added for knowledge buildings; the
            // research queue section below is added only when the queue has items.
            sections.add(new KnowledgeItemHelper(knowledgeSource, getActivity(), new KnowledgeEventListener(this), this));
            researchSource.buildOrderSections(context);
            if (!researchSource.getItems().isEmpty()) {
                sections.add(new KnowledgeOrderSection(researchSource, getActivity(), new KnowledgeOrderEventListener(this), this));
            }
        }
        if (building.hasMissionFactories()) {
            // Missions are loaded for this building before sections are built from them; the
            // mission section is added even when it is empty.
            missionSource.loadMissions(building, context);
            missionSource.createSections(context);
            sections.add(new MissionBuildingSection(missionSource, getActivity(),
                    new MissionBuildingEventListener(this, missionSource), this));
        }
        if (building.hasBuffFactories()) {
            bannerSource.setBuffs(building);
            bannerSource.buildBanners(context);
            if (!bannerSource.getItems().isEmpty()) {
                sections.add(new BuffSection(bannerSource, getActivity(), new BuffEventListener(this), this));
            }
        }
        // Rates and restock always appear together. Rates take the building, while restock takes
        // the current habitat.
        if (building.hasMarketRates()) {
            ratesSource.setUnit(building);
            ratesSource.buildItems(context);
            sections.add(new MarketRatesSection(ratesSource, getActivity(), new MarketRatesEventListener(this)));
            restockSource.setHabitat(session.getCurrentHabitat());
            restockSource.buildItems(context);
            sections.add(new MarketRestockSection(restockSource, getActivity(), new MarketRestockEventListener(this), this));
        }
        if (building.hasSpecialExchange()) {
            tradeSource.setHabitat(building);
            tradeSource.buildSections(context);
            // A list with exactly one item is skipped; the exchange section needs two or more
            // items. The building's primary key is passed on to the section.
            if (tradeSource.getItems().size() > 1) {
                sections.add(new TradeNobleResourceBuildingDetailSection(tradeSource, getActivity(),
                        new TradeNobleResourceBuildingDetailEventListener(this), building.primaryKey));
            }
        }
        if (building.hasUpgradeFactories()) {
            upgradeSource.setHabitat(session.getCurrentHabitat());
            // The upgrade source receives the building's upgradeFactories ids together with the
            // current habitat, and the section is shown only when the upgrade source produces at
            // least one item.
            upgradeSource.setBuildingIds(building.upgradeFactories);
            upgradeSource.loadUpgrades(context);
            if (!upgradeSource.getItems().isEmpty()) {
                sections.add(new BuildingDetailUpgradeSection(upgradeSource, getActivity(),
                        new BuildingDetailUpgradeEventListener(this)));
            }
        }
        return sections;
    }

    /**
     * Rebinds every item in the section whose type equals one of itemTypes and has a cell class.
     * An empty itemTypes rebinds nothing, and a repeated type rebinds the same cells twice.
     */
    @Override
    public void handleAction(BaseSection section, int... itemTypes) {
        for (Object o : section.getSectionItems()) {
            SectionItem item = (SectionItem) o;
            for (int type : itemTypes) {
                if (item.getType() == type && item.getItemClass() != null) {
                    refreshCells(item.getItemClass(), type);
                }
            }
        }
    }
}

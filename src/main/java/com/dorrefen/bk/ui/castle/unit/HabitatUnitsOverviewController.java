/*
 * Builds the unit overview for the session's current habitat as a list of optional sections. Its
 * attack units and outbound units are each split into attacking and defending counts. Each of the
 * four parts fills its own UnitStationedDataSource. Transits and mission orders follow, through
 * their own builder and data source. A section is added only when its source produced items, so
 * the order is attack-attacking, attack-defending, outbound-attacking, outbound-defending,
 * transits, missions. A toolbar button opens WelveRaController when the setting allows it and the
 * habitat can support the session's attack targets; otherwise the buttons are hidden.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.util.SparseIntArray;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnitsList;
import com.dorrefen.bk.model.habitat.MissionOrderList;
import com.dorrefen.bk.model.habitat.Transits;
import com.dorrefen.bk.ui.alliance.welvera.WelveRaController;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.missions.UnitOnMissionEventListener;
import app.missions.UnitOnMissionSection;
import app.habitat.ui.MissionSectionDataSource;
import app.habitat.ui.UnitSectionAdapter;
import app.transit.TransitEventListener;
import app.transit.TransitListBuilder;
import app.transit.TransitSection;

public class HabitatUnitsOverviewController extends ListViewController {
    /**
     * Each source is always given the same troop type, so each keeps serving one section across
     * rebuilds.
     */
    private UnitStationedDataSource outboundAttackingSource;
    private UnitStationedDataSource outboundDefendingSource;
    private UnitStationedDataSource attackingSource;
    private UnitStationedDataSource defendingSource;
    private TransitListBuilder transitSource;
    private MissionSectionDataSource supportSource;

    @Override
    public String getControllerName() {
        return "HabitatUnitsOverviewController";
    }

    @Override
    protected void initDataSources() {
        outboundAttackingSource = new UnitStationedDataSource();
        outboundDefendingSource = new UnitStationedDataSource();
        attackingSource = new UnitStationedDataSource();
        defendingSource = new UnitStationedDataSource();
        transitSource = new TransitListBuilder();
        supportSource = new MissionSectionDataSource();
        // Both transit flags are set once here, before any build.
        transitSource.setOwnAttack(true);
        transitSource.setTransitFeatureEnabled(true);
    }

    /**
     * Sets the troop type and counts, then loads; the order matters because loadSections reads
     * both. The listener gets the same troop type, so actions from a section apply to that type.
     */
    private void addSection(final List sections, UnitStationedDataSource source, SparseIntArray unitCounts, UnitStationedDataSource.TroopType troopType) {
        source.setTroopType(troopType);
        source.setUnitCounts(unitCounts);
        source.loadSections(getBkContext());
        if (!source.getItems().isEmpty()) {
            final RecallTroopsListener outboundListener = new RecallTroopsListener(this, troopType);
            sections.add(new UnitSectionAdapter(source, getActivity(), outboundListener));
        }
    }

    @Override
    protected List createSections() {
        BkSession session = getSession();

        if (session.settings.welveRaEnabled && isWelveRaAllowed()) {
            addToolbarButton(R.drawable.support_bridge_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the session habitat at click time, not when the button was added.
                    WelveRaController.show(HabitatUnitsOverviewController.this, session.getHabitat().getId());
                }
            });
        } else {
            hideButtons();
        }
        super.setupSections();

        List sections = new ArrayList<>();
        Habitat habitat = session.getHabitat();
        final HabitatUnitsList attackUnits = habitat.getAttackUnits();
        // When there are no attack units, both the attacking and defending sections are skipped.
        if (!attackUnits.isEmpty()) {
            addSection(sections, attackingSource, attackUnits.getAttackingCounts(), UnitStationedDataSource.TroopType.ATTACKING_TROOPS);
            addSection(sections, defendingSource, attackUnits.getDefendingCounts(), UnitStationedDataSource.TroopType.DEFENDING_TROOPS);

        }

        final HabitatUnitsList outboundUnits = habitat.getOutboundUnits();
        if (!outboundUnits.isEmpty()) {
            addSection(sections, outboundAttackingSource, outboundUnits.getAttackingCounts(), UnitStationedDataSource.TroopType.OUTBOUND_ATTACKING_TROOPS);
            addSection(sections, outboundDefendingSource, outboundUnits.getDefendingCounts(), UnitStationedDataSource.TroopType.OUTBOUND_DEFENDING_TROOPS);
        }

        // Transits
        Transits transits = habitat.getTransits(getBkContext().session.player);
        // Transits and the habitat must be set before build.
        transitSource.setTransits(transits);
        transitSource.setHabitat(habitat);
        transitSource.build(getBkContext());
        if (!transitSource.getItems().isEmpty()) {
            TransitSection transitSection = new TransitSection(transitSource, habitat, getActivity(),
                    new TransitEventListener(this), this);

            sections.add(transitSection);
        }

        // mission on habitat
        final MissionOrderList missions = habitat.getMissionOrders();
        // The support source is configured with the habitat id and the mission list, then loaded
        // only when there are missions.
        if (!missions.isEmpty()) {
            supportSource.setMissionCost(habitat.getId());
            supportSource.setHabitat(missions);
            supportSource.loadSections(getBkContext());
            if (!supportSource.getItems().isEmpty()) {
                UnitOnMissionSection missionSection = new UnitOnMissionSection(supportSource, getActivity(),
                        new UnitOnMissionEventListener(this), this);
                sections.add(missionSection);
            }
        }

        return sections;
    }

    /**
     * Allowed when the current habitat can support the targets collected by the session.
     */
    private boolean isWelveRaAllowed() {
        final BkSession session = getBkContext().session;
        return session.getHabitat().canSupport(session.collectAttackTargets());
    }
}

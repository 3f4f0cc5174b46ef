/*
 * Builds the transit list section of one habitat. With the transit feature enabled and the session
 * flag set, the list collapses to one summary row carrying the habitat's return timer. Otherwise
 * it shows grouped summary rows, one row per transit and, when speeding up costs gold, a row to
 * speed up all of them. The header is inserted at the top last, and only when some row was added.
 * Callers must set the habitat and transits before build; the two flags default to false.
 */
package app.transit;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.GameResourceList;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.model.game.UnitList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;

import app.section.cell.SectionCellFactory;

import game.transit.view.AttackTransit;
import game.transit.view.DefenseIncome;
import game.transit.view.DefenseTransit;
import game.transit.view.ReturnAttackTransit;
import game.transit.view.ReturnDefenseTransit;
import game.transit.view.TransitEntries;
import game.transit.view.TransportTransit;
import game.transit.view.VariousIncome;

import sectionlist.BaseSection;
import sectionlist.SectionItem.SectionItemBuilder;
import sectionlist.SectionItem.SectionItems;

import java.util.ArrayList;
import java.util.Date;

/**
 * Builds the transit rows of a habitat.
 */
public class TransitListBuilder extends BaseSection {

    // row types of the transit list
    public static final int TRANSIT = 0;
    public static final int TRANSIT_SUMMARY = 1;
    public static final int TRANSITS_WITH_HABITAT = 2;
    public static final int TRANSIT_SUMMARY_ROW = 3;

    private PublicHabitat habitat;
    private Transits transits;
    private boolean transitFeatureEnabled = false;
    private boolean ownAttack = false;

    /**
     * Payload of the speed-up-all row: the transits to finish and the id of the habitat they were
     * listed for.
     */
    public static class TransitsWithHabitat {
        public final Transits transits;

        public final int habitatId;

        public TransitsWithHabitat(Transits pTransits, int pHabitatId) {
            transits = pTransits;
            habitatId = pHabitatId;
        }
    }

    private void addHeader(String pTitle) {
        // Inserts at index 0 because build calls this after every other row, so the header still
        // ends up first.
        items.add(0, SectionItems.infoText(pTitle));
    }

    private void addReturnTimerRow(BkContext pContext) {
        // The payload pairs the habitat with ownAttack for TransitSection and
        // TransitEventListener. The timer is attached only when the player's own habitat list
        // holds this habitat and it has a return time; otherwise the row has no time.
        SectionItemBuilder lBuilder = newObjectItem(TRANSIT_SUMMARY, Pair.create(habitat, ownAttack));
        Habitat lHabitat = pContext.session.player.getHabitatList().findById(habitat.getId());
        final Date lReturnTime = lHabitat != null ? lHabitat.getReturnTime() : null;
        if (lReturnTime != null) {
            lBuilder.withTime(lReturnTime.getTime());
        }
        items.add(lBuilder.build());
        items.add(SectionItems.spacer());
    }

    
    private void addNoTransitsRow(BkContext pContext) {
        // The empty-state text is added only with the transit feature disabled; with it enabled,
        // an empty build leaves the section with no rows and no header.
        if (!transitFeatureEnabled) {
            items.add(SectionItems.text(pContext.getString(R.string.no_transits)));
        }
    }

    private void addTransitRows(BkContext pContext, Transits pTransits) {
        GameModel lGameModel = pContext.session.gameModel;
        ModelObjectList lUnitList = lGameModel.unitList;
        // Rows follow the order of pTransits, which setTransits has sorted.
        for (Transit lTransit : pTransits) {
            SectionItemBuilder lBuilder = newObjectItem(TRANSIT, lTransit)
                    .withTime(lTransit.getArrival().getTime());
            // The slowest unit comes from the session's current habitat, not from the habitat
            // field. Its time replaces the arrival time only when the unit exists and is enabled
            // for this transit; an id of zero or less keeps the arrival time.
            int lSlowestUnitId = pContext.session.getHabitat().getUnitTypeId(lGameModel);
            if (lSlowestUnitId > 0) {
                GameUnit lSlowestUnit = (GameUnit) lUnitList.get(lSlowestUnitId);
                if (lSlowestUnit != null && lSlowestUnit.isEnabledFor(pContext, lTransit)) {
                    lBuilder.withTime(lSlowestUnit.getTimeFor(pContext, lTransit).getTime());
                }
            }
            items.add(lBuilder.build());
        }
    }

    private void addSummaryRow(TransitEntries pEntry) {
        // A grouping with neither unit nor resource entries adds no row, so the summary can have
        // anywhere from zero to seven rows.
        if (pEntry.unitEntries.isEmpty() && pEntry.resourceEntries.isEmpty()) {
            return;
        }
        items.add(newObjectItem(TRANSIT_SUMMARY_ROW, pEntry).withSelectable(false).build());
    }

    private void addSummaryRows(BkContext pContext, Transits pTransits) {
        GameModel lGameModel = pContext.session.gameModel;
        UnitList lUnits = lGameModel.unitList;
        GameResourceList lResourceList = lGameModel.gameResourceList;
        int lTextInsideColor = pContext.getResources().getColor(R.color.text_black);
        int lHabitatId = habitat.getId();
        // Seven groupings are built from the same transits and the same text color, each added
        // only if non-empty, in this fixed order.
        addSummaryRow(new AttackTransit(pTransits, lUnits, lTextInsideColor, lResourceList, pContext));
        addSummaryRow(new DefenseTransit(pTransits, lUnits, lTextInsideColor, lHabitatId, pContext));
        addSummaryRow(new DefenseIncome(pTransits, lUnits, lTextInsideColor, lHabitatId, pContext));
        addSummaryRow(new TransportTransit(pTransits, lUnits, lTextInsideColor, lHabitatId, lResourceList, pContext));
        addSummaryRow(new VariousIncome(pTransits, lUnits, lTextInsideColor, lHabitatId, lResourceList, pContext));
        addSummaryRow(new ReturnAttackTransit(pTransits, lUnits, lTextInsideColor, lResourceList, pContext));
        addSummaryRow(new ReturnDefenseTransit(pTransits, lUnits, lTextInsideColor, pContext));
    }

    @Override
    public SectionCellFactory getViewType(int pViewIndex) {
        switch (pViewIndex) {
            case TRANSIT_SUMMARY_ROW:
                return SectionCellFactory.toggleFactory;
            case TRANSIT:
            case TRANSIT_SUMMARY:
            case TRANSITS_WITH_HABITAT:
                return SectionCellFactory.spacerFactory;
            default:
                return null;
        }
    }

    public void build(BkContext pContext) {
        items = new ArrayList<>();

        boolean addTimer = false;
        if (transitFeatureEnabled && pContext.session.hasFlag("Transit")) {
            // For example, with ownAttack true and no own transits at this habitat, addTimer is
            // false and the full list is built. With ownAttack false it is true whenever the
            // feature is on and the flag is set.
            addTimer = (ownAttack && habitat.countOwnTransits(pContext.session.player) > 0)
                    || !ownAttack;
        }

        if (addTimer) {
            addReturnTimerRow(pContext);
        } else {
            addSummaryRows(pContext, transits);
            addTransitRows(pContext, transits);
        }

        int lHabitatId = habitat.getId();
        // The copy, not the field, is what the speed-up-all row carries as its payload.
        Transits lTransits = transits.copy();
        // The speed-up-all row needs the full list (no timer), at least one transit and a positive
        // total speed-up cost.
        if (!addTimer && !lTransits.isEmpty() && lTransits.getSpeedUpCost(pContext.session.settings) > 0) {
            items.add(SectionItems.spacer());
            TransitsWithHabitat lData = new TransitsWithHabitat(lTransits, lHabitatId);
            items.add(newObjectItem(TRANSITS_WITH_HABITAT, lData).build());
        }

        if (items.isEmpty()) {
            addNoTransitsRow(pContext);
        } else {
            addHeader(pContext.getString(R.string.transits));
        }
    }

    public void setHabitat(PublicHabitat pHabitat) {
        habitat = pHabitat;
    }

    public void setOwnAttack(boolean pOwnAttack) {
        this.ownAttack = pOwnAttack;
    }

    public void setTransitFeatureEnabled(boolean pTransitFeatureEnabled) {
        this.transitFeatureEnabled = pTransitFeatureEnabled;
    }

    public void setTransits(Transits pTransits) {
        // Calls sort on the caller's Transits before keeping a reference to it.
        pTransits.sort();
        transits = pTransits;
    }

}

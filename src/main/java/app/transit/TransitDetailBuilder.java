/*
 * Turns one transit into the rows of its detail list. It adds a header and one row per unit type
 * with its count, or a single slowest-unit row when the transit lists no units. Then it adds a
 * header with one row per resource, then up to two alliance help buttons. The TRANSIT_* row types
 * serve as view types for getViewType and as the item types that TransitDetailSection binds and
 * TransitDetailEventListener handles, so each payload stored here must match the casts made there.
 * setTransit must be called before build, and each build replaces the whole item list.
 */
package app.transit;

import android.util.Pair;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;

import app.modifier.Trade;
import app.section.cell.SectionCellFactory;
import app.util.ArrayHelper;

import sectionlist.BaseSection;
import sectionlist.SectionItem.SectionItems;

import java.util.ArrayList;

/**
 * Represents details for a single transit.
 */
public class TransitDetailBuilder extends BaseSection {

    // row types of the transit details
    public static final int TRANSIT_UNIT = 0;
    public static final int TRANSIT_SLOWEST_UNIT = 1;
    public static final int TRANSIT_RESOURCE = 2;
    public static final int TRANSIT_HELP_REQUEST = 3;
    public static final int TRANSIT_HELP_REQUEST_SHARE_ATTACK = 4;

    private Transit transit;

    /**
     * Adds a spacer and a help button whose payload pairs the transit with pAlreadySought. An
     * already-sought button is built non-selectable and gets the pStringRes text row below it.
     */
    private void addHelpRow(BkContext pContext, boolean pAlreadySought, int pStringRes, int pRow) {
        items.add(SectionItems.spacer());
        items.add(newObjectItem(pRow, Pair.create(transit, pAlreadySought)).withSelectable(!pAlreadySought)
                .build());
        if (pAlreadySought) {
            items.add(SectionItems.text(pContext.getString(pStringRes)));
        }
    }

    /**
     * Add alliance support rows
     */
    private void addHelpRows(BkContext pContext) {
        BkSession lSession = pContext.session;
        Player lPlayer = lSession.player;
        // Help rows appear only when the player is in an alliance, help is enabled in the session
        // settings and the transit reports itself helpable; otherwise build ends after the
        // resource rows.
        if (lPlayer.hasAlliance() && lSession.settings.helpEnabled
                && transit.isHelpable()) {
            HabitatList lHabitatList = lPlayer.getHabitatList();

            String[] lHelpRequests = lPlayer.getAllianceData().getHelpRequestIds();

            // The transit targets one of the player's own habitats. With alliance sharing enabled,
            // it counts as already sought when the clash habitat's id, as a string, is among the
            // shared attack ids; otherwise when the transit id is among the help request ids. A
            // null id array or null clash habitat counts as not yet sought.
            if (lHabitatList.containsHabitat(transit.getTarget())) {
                boolean lAlreadySought = false;
                if (lSession.settings.allianceShareEnabled) {
                    //share with alliance
                    String[] lHabitatIds = lPlayer.getAllianceData().getSharedAttackIds();
                    PublicHabitat lItem = transit.getClashHabitat();
                    if (lHabitatIds != null && lItem != null) {
                        lAlreadySought = ArrayHelper.contains(lHabitatIds, String.valueOf(lItem.getId()));
                    }
                } else {
                    lAlreadySought = lHelpRequests != null
                            && ArrayHelper.contains(lHelpRequests, transit.getId());
                }
                addHelpRow(pContext, lAlreadySought, R.string.you_have_already_sought_help_for_this_attack, TRANSIT_HELP_REQUEST);
            }

            PublicHabitat lOriginHabitat = transit.getOrigin();
            // The transit leaves one of the player's own habitats, and its already-sought state
            // checks the help request ids whatever the sharing setting. The two checks are
            // independent, so a transit whose origin and target both belong to the player gets
            // both buttons.
            if (lOriginHabitat != null && lHabitatList.containsHabitat(lOriginHabitat)) {
                boolean lAlreadySought = lHelpRequests != null && ArrayHelper.contains(lHelpRequests, transit.getId());
                addHelpRow(pContext, lAlreadySought, R.string.you_have_already_shared_this_attack_with_your_alliance, TRANSIT_HELP_REQUEST_SHARE_ATTACK);
            }
        }
    }

    private void addResourceRows(BkContext pContext) {
        /* resources */
        SparseIntArray lResourcesCount = transit.getResources();
        // A null or empty resource map adds nothing, not even the header.
        if (lResourcesCount != null && lResourcesCount.size() > 0) {
            items.add(SectionItems.infoText(pContext.getString(R.string.resources)));

            for (int i = 0; i < lResourcesCount.size(); i++) {
                int lId = lResourcesCount.keyAt(i);
                // get(keyAt(i)) is the count stored at index i; the id is then looked up in the
                // game model's resource list and cast to Trade.
                int lCount = lResourcesCount.get(lId);
                Trade lGameResource = (Trade) pContext.session.gameModel.gameResourceList.get(lId);
                items.add(newObjectItem(TRANSIT_RESOURCE, Pair.create(lGameResource, lCount)).withSelectable(false).build());
            }
        }
    }

    private void addUnitRows(BkContext pContext) {
        SparseIntArray lUnits = transit.getUnits();
        // Unit rows take priority. The slowest-unit row is added only when the unit map is null or
        // empty and getSlowestUnit is zero or more, so a negative id produces neither kind of row.
        if (lUnits != null && lUnits.size() > 0) {
            items.add(SectionItems.infoText(pContext.getString(R.string.transit_units)));

            for (int i = 0; i < lUnits.size(); i++) {
                int lUnitId = lUnits.keyAt(i);
                int lCount = lUnits.get(lUnitId);
                GameUnit lGameUnit = (GameUnit) pContext.session.gameModel.unitList.get(lUnitId);
                items.add(newObjectItem(TRANSIT_UNIT, Pair.create(lGameUnit, lCount)).build());
            }
        } else if (transit.getSlowestUnit() >= 0) {
            items.add(SectionItems.infoText(pContext.getString(R.string.slowest_unit)));
            GameUnit lGameUnit = (GameUnit) pContext.session.gameModel.unitList.get(transit.getSlowestUnit());
            items.add(newObjectItem(TRANSIT_SLOWEST_UNIT, lGameUnit).build());
        }
    }

    /**
     * Maps row types to cell factories: both help types get button cells, unit, slowest-unit and
     * resource rows share one factory, and any other index yields null.
     */
    @Override
    public SectionCellFactory getViewType(int pViewIndex) {
        switch (pViewIndex) {
            case TRANSIT_HELP_REQUEST:
            case TRANSIT_HELP_REQUEST_SHARE_ATTACK:
                return SectionCellFactory.buttonFactory;
            case TRANSIT_UNIT:
            case TRANSIT_RESOURCE:
            case TRANSIT_SLOWEST_UNIT:
                return SectionCellFactory.spacerFactory;
            default:
                return null;
        }
    }

    public void build(BkContext pContext) {
        // A fresh list is made per build, so rebuilding drops the old rows; the order of the three
        // calls below is the order of the rows.
        items = new ArrayList<>();
        addUnitRows(pContext);
        addResourceRows(pContext);
        addHelpRows(pContext);
    }

    public void setTransit(Transit pTransit) {
        transit = pTransit;
    }
}

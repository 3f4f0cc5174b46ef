/*
 * Handles taps on the transit list rows built by TransitListBuilder and bound by TransitSection.
 * Selecting a transit row opens its detail screen, while its right image button acts on the tag
 * TransitSection set: tag 0 opens a synced support or attack screen, and tag 1 asks to speed up a
 * returning transit. The habitat's speed-up-all row leads to a bulk speed-up dialog, and the
 * summary row opens the habitat's transit screen. Speed-up costs are read from the session when
 * the tap happens and passed both to the dialog and to the finishing request.
 */
package app.transit;

import static app.transit.TransitListBuilder.TRANSIT;
import static app.transit.TransitListBuilder.TRANSITS_WITH_HABITAT;
import static app.transit.TransitListBuilder.TRANSIT_SUMMARY;

import android.util.Pair;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;
import com.dorrefen.bk.ui.castle.transit.TransitController;
import com.dorrefen.bk.ui.castle.transit.TransitDetailController;
import com.dorrefen.bk.ui.castle.unit.UnitAndResourceController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.section.cell.InteractiveCell;
import app.util.AppLogger;
import network.NetworkRequest;

/**
 * Handle events for the transit list.
 */
public class TransitEventListener extends BaseListener {

    public TransitEventListener(ListViewController pController) {
        super(pController);
    }

    /**
     * Builds the dialog text from the transit's current speed-up cost and the player's gold; the
     * confirmed request sends that same cost with the transit id, so the request carries the price
     * shown in the dialog.
     */
    private void speedUpTransit(final Transit pTransit) {
        final int lCost = pTransit.getSpeedUpCost(context.session.settings);
        final int lGoldCoins = context.session.player.getGoldCoins();
        final String lTitle = context.getString(R.string.speed_up_transit);
        final String lMessage = context.getString(R.string.speeding_up_the_transit_costs_x1_d_gold_coins_you_own_x2_d_gold_coins, lCost, lGoldCoins);

        controller.showSpeedUpDialog(lCost, lTitle, lMessage, new NetworkRequest() {

            @Override
            public void execute() throws NetworkException {
                controller.getBkContext().session.finishTransits(lCost, pTransit.getId());
            }
        });
    }

    /**
     * Same flow as speedUpTransit for every transit in pTransits. The gold label is passed twice
     * to fill both currency placeholders of the message, and the ids of all transits are sent in
     * one finishTransits call.
     */
    private void speedUpAllTransits(final Transits pTransits) {
        final int lCost = pTransits.getSpeedUpCost(context.session.settings);
        final int lGoldCoins = context.session.player.getGoldCoins();
        final String lGold = context.getString(R.string.gold);
        final String lTitle = context.getString(R.string.speed_up_transit);
        final String lMessage = context.getString(R.string.speeding_up_all_transits_costs_x1_d_x2_s_you_own_x3_d_x4_s, lCost, lGold, lGoldCoins,
                lGold);

        controller.showSpeedUpDialog(lCost, lTitle, lMessage, new NetworkRequest() {

            @Override
            public void execute() throws NetworkException {
                context.session.finishTransits(lCost, pTransits.getIds());
            }
        });
    }

    @Override
    public boolean handleEvent(SectionEvent pEvent) {
        InteractiveCell lArg = (InteractiveCell) pEvent.getView();
        int lType = pEvent.getItem().getType();
        switch (lType) {
            case TRANSIT: {
                PrimaryCell lCell = (PrimaryCell) lArg;
                Transit lTransit = (Transit) pEvent.getItem().getPayload();
                if (lArg.isSelectEvent(pEvent)) {
                    TransitDetailController.openTransitDetail(controller, lTransit);
                    return true;
                } else if (lCell.isRightImageButtonEvent(pEvent)) {
                    // Tag 0 matches the transit-type icon button and tag 1 the returning speed-up
                    // button that TransitSection sets.
                    switch (pEvent.getTag()) {
                        case 0:
                            // Only defense and attacker transits open a synced screen; other types
                            // still report the event handled without doing anything.
                            if (lTransit.getType() == Transit.Type.DEFENSE) {
                                UnitAndResourceController.showSendSyncedSupport(controller, lTransit);
                            } else if (lTransit.getType() == Transit.Type.ATTACKER) {
                                UnitAndResourceController.showSendSyncedAttack(controller, lTransit);
                            }
                            return true;
                        case 1:
                            speedUpTransit(lTransit);
                            return true;
                        default:
                            String lMessage = "Unexpected ActionId" + pEvent.getTag();
                            AppLogger.logWarning("TransitEventListener", lMessage, new IllegalStateException(lMessage));
                    }
                }
                break;
            }
            case TRANSITS_WITH_HABITAT:
                TransitListBuilder.TransitsWithHabitat lData;
                if (lArg.isSelectEvent(pEvent)) {
                    // The payload holds the Transits made by copy in TransitListBuilder.build when
                    // the row was built, and its transits are what get sped up.
                    lData = (TransitListBuilder.TransitsWithHabitat) pEvent.getItem().getPayload();
                    speedUpAllTransits(lData.transits);
                    return true;
                }
                break;
            case TRANSIT_SUMMARY:
                if (lArg.isSelectEvent(pEvent)) {
                    @SuppressWarnings("unchecked")
                    Pair<PublicHabitat, Boolean> lPayload = (Pair<PublicHabitat, Boolean>) pEvent.getItem().getPayload();
                    // The Boolean is the builder's ownAttack flag, passed on unchanged to the
                    // habitat transit screen.
                    PublicHabitat lHabitat = lPayload.first;
                    boolean lOwnAttack = lPayload.second;
                    TransitController.showHabitatTransits(controller, lHabitat, lOwnAttack);
                    return true;
                }
                break;
            default:
                // TRANSIT_SUMMARY_ROW and unknown types fall here: they are logged as a warning
                // and reported unhandled.
                String lMessage = "Unexpected SubType" + pEvent.getItem().getType();
                AppLogger.logWarning("TransitEventListener", lMessage, new IllegalStateException(lMessage));
        }
        return false;
    }
}

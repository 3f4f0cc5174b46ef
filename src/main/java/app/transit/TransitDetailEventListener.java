/*
 * Reacts to taps on the transit detail rows built by TransitDetailBuilder, dispatching on the
 * item's row type. Unit and slowest-unit rows open the unit detail screen for the tapped unit
 * type. The help buttons either send a network request through the controller or, when their info
 * icon is tapped, open a FAQ section. Each request runs a session call and then
 * updateSession(null), so the session is refreshed after the change is posted.
 */
package app.transit;

import static app.transit.TransitDetailBuilder.TRANSIT_HELP_REQUEST;
import static app.transit.TransitDetailBuilder.TRANSIT_HELP_REQUEST_SHARE_ATTACK;
import static app.transit.TransitDetailBuilder.TRANSIT_SLOWEST_UNIT;
import static app.transit.TransitDetailBuilder.TRANSIT_UNIT;

import android.util.Pair;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.castle.unit.UnitDetailController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import app.listeners.BaseListener;
import app.section.cell.ButtonCell;
import app.section.cell.InteractiveCell;
import app.support.HelpshiftBridge;
import app.util.AppLogger;
import network.NetworkRequest;

/**
 * Handle events for the transit details.
 */
public class TransitDetailEventListener extends BaseListener {

    public TransitDetailEventListener(ListViewController pController) {
        super(pController);
    }

    /**
     * Posts postTransitClash for the transit's id inside a NetworkRequest run by the controller;
     * the transit is captured final because the request runs later.
     */
    private void recallTransit(final Transit pTransit) {
        controller.executeRequest(new NetworkRequest() {

            @Override
            public void execute() throws NetworkException {
                context.session.postTransitClash(pTransit.getId());
                context.session.updateSession(null);
            }
        });
    }

    /**
     * Posts publishClash with the id of the transit's clash habitat rather than the transit id,
     * then refreshes the session.
     */
    private void sendTransitHome(final Transit pTransit) {
        controller.executeRequest(new NetworkRequest() {

            @Override
            public void execute() throws NetworkException {
                context.session.publishClash(pTransit.getClashHabitat().getId());
                context.session.updateSession(null);
            }
        });
    }

    private void openUnitDetail(final int pUnitTypeId) {
        UnitDetailController.openUnitDetail(controller, pUnitTypeId);
    }

    @Override
    public boolean handleEvent(SectionEvent pEvent) {
        // Every row in this list is expected to be an InteractiveCell; the help cases narrow it
        // further to ButtonCell to detect taps on the right-hand info icon.
        InteractiveCell lArg = (InteractiveCell) pEvent.getView();
        int lType = pEvent.getItem().getType();
        switch (lType) {
            case TRANSIT_UNIT:
                if (lArg.isSelectEvent(pEvent)) {
                    // Unit rows carry a Pair of GameUnit and count, while the slowest-unit row
                    // below carries the GameUnit itself, so the two casts differ.
                    openUnitDetail(((GameUnit) ((Pair<?, ?>) pEvent.getItem().getPayload()).first).primaryKey);
                    return true;
                }
                break;
            case TRANSIT_SLOWEST_UNIT:
                if (lArg.isSelectEvent(pEvent)) {
                    openUnitDetail(((GameUnit) pEvent.getItem().getPayload()).primaryKey);
                    return true;
                }
                break;
            case TRANSIT_HELP_REQUEST:
                ButtonCell lCell = (ButtonCell) lArg;
                if (lArg.isSelectEvent(pEvent)) {
                    Transit lTransit = (Transit) ((Pair<?, ?>) pEvent.getItem().getPayload()).first;
                    // The same setting that made the builder check shared attack ids decides the
                    // request. With sharing enabled the clash habitat is published; otherwise the
                    // transit id is posted.
                    if (context.session.settings.allianceShareEnabled) {
                        sendTransitHome(lTransit);
                    } else {
                        recallTransit(lTransit);
                    }
                    return true;

                } else if (lCell.isRightImageEvent(pEvent)) {
                    HelpshiftBridge.showFaqSectionByResource(this.controller, R.string.helpshift_call_help_id);
                    return true;
                }
                break;
            case TRANSIT_HELP_REQUEST_SHARE_ATTACK:
                ButtonCell lHelpRequestRecallCell = (ButtonCell) lArg;
                if (lArg.isSelectEvent(pEvent)) {
                    Transit lTransit = (Transit) ((Pair<?, ?>) pEvent.getItem().getPayload()).first;
                    recallTransit(lTransit);
                    return true;

                } else if (lHelpRequestRecallCell.isRightImageEvent(pEvent)) {
                    HelpshiftBridge.showFaqSectionByResource(this.controller, R.string.helpshift_call_help_id);
                    return true;
                }
                break;
            default:
                // Any type without a case, including TRANSIT_RESOURCE, is logged with a warning
                // and the event is reported unhandled.
                String lMessage = "Unexpected SubType" + pEvent.getItem().getType();
                AppLogger.logWarning("TransitDetailEventListener", lMessage, new IllegalStateException(lMessage));
        }
        return false;
    }
}

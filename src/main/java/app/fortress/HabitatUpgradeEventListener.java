/*
 * Handles taps on the habitat upgrade rows built by HabitatUpgradeSection, keyed by row type: 1
 * opens a help FAQ, 2 opens the details of a required knowledge, 4 finishes an upgrade through a
 * network request chosen by habitat type, and 5 asks to speed up or finish a running upgrade.
 * confirmSpeedUp is public and static, so it can be called with any Controller and cell. Each
 * helper sends its session call inside a NetworkRequest run by the controller.
 */
package app.fortress;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitatOrder;
import com.dorrefen.bk.ui.castle.knowledge.KnowledgeDetailController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.engine.net.NetworkException;

import app.listeners.BaseListener;
import app.modifier.Colonization;
import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;
import app.support.HelpshiftBridge;
import app.util.AppLogger;
import network.NetworkRequest;

public class HabitatUpgradeEventListener extends BaseListener {
    public HabitatUpgradeEventListener(ListViewController controller) {
        super(controller);
    }

    /**
     * Runs constructFortress for the habitat id; reached from finishUpgrade for FORTRESS_CENTER
     * habitats.
     */
    private static void finishFortressUpgrade(final int id, final Controller controller) {
        final BkContext context = controller.getBkContext();
        NetworkRequest networkAction = new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                context.session.constructFortress(id);
            }
        };
        controller.executeRequest(networkAction);
    }

    /**
     * Runs constructFortressCenter for the habitat id; reached from finishUpgrade for BASE
     * habitats.
     */
    private static void finishBaseUpgrade(final int id, final Controller controller) {
        final BkContext context = controller.getBkContext();
        NetworkRequest networkAction = new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                context.session.constructFortressCenter(id);
            }
        };
        controller.executeRequest(networkAction);
    }

    /**
     * Builds the dialog text from the cell's current action state: STATE_NORMAL asks for a
     * speedup, STATE_SPEEDEDUP for an instant finish, and both quote the same buildSpeedupCost
     * beside the player's gold. Any other state, or an upgrade type missing from
     * habitatUpgradeList, shows nothing.
     */
    public static void confirmSpeedUp(final PublicHabitatOrder upgrade, final Controller controller, PrimaryCell cell) {
        final BkContext context = controller.getBkContext();
        final Colonization info = (Colonization) context.session.gameModel.habitatUpgradeList.getById(upgrade.getTypeId());
        if (info != null) {
            String speedUpMessage = null, speedUpTitle = null;
            String currency = context.getString(R.string.gold);
            int actionState = cell.getActionState();
            if (actionState == DrawableStates.STATE_NORMAL.getValue()) {
                speedUpTitle = context.getString(R.string.speedup_build);
                speedUpMessage = context.getString(
                        R.string.upgrade_time_reduction_costs_x1_d_x2_s_you_have_x3_d_x4_s, info.buildSpeedupCost,
                        currency, context.session.player.getGold(), currency);
            }
            else if (actionState == DrawableStates.STATE_SPEEDEDUP.getValue()) {
                speedUpTitle = context.getString(R.string.finish_build);
                speedUpMessage = context.getString(R.string.finishing_upgrade_instantly_costs_x1_d_x2_s_you_have_x3_d_x4_s,
                        info.buildSpeedupCost, currency, context.session.player.getGold(), currency);
            }

            if (speedUpMessage != null) {
                controller.showSpeedupDialog(info.buildSpeedupCost, speedUpTitle, speedUpMessage,
                        new NetworkRequest() {
                            @Override
                            public void execute() throws NetworkException {
                                // Only this order's id is sent, with the cost that was shown in
                                // the dialog.
                                context.session.speedupUpgrades(new String[] { upgrade.getId() }, info.buildSpeedupCost);
                            }
                        });
            }
        }
    }

    /**
     * Types other than BASE and FORTRESS_CENTER fall through without any request.
     */
    private static void finishUpgrade(Habitat habitat, Controller controller) {
        int id = habitat.getId();
        PublicHabitat.Type type = habitat.getType();

        if (PublicHabitat.Type.BASE.equals(type)) {
            finishBaseUpgrade(id, controller);
        }
        else if (PublicHabitat.Type.FORTRESS_CENTER.equals(type)) {
            finishFortressUpgrade(id, controller);
        }
    }

    @Override
    public boolean onSectionEvent(SectionEvent sectionEvent) {
        // handled stays false, so only the early returns for types 1 and 4 report the event as
        // handled; speedup and knowledge taps return false.
        final boolean handled = false;
        // Every view is cast to InteractiveCell before the type is known, and types 1, 4 and 5 are
        // further cast to PrimaryCell.
        InteractiveCell cell = (InteractiveCell) sectionEvent.getView();
        int itemType = sectionEvent.getItem().getType();
        switch (itemType) {
        case 1:
            PrimaryCell primaryCell = (PrimaryCell) cell;

            if (primaryCell.isRightImageEvent(sectionEvent)) {
                HelpshiftBridge.showSingleFaq(controller, R.string.helpshift_fortress_section_id);
                return true;
            }
            break;

        case 4:
            primaryCell = (PrimaryCell) cell;
            if (primaryCell.isRightImageButtonEvent(sectionEvent)) {
                Habitat habitat = ((HabitatUpgradeCellSection.UpgradeData) sectionEvent.getItem()
                        .getPayload()).getHabitat();
                finishUpgrade(habitat, controller);
                return true;
            }
            break;

        case 5:
            primaryCell = (PrimaryCell) cell;
            // The payload is read before the tap check, so any event on a type 5 row needs a Pair
            // payload; only its first element, the order, is used.
            PublicHabitatOrder upgrade = ((Pair<PublicHabitatOrder, Boolean>) sectionEvent.getItem().getPayload()).first;
            if (primaryCell.isRightImageButtonEvent(sectionEvent)) {
                confirmSpeedUp(upgrade, controller, primaryCell);
            }
            break;

        case 2:
            if (cell.isSelectEvent(sectionEvent)) {
                // The Boolean half of the pair, the enabled flag set by the section, is ignored
                // here.
                Knowledge knowledge = (Knowledge) ((Pair<Knowledge, Boolean>) sectionEvent.getItem()
                        .getPayload()).first;
                KnowledgeDetailController.showDetails(controller, knowledge.primaryKey);
            }
            break;

        default:
            String message = "Unexpected SubType" + sectionEvent.getItem().getType();
            AppLogger.logWarning("HabitatUpgradeEventListener", message, new IllegalStateException(message));
            break;
        }
        return handled;
    }
}

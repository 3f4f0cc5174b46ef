/*
 * Lists the player's habitats for raising all missing banners at once. raisable works out, per
 * habitat, which banners its buildings offer that have no order or only an expired one. That list
 * decides whether the row is enabled, gives the gold amount shown in the row, and gives the banner
 * ids that are sent. executeSelected first asks the user to confirm the total gold and only then
 * passes on to the base flow that sends the request.
 */
package com.dorrefen.bk.ui.ixrotra.buff;

import android.content.DialogInterface;
import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.BuffList;
import com.dorrefen.bk.model.habitat.BuffOrder;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.IxroTraHabitatsController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import app.modifier.Buff;
import app.modifier.Building;

/**
 * Mass action: in every checked habitat, the banners its buildings offer that are not raised
 * there, for their gold, after the confirmation the single banner shows.
 */
public class IxroTraControllerBuff extends IxroTraHabitatsController {

    /**
     * Passes no arguments; readArguments sets only the observer type.
     */
    public static void show(ListViewController parent) {
        parent.showController(IxroTraControllerBuff.class, null);
    }

    @Override
    public String getControllerName() {
        return "IxroTraControllerBuff";
    }

    @Override
    public void readArguments() {
        setObserverType(Controller.OBSERVER_TYPE.HABITAT.key());
    }

    /** The banners the habitat's buildings offer that are not raised there. */
    private static List<Buff> raisable(BkSession session, Habitat habitat) {
        BuffList buffList = session.gameModel.buffList;
        List<Buff> buffs = new ArrayList<>();
        for (int buildingId : habitat.getBuildingIds()) {
            Building building = session.gameModel.buildingList.findById(buildingId);
            for (int buffId : building == null ? new int[0] : building.buffFactories) {
                Buff buff = buffList.findById(buffId);
                BuffOrder order = habitat.getBuffOrder(buffList, buffId);
                if (buff != null && !buffs.contains(buff) && (order == null || order.isExpired(session))) {
                    buffs.add(buff);
                }
            }
        }
        return buffs;
    }

    /**
     * Sums goldAmount over the list; an empty list gives 0.
     */
    private static int gold(List<Buff> buffs) {
        int gold = 0;
        for (Buff buff : buffs) {
            gold += buff.goldAmount;
        }
        return gold;
    }

    @Override
    protected String getHeaderText(BkContext context) {
        // Also sets the screen title, and runs on every build because createSections calls it each
        // time.
        setTitle(R.string.raise_the_banners);
        return context.getString(R.string.raise_the_banners);
    }

    @Override
    protected boolean isSelectable(BkSession session, Habitat habitat) {
        return !raisable(session, habitat).isEmpty();
    }

    @Override
    protected String getHabitatText(BkSession session, Habitat habitat) {
        // The row shows the total gold of its raisable banners, for example "45" for banners
        // costing 20 and 25.
        return String.valueOf(gold(raisable(session, habitat)));
    }

    /** Asks for the gold of the checked habitats' banners first, as the single banner does. */
    @Override
    protected void executeSelected() {
        BkSession session = getSession();
        int gold = 0;
        for (Habitat habitat : session.player.getHabitatList().getHabitats()) {
            if (selected.contains(habitat.getId())) {
                gold += gold(raisable(session, habitat));
            }
        }
        if (gold > 0) {
            showGoldConfirmation(gold, getString(R.string.raise_the_banners), getString(
                    R.string.raising_the_banner_costs_x1_d_gold_coins_you_currently_own_x2_d_gold_coins, gold,
                    session.player.getGold()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming hands over to the base flow, which filters the checked
                            // habitats again and sends the request.
                            IxroTraControllerBuff.super.executeSelected();
                        }
                    });
        }
    }

    @Override
    protected void execute(BkSession session, List<Habitat> habitats) throws NetworkException {
        SparseArray<int[]> orders = new SparseArray<>(habitats.size());
        int gold = 0;
        for (Habitat habitat : habitats) {
            List<Buff> buffs = raisable(session, habitat);
            int[] ids = new int[buffs.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = buffs.get(i).primaryKey;
            }
            orders.put(habitat.getId(), ids);
            gold += gold(buffs);
        }
        session.activateBuffs(orders, gold);
    }
}

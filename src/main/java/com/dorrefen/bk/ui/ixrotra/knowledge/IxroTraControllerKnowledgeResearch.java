/*
 * Lists the player's habitats for researching one chosen knowledge in all of them. A habitat
 * qualifies when the knowledge is known to the game model, the habitat lacks it and it has no
 * research order for it. The request maps every checked habitat to the same knowledge id. No row
 * text is given, so rows show only the habitat.
 */
package com.dorrefen.bk.ui.ixrotra.knowledge;

import android.os.Bundle;
import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.ixrotra.IxroTraHabitatsController;
import com.dorrefen.engine.net.NetworkException;

import java.util.List;

/**
 * Mass action: the chosen knowledge researched in every checked habitat that does not know it.
 */
public class IxroTraControllerKnowledgeResearch extends IxroTraHabitatsController {

    /**
     * Constants that knowledge selection passes back as action and mode.
     */
    public static final int ACTION_RESEARCH = -1;
    public static final int MODE_RESEARCH = 0;

    private static final String ARG_ACTION = "action";
    private static final String ARG_MODE = "mode";
    private static final String ARG_KNOWLEDGE = "knowledgeId";

    private int knowledgeId;

    /**
     * Stores action, mode and knowledge id, but readArguments reads only the knowledge id.
     */
    public static void show(Controller parent, int action, int mode, int knowledgeId) {
        Bundle args = new Bundle(3);
        args.putInt(ARG_ACTION, action);
        args.putInt(ARG_MODE, mode);
        args.putInt(ARG_KNOWLEDGE, knowledgeId);
        parent.showController(IxroTraControllerKnowledgeResearch.class, args);
    }

    @Override
    public String getControllerName() {
        return "IxroTraControllerKnowledgeResearch";
    }

    @Override
    public void readArguments() {
        knowledgeId = getArguments().getInt(ARG_KNOWLEDGE);
        setObserverType(Controller.OBSERVER_TYPE.HABITAT.key());
    }

    @Override
    protected String getHeaderText(BkContext context) {
        Knowledge knowledge = (Knowledge) context.session.gameModel.knowledgeList.getById(knowledgeId);
        // Uses the knowledge name as the title, or an empty title when the id is unknown.
        setTitle(knowledge == null ? "" : knowledge.getName(context));
        return context.getString(R.string.available_research);
    }

    @Override
    protected boolean isSelectable(BkSession session, Habitat habitat) {
        // Excludes habitats that already know the knowledge or already have an order for it, so
        // one is never queued twice.
        Knowledge knowledge = (Knowledge) session.gameModel.knowledgeList.getById(knowledgeId);
        return knowledge != null && !habitat.hasKnowledge(knowledge)
                && habitat.getKnowledgeOrders().findById(knowledgeId) == null;
    }

    @Override
    protected void execute(BkSession session, List<Habitat> habitats) throws NetworkException {
        // Every habitat id maps to the same knowledge id, and -1 is passed along with the orders.
        SparseArray orders = new SparseArray(habitats.size());
        for (Habitat habitat : habitats) {
            orders.put(habitat.getId(), knowledgeId);
        }
        session.researchMultipleKnowledge(orders, -1);
    }
}

/*
 * Registers the knowledge-research mass action. Running it opens knowledge selection in research
 * mode.
 */
package com.dorrefen.bk.ui.ixrotra.knowledge;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.IxroTraAction;
import com.dorrefen.bk.ui.ixrotra.select.controller.SelectKnowledgeController;

/**
 * Mass action: one knowledge researched in several habitats.
 */
public class IxroTraActionKnowledgeResearch extends IxroTraAction {

    public IxroTraActionKnowledgeResearch(GameConfig settings, int numberOfHabitats, BkContext context) {
        // The leading number and the text and icon resources are passed to IxroTraAction
        // unchanged.
        super(3, R.string.research, R.drawable.research, settings, numberOfHabitats, context);
    }

    @Override
    public void execute(ListViewController controller) {
        // Passes the research action and mode constants, which selection hands back when it opens
        // the habitat list.
        SelectKnowledgeController.show(controller, IxroTraControllerKnowledgeResearch.ACTION_RESEARCH, IxroTraControllerKnowledgeResearch.MODE_RESEARCH);
    }
}

/*
 * Handles taps on rows of the knowledge queue list, each carrying a KnowledgeOrder. The right
 * button speeds up or finishes the research according to the action state KnowledgeOrderSection
 * set on the cell, and a select opens the knowledge's detail. An order whose knowledge cannot be
 * resolved is ignored and reported as unhandled.
 */
package app.knowledge;

import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;
import com.dorrefen.bk.ui.castle.knowledge.KnowledgeDetailController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.util.DrawableStates;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;

public class KnowledgeOrderEventListener extends BaseListener {

	public KnowledgeOrderEventListener(ListViewController controller) {
		super(controller);
	}

	@Override
	public boolean handleEvent(SectionEvent arg) {
		boolean handled = false;
		switch (arg.getItem().getType()) {
		case 1:
			PrimaryCell cell = (PrimaryCell) arg.getView();
			// The payload is cast to KnowledgeOrder and resolved to its knowledge through the
			// game's knowledge list.
			Knowledge knowledge = ((KnowledgeOrder) arg.getItem().getPayload()).getKnowledge(context.session.gameModel.knowledgeList);
			if (knowledge != null) {
				if (cell.isRightImageButtonEvent(arg)) {
					int actionState = cell.getActionState();
					if (actionState == DrawableStates.STATE_NORMAL.getValue()) {
						KnowledgeEventListener.speedUpResearch(controller, knowledge);
					} else if (actionState == DrawableStates.STATE_SPEEDEDUP.getValue()) {
						KnowledgeEventListener.finishResearchNow(controller, knowledge);
					}
					// Any right-button press counts as handled, even when the state is neither
					// NORMAL nor SPEEDEDUP and no action runs.
					handled = true;
				} else if (cell.isSelectEvent(arg)) {
					KnowledgeDetailController.show(controller, knowledge.primaryKey);
					handled = true;
				}
			}
			break;
		default:
			// Any type other than 1 is logged with a warning and reported as unhandled.
			AppLogger.logWarning("KnowledgeOrderEventListener", "Unexpected SubType" + arg.getItem().getType(), new IllegalStateException("Unexpected SubType" + arg.getItem().getType()));
			break;
		}
		return handled;
	}
}

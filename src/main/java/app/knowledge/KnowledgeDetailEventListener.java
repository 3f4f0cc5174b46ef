/*
 * Handles taps on the detail list that KnowledgeDetailBuilder builds, dispatching on item type.
 * Required-knowledge rows open that knowledge's detail, and enables rows open their target through
 * the entry's Enables kind. The cost caption's button starts research through
 * KnowledgeEventListener.buyAdditionalOrderSlot. The order row's button goes to
 * KnowledgeEventListener.handleOrderAction, which picks an action from the cell's action state.
 */
package app.knowledge;

import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;
import com.dorrefen.bk.ui.castle.knowledge.KnowledgeDetailController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.section.cell.CaptionCell;
import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import sectionlist.SectionItem;

public class KnowledgeDetailEventListener extends BaseListener {

	public KnowledgeDetailEventListener(ListViewController controller) {
		super(controller);
	}

	@Override
	public boolean handleEvent(SectionEvent arg) {
		// The view is cast before the switch, so every row that raises an event here must be an
		// InteractiveCell.
		InteractiveCell view = (InteractiveCell) arg.getView();
		SectionItem item = arg.getItem();
		int type = item.getType();
		switch (type) {
		case 2:
			if (view.isSelectEvent(arg)) {
				Knowledge knowledge = (Knowledge) item.getPayload();
				KnowledgeDetailController.show(controller, knowledge.primaryKey);
				return true;
			}
			break;
		case 5:
			if (view.isSelectEvent(arg)) {
				KnowledgeDetailSection.EnablesEntry entry = ((KnowledgeDetailSection.EnablesEntry) item.getPayload());
				// The Enables kind carried in the entry decides which detail screen opens for the
				// target.
				entry.enablesType.showDetail(controller, entry.target);
				return true;
			}
			break;
		case 3:
			// Only a press on the caption's right image button acts; other touches on the cost row
			// do nothing.
			if (((CaptionCell) view).isRightImageButtonEvent(arg)) {
				Knowledge knowledge = (Knowledge) item.getPayload();
				KnowledgeEventListener.buyAdditionalOrderSlot(controller, knowledge);
			}
			break;
		case 6:
			PrimaryCell cell = (PrimaryCell) arg.getView();
			if (cell.isRightImageButtonEvent(arg)) {
				KnowledgeOrder order = (KnowledgeOrder) item.getPayload();
				// The order is resolved to its knowledge through the game's knowledge list. If
				// that fails, nothing happens, but the button press is still reported as handled.
				Knowledge knowledge = order.getKnowledge(context.session.gameModel.knowledgeList);
				if (knowledge != null) {
					KnowledgeEventListener.handleOrderAction(controller, knowledge, cell);
				}
				return true;
			}
			break;
		// Any other type, such as the non-selectable types 0, 1 and 4, is logged with a warning
		// and reported as unhandled.
		default:
			AppLogger.logWarning("KnowledgeDetailEventListener", "Unexpected SubType" + arg.getItem().getType(), new IllegalStateException("Unexpected SubType" + arg.getItem().getType()));
			break;
		}
		return false;
	}
}

/*
 * Binds rows of the knowledge queue. Each row shows the name and icon of the order's knowledge, a
 * right action button, and either the remaining time or "finished". The action state set here is
 * what KnowledgeOrderEventListener reads when the button is pressed.
 */
package app.knowledge;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.habitat.HabitatEntity;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;
import com.dorrefen.bk.util.DrawableStates;

import app.listeners.SectionCommandHandler;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

public class KnowledgeOrderSection extends BaseSection {
	public KnowledgeOrderSection(Itemized source, BkActivity context, EventListener eventListener, SectionCommandHandler commandHandler) {
		super(source, context, eventListener, commandHandler);
	}

	@Override
	public void bindView(View uniqueView, SectionItem item) {
		PrimaryCell cell;
		KnowledgeOrder order;
		switch (item.getType()) {
		case 1:
			cell = (PrimaryCell) uniqueView;
			order = (KnowledgeOrder) item.getPayload();
			HabitatEntity ord = order.getKnowledge(context.session.gameModel.knowledgeList);
			// If the order's knowledge cannot be resolved, the recycled cell keeps whatever it
			// showed before.
			if (ord != null) {
				cell.setPrimaryText(ord.getName(context));
				cell.setLeftIcon(ord.getIconId(context));

				// A stalled order gets the SPEEDEDUP state and the finish icon; any other order
				// gets NORMAL and the speed-up icon.
				if (order.isStalled()) {
					cell.setActionState(DrawableStates.STATE_SPEEDEDUP.getValue());
				} else {
					cell.setActionState(DrawableStates.STATE_NORMAL.getValue());
				}

				// The state was just set to one of these two values, so exactly one branch runs,
				// and the button is always enabled.
				if (cell.getActionState() == DrawableStates.STATE_NORMAL.getValue()) {
					cell.setRightActionIcon(R.drawable.research_speedup);
					cell.setRightActionEnabled(true);
				} else if (cell.getActionState() == DrawableStates.STATE_SPEEDEDUP.getValue()) {
					cell.setRightActionIcon(R.drawable.research_finish);
					cell.setRightActionEnabled(true);
				}
				// The remaining time until the complete date is shown until the item reports
				// itself stale; after that, the fixed "finished" text is shown.
				if (!item.isStale(0)) {
					cell.setSecondaryText(order.getCompleteDate().formatRemainingTime(context));
				} else {
					cell.setSecondaryText(R.string.finished);
				}
			}
			break;
		default:
			// Any type other than 1 is logged with a warning, and the cell is left unbound.
			AppLogger.logWarning("KnowledgeOrderSection", "Unexpected SubType" + item.getType(), new IllegalStateException("Unexpected SubType" + item.getType()));
			break;
		}
	}
}

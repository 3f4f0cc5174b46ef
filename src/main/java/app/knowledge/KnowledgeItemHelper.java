/*
 * Fills the cells of a knowledge list from each row's type and payload. Every row is a
 * PrimaryCell: type 1 carries a Knowledge offered for research, and type 2 a running
 * KnowledgeOrder. For a running order, the knowledge is resolved from the game model and the text
 * shows the time left until the row is marked stale.
 */
package app.knowledge;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;

import app.listeners.SectionCommandHandler;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * Binds the rows of an {@link AvailableKnowledgeBuilder}: type 1 a knowledge that can be
 * researched (research button), type 2 a knowledge being researched (time left).
 */
public class KnowledgeItemHelper extends BaseSection {

    public KnowledgeItemHelper(Itemized data, BkActivity activity, EventListener listener,
                               SectionCommandHandler commandHandler) {
        super(data, activity, listener, commandHandler);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        // The cast runs before the type check, so even an unknown type needs a PrimaryCell view.
        PrimaryCell cell = (PrimaryCell) view;
        switch (item.getType()) {
            case 1: {
                // The payload must be non-null, since its icon and name are set without checks.
                Knowledge knowledge = (Knowledge) item.getPayload();
                cell.setLeftIcon(knowledge.getIconId(context));
                cell.setPrimaryText(knowledge.getName(context));
                cell.setRightImageButton(R.drawable.research, 0);
                break;
            }
            case 2: {
                KnowledgeOrder order = (KnowledgeOrder) item.getPayload();
                // A knowledge missing from the game list leaves icon and name as they were, but
                // the time text is still set.
                Knowledge knowledge = order.getKnowledge(context.session.gameModel.knowledgeList);
                if (knowledge != null) {
                    cell.setLeftIcon(knowledge.getIconId(context));
                    cell.setPrimaryText(knowledge.getName(context));
                }
                // Stale flag 0 means the completion time has passed, and the row then reads
                // finished.
                if (!item.isStale(0)) {
                    cell.setSecondaryText(order.getCompleteDate().formatRemainingTime(context));
                } else {
                    cell.setSecondaryText(R.string.finished);
                }
                break;
            }
            default:
                String message = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("KnowledgeItemHelper", message, new IllegalStateException(message));
        }
    }
}

/*
 * Handles taps on rank category cells by opening the ranking screen for the tapped category,
 * passing the rank's subject id when the category carries a rank.
 */
package app.listeners;

import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.controller.RankController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.section.cell.InteractiveCell;
import sectionlist.SectionItem;
import app.util.AppLogger;

public class RankCategoryListener extends BaseListener {

	public RankCategoryListener(ListViewController controller) {
		super(controller);
	}

	@Override
	public boolean handleSectionEvent(SectionEvent event) {
		InteractiveCell leaderboardCell = (InteractiveCell) event.getView();
		SectionItem item = event.getItem();
		// Only type 1 items are expected; a non-select event on one falls through to return false
		// without logging, while any other type is logged as a warning.
		switch (item.getType()) {
			case 1:
			{
				if (leaderboardCell.isSelectEvent(event)) {
					RankCategory payload =(RankCategory) item.getPayload();
					RankCategory.Rank rank = payload.rank;
					if(rank != null){
						RankController.show(controller, payload, rank.subjectId);
					}else{
						RankController.show(controller, payload);
					}
					return true;
				}
				break;
			}
			default:
				String msg = "Unexpected SubType" + event.getItem().getType();
				AppLogger.logWarning("RankCategoryEventListener", msg, new IllegalStateException(msg));
				return false;
			}
			return false;
	}
}

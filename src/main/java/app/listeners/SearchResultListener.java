/*
 * Opens a profile for a tapped search result: the alliance profile for type 0 items using the
 * entry id, the player profile for type 1 items using the player id.
 */
package app.listeners;

import com.dorrefen.bk.ui.alliance.profile.AllianceProfileController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;

import app.pelnefen.AllianceRankingEntry;
import app.pelnefen.RankingEntry;
import app.ui.section.SectionCellView;
import app.util.AppLogger;

/**
 * Opens the alliance or player profile for a selected ranking search result.
 */
public class SearchResultListener extends BaseListener {
	public SearchResultListener(ListViewController parent) {
		super(parent);
	}

	@Override
	public boolean handleSectionEvent(SectionEvent event) {

		// Only self events on items built for SectionCellView are handled; everything else returns
		// false without logging.
		if (event.getItem().hasItemClass(SectionCellView.class)) {
			SectionCellView sectionCellView = (SectionCellView) event.getView();

			if (sectionCellView.isSelfEvent(event)) {

				switch (event.getItem().getType()) {
					case 0:
						// The payload class must match the item type, or the cast throws
						// ClassCastException.
						RankingEntry item = (RankingEntry) event.getItem().getPayload();
						AllianceProfileController.show(controller, item.entryId);
						return true;
					case 1: {
						AllianceRankingEntry allianceRankingEntry = (AllianceRankingEntry) event.getItem()
								.getPayload();
						PlayerProfileController.show(controller, allianceRankingEntry.playerId);
						return true;
					}
					// An unknown item type on a handled event is logged as a warning before
					// returning false.
					default:
						String msg = "Unexpected SubType" + event.getItem().getType();
						AppLogger.logWarning("CommonRankingSearchEventListener", msg, new IllegalStateException(msg));
						return false;
				}
			}
		}
		return false;
	}
}

/*
 * Handles taps on section list rows: when a separator row's label is tagged with a report habitat,
 * the map is moved to that habitat's coordinates.
 */
package jalralia;

import android.graphics.Point;

import com.dorrefen.bk.model.server.BkServerReportHabitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.ui.section.SeparatorCell;

import sectionlist.SectionItem;

public class HabitatClickHandler extends BaseListener {
	
	public HabitatClickHandler(ListViewController controller) {
		super(controller);
	}

	@Override
	public boolean onSectionEvent(SectionEvent sectionEvent) {
		SectionItem item = sectionEvent.getItem();
		if (item.hasItemClass(SeparatorCell.class)) {
			SeparatorCell.Label label = (SeparatorCell.Label) item.getPayload();
			Object tag = label.tag;
			// Returning true marks the event as handled; any other row or tag returns false,
			// leaving the event unhandled.
			if (tag instanceof BkServerReportHabitat) {
				BkServerReportHabitat habitat = (BkServerReportHabitat) tag;
				controller.showMapPosition(new Point(habitat.mapX, habitat.mapY));
				return true;
			}
		}
		return false;
	}

}

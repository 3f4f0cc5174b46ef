/*
 * Turns the BriroRia array given to setReports into list rows: loadItems makes one type-0 object
 * row per report, whose payload BriroRiaSection draws and BriroRiaEventListener acts on, or a
 * single text row when the array is null or empty.
 */
package briroria;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.BriroRia;
import com.dorrefen.bk.model.alliance.BriroRiaType;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseDataSource;
import sectionlist.SectionItem;

public class BriroRiaDataSource extends BaseDataSource {

	private BriroRia[] reports;

	@Override
	public SectionCellFactory getViewType(int viewType) {
		switch (viewType) {
			case 0:
				return SectionCellFactory.spacerFactory;
			default:
				return null;
		}
	}

	public void loadItems(BkContext context) {
		items = new ArrayList<>();

		if (reports == null || reports.length == 0) {
			items.add(SectionItem.SectionItems.text(context.getString(R.string.there_are_no_alliance_reports)));
			return;
		}

		for (BriroRia report : reports) {
			// Reports of type UNKNOWN are made non-selectable, so BriroRiaSection shows no arrow
			// on them.
			items.add(newObjectItem(0, report).setSelectable(report.type != BriroRiaType.UNKNOWN).build());
		}
	}

	public void setReports(BriroRia[] reports) {
		this.reports = reports;
	}
}

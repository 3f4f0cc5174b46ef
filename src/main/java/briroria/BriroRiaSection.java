/*
 * Fills each type-0 row's PrimaryCell from its BriroRia payload, taking the icon, title and
 * description from the report's type object and putting the formatted date before the description;
 * any other row type only logs a warning.
 */
package briroria;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.alliance.BriroRia;

import app.section.cell.PrimaryCell;

import app.util.AppLogger;

import binding.BaseSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class BriroRiaSection extends BaseSection {

	public BriroRiaSection(Itemized viewController, BkActivity context, EventListener listener) {
		super(viewController, context, listener);
	}

	@Override
	public void bindView(View view, SectionItem item) {
		switch (item.getType()) {
			case 0:
				PrimaryCell cell = (PrimaryCell) view;
				BriroRia report = (BriroRia) item.getPayload();

				cell.setLeftIcon(report.type.getIcon(report));
				cell.setPrimaryText(report.type.getTitle(report, context));
				cell.setSecondaryText(report.date.format(context) + " - " + report.type.getDescription(context, report));
				// Selectability comes from BriroRiaDataSource, which clears it for UNKNOWN
				// reports, so only reports of other types get the arrow.
				if (item.isSelectable()) {
					cell.setRightIcon(R.drawable.clickable_arrow);
				}
				break;
			default: {
				String msg = "Unexpected SubType" + item.getType();
				AppLogger.logWarning("AllianceNewsfeedSection", msg, new IllegalStateException(msg));
			}
		}
	}
}

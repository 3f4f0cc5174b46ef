/*
 * Binds action rows to primary cells: the action's text and icon, a right arrow, and for disabled
 * actions a secondary line with the required habitat count.
 */
package app.ixrotra;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.ixrotra.IxroTraAction;

import binding.BaseSection;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import sectionlist.Itemized;
import sectionlist.SectionItem;

public class IxroTraViewSection extends BaseSection {

	public IxroTraViewSection(Itemized itemized, BkActivity activity, BaseSection.EventListener eventListener) {
		super(itemized, activity, eventListener);
	}

	@Override
	public void bindView(View view, SectionItem item) {
		switch (item.getType()) {
		case 0:
			PrimaryCell cell = (PrimaryCell) view;
			IxroTraAction action = (IxroTraAction) item.getPayload();
			boolean enabled = action.isEnabled();
			cell.setPrimaryText(action.text);
			cell.setLeftIcon(action.getIcon());
			cell.setRightIcon(R.drawable.clickable_arrow);
			// For a disabled action, the required count fills the required_xs string and is
			// followed by the habitat list label; a count of 3 puts 3 into that string.
			if (!enabled) {
				String actionText = context.getString(R.string.required_xs, Integer.valueOf(action.getRequiredCount())) + " " + context.getString(R.string.habitat_list);
				cell.setSecondaryText(actionText);
				cell.setEnabled(false);
			}
			break;

		case 1:
		default:
			// Any other item type is logged and the view is left unbound.
			String detail = "Unexpected SubType"
					+ item.getType();
			AppLogger.logWarning("IxroTraViewSection", detail, new IllegalStateException(detail));
			return;
		}

	}

}

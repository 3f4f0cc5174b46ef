/*
 * Builds a section holding one text row that tells the player the fortress is still under
 * construction; getViewType gives no cell factory for any type.
 */
package app.fortress;

import app.section.cell.SectionCellFactory;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;

public class FortressConstructionSection extends BaseSection {
	@Override
	public SectionCellFactory getViewType(int type) {
		return null;
	}

	public void addConstructionNotice(BkContext context) {
		// Replaces any earlier items, so repeated calls still leave exactly one row.
		this.items = new ArrayList(1);
		this.items.add(SectionItem.SectionItems.text(context.getString(R.string.your_fortress_is_being_constructed_please_have_a_little_patience)));
	}
}

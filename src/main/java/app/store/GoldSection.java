/*
 * Binds a type 1 item to a PrimaryCell showing the gold label, gold icon and the payload amount as
 * right text; other types log a warning.
 */
package app.store;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import binding.BaseSection;
import app.section.cell.PrimaryCell;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import app.util.AppLogger;

public class GoldSection extends BaseSection {

	public GoldSection(Itemized source, BkActivity activity, EventListener listener) {
		super(source, activity, listener);
	}

	@Override
	public void bindView (View view, SectionItem item) {
		switch(item.getType()) {
			case (1) :
				PrimaryCell goldCell = (PrimaryCell) view;
				// The payload must be an Integer; a null payload would throw on unboxing.
				int goldAmount = (Integer) item.getPayload();
				goldCell.setPrimaryText(R.string.gold);
				goldCell.setLeftIcon(R.drawable.gold_icon);
				goldCell.setRightText(String.valueOf(goldAmount));
				break;
			default:
				String msg = "Unexpected SubType" + item.getType();
				AppLogger.logWarning("GoldSection", msg, new IllegalStateException(msg));
		}
	}
}

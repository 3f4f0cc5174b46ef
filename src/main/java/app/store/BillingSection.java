/*
 * Binds type 2 items, each carrying a Product, to PrimaryCell rows with a gold icon, a title and a
 * right-side status; other types log a warning.
 */
package app.store;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import app.billing.Product;
import binding.BaseSection;
import app.section.cell.PrimaryCell;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import app.util.AppLogger;

public class BillingSection extends BaseSection {

	public BillingSection(Itemized source, BkActivity activity, EventListener listener) {
		super(source, activity, listener);
	}

	@Override
	public void bindView (View view, SectionItem item) {
		switch(item.getType()) {
			case (2) :
				PrimaryCell cell = (PrimaryCell) view;
				Product product = (Product) item.getPayload();
				cell.setLeftIcon(R.drawable.gold_icon);
				// When the display-name flag is set or the title is missing, the title itself is
				// used; otherwise sort order and gold label are joined, e.g. 500 gives "500 " plus
				// the gold string.
				if (context.getResources().getBoolean(R.bool.use_display_name_for_products) || product.getTitle() == null) {
					cell.setPrimaryText(product.getTitle());
				} else {
					cell.setPrimaryText(product.getSortOrder() + " " + context.getString(R.string.gold));
				}
				if (product.isActive()) {
					cell.setRightSpinner(R.drawable.spinner, product.getDeveloperPayload());
				} else {
					cell.setRightText(product.getDeveloperPayload());
				}
				break;
			default:
				String msg = "Unexpected SubType" + item.getType();
				AppLogger.logWarning("BillingSection", msg, new IllegalStateException(msg));
		}
	}
}

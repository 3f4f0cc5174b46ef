/*
 * Binds the laboratory rows built by DebugLaboratoryDataSource. Only rows whose item class is
 * SectionCellView are handled, and their payload is cast to the label String. Feature sub types
 * also get a checkbox whose state is looked up in the shared enabledFeatures set under the sub
 * type number.
 */
package debugmenu;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;

import app.ui.section.SectionCellView;

import app.util.AppLogger;

import binding.BaseSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

import java.util.Set;

public class DebugLaboratorySection extends BaseSection {

	/**
	 * Supplied by whoever creates the section; setCheckboxSelection keys it by row sub type.
	 */
	private final Set enabledFeatures;

	public DebugLaboratorySection(Itemized viewController, BkActivity context, EventListener listener,
	                              Set enabledFeatures) {
		super(viewController, context, listener);
		this.enabledFeatures = enabledFeatures;
	}

	@Override
	public void bindView(View view, SectionItem item) {
		// Rows of any other item class are skipped here without a warning.
		if (item.hasItemClass(SectionCellView.class)) {
			final SectionCellView cell = (SectionCellView) view;
			String description = (String) item.getPayload();

			// sub types as set by DebugLaboratoryDataSource, 0 being the description
			switch (item.getType()) {
				case 0:
					cell.setDescriptionText(description);
					break;
				case 2:
				case 1:
				case 3:
				case 4:
				case 6:
				case 8:
					cell.setDescriptionText(description);
					cell.setCheckboxSelection(enabledFeatures, item.getType(), true);
					break;
				default: {
					String msg = "Unexpected SubType" + item.getType();
					AppLogger.logWarning("DebugLaboratorySection", msg
							, new IllegalStateException(msg));
					break;
				}
			}
		}
	}
}

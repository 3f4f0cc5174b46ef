/*
 * Builds the fixed laboratory page: a non-selectable description row, then an "Implemented" group
 * and a "Not implemented so far" group of feature rows, each group ending in a spacer. Every
 * feature row is a SectionCellView object row whose payload is its label. Its sub type is one of
 * the local constants, and DebugLaboratorySection uses that number as the feature's key in its
 * enabledFeatures set.
 */
package debugmenu;

import com.dorrefen.bk.BkContext;

import app.ui.section.SectionCellView;

import java.util.ArrayList;

import sectionlist.BaseDataSource;
import sectionlist.SectionItem;

public class DebugLaboratoryDataSource extends BaseDataSource {
	public void loadItems(BkContext context) {

		this.items = new ArrayList<>();

		// These values must match the cases in DebugLaboratorySection.bindView, which logs any
		// other sub type and leaves that row's text unset.
		final int DESCRIPTION = 0;
		final int CLIPBOARD = 1;
		final int PREVIEW_TRANSPORT_PIRATE = 2;
		final int WRITING_DRAFTS = 3;
		final int SELECT_ALL_BUTTON = 4;

		final int RECRUIT_BUTTON = 6;
		final int ACCEPT_GOLD_USE = 8;

		items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class, "Welcome to Examplesoft"
				+ "\u00A9" + "'s Laboratory! Here you can enable or disable features that may be " +
				"used in a near future")
				.setSelectable(false).setSubType(DESCRIPTION).build());

		items.add(SectionItem.SectionItems.spacer());

		items.add(SectionItem.SectionItems.infoText("Implemented"));
		items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class,
				"Type reports show total capacity of transport")
				.setSubType(PREVIEW_TRANSPORT_PIRATE).build());
		items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class,"Recruit button on unit detail page")
				.setSubType(RECRUIT_BUTTON).build());
		items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class, "Automatically accept " +
				"gold spending")
				.setSubType(ACCEPT_GOLD_USE).build());
		items.add(SectionItem.SectionItems.spacer());

		items.add(SectionItem.SectionItems.infoText("Not implemented so far"));
		// Rows in this group are explicitly made non-selectable, while the implemented rows above
		// never call setSelectable.
		items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class,"Long press to copy")
				.setSelectable(false).setSubType(CLIPBOARD).build());
		items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class,"Writing saves drafts")
				.setSelectable(false).setSubType(WRITING_DRAFTS).build());
		items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class, "De- and select all " +
				"button for deleting messages threads post and so on")
				.setSelectable(false).setSubType(SELECT_ALL_BUTTON).build());
		items.add(SectionItem.SectionItems.spacer());
	}
}

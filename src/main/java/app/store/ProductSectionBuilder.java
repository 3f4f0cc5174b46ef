/*
 * Builds the store's product list: a visible offer's text replaces the products, otherwise a
 * spacer precedes one type 2 item per product.
 */
package app.store;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import app.pelnefen.Offer;
import app.section.cell.SectionCellFactory;
import app.sectionlist.SectionBuilder;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.List;

public class ProductSectionBuilder extends SectionBuilder {

	private List products;
	private Offer offer;

	@Override public SectionCellFactory getViewType(int subType) {
		switch (subType) {
			case 2:
				return SectionCellFactory.spacerFactory;
		}
		return null;
	}

	public void buildSections(BkContext context) {

		// Rebuilt on each call from the offer and products set beforehand.
		items = new ArrayList<>();

		if (offer != null && !offer.hidden) {
			items.add(SectionItem.SectionItems.infoText(offer.text));
		} else if (products != null ){
			items.add(SectionItem.SectionItems.spacer());
			for (Object  product : products) {
				items.add(newObjectItem(2, product).build());
			}
		}

		// Checked separately from the branch above, so the no-products text is also added under a
		// visible offer when products are null or empty.
		if (products == null || products.isEmpty()) {
			items.add(SectionItem.SectionItems.text(context.getString(R.string.no_products_available)));
		}

	}

	public void setOffer(Offer offer) {
		this.offer = offer;
	}

	public void setProducts(List products) {
		this.products = products;
	}
}

/*
 * Holds billing product items and filters them in place, keeping those whose identifier fits a
 * pattern built from the prefix or starts with the test prefix.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.billing.ProductItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class ProductList.
 */
public class ProductList extends ArrayList<ProductItem> {

	/**
	 * Filter {@link ProductItem} objects.
	 * 
	 * @param filteredProductPrefix
	 *            the filtered product prefix
	 */
	public void filterProductItems(String filteredProductPrefix) {
		Pattern pattern = Pattern.compile("bkandroid\\." + filteredProductPrefix + "\\..*\\.gold\\.\\d*");
		List<ProductItem> tmpList = new ArrayList<ProductItem>(this);
		// Copy first, then clear, so matches are re-added in their old order without changing the
		// list being looped over.
		clear();
		for (ProductItem productItem : tmpList) {
			Matcher productMatcher = pattern.matcher(productItem.identifier);
			if (productMatcher.matches() || productItem.identifier.startsWith("android.test")) {
				add(productItem);
			}
		}
	}
}

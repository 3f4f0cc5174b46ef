/*
 * Filters the products already held in this list down to the game's gold packages. loadProducts
 * copies the current items, clears the list and re-adds only items whose identifier matches the
 * prefix pattern or starts with android.test. Along the way it splits any
 * "<identifier>|<timestamp>" form and drops repeated identifiers. Kept items get a title built
 * from their amount and the localized gold word.
 */
package com.dorrefen.bk.util;

import android.content.Context;

import com.dorrefen.bk.R;
import com.dorrefen.bk.store.item.ProductItem;
import com.dorrefen.bk.store.item.ProductList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class BkProductItemList extends ProductList {

	public BkProductItemList(int size) {
		super(size);
	}

	@Override
	public void loadProducts(final Context context) {
		
		BkLogger.info(BkProductItemList.class.getName(), 
			"filter productList by: product prefix:" + context.getString(R.string.product_prefix) + 
			" pattern: bkandroid\\." + context.getString(R.string.product_prefix) + "\\..*\\.gold\\.\\d*");
		
		Pattern pattern = 
			Pattern.compile("bkandroid\\." + context.getString(R.string.product_prefix) + "\\..*\\.gold\\.\\d*");
		// The copy is iterated while this list is cleared and refilled, so kept items stay in
		// their original order.
		List<ProductItem> products = new ArrayList<ProductItem>(this);
		this.clear();

		Set<String> identifiers = new HashSet<String>();
		
		for (ProductItem item : products) {
			
			// lastIndexOf splits at the last bar: "a.b|1|2" gives identifier "a.b|1" and timestamp
			// "2".
			int timeStampIndex = item.getIdentifier().lastIndexOf("|");
			
			if (timeStampIndex != -1) {
				
				// find the already added product with the same identifier
				for (ProductItem bonusProduct : this) {
					
					if (bonusProduct.getIdentifier().equals(item.getIdentifier().substring(0, timeStampIndex))) {
						bonusProduct.setTimestamp(item.getIdentifier().substring(
								timeStampIndex + 1, item.getIdentifier().length()));
						break;
					}
				}
				
				// split "<identifier>|<timestamp>" into its parts
				item.setTimestamp(item.getIdentifier().substring(timeStampIndex + 1, item.getIdentifier().length()));
				item.setIdentifier(item.getIdentifier().substring(0, timeStampIndex));
			}
			
			if (pattern.matcher(item.getIdentifier()).matches() || item.getIdentifier().startsWith("android.test")) {
				
				// The first item with a given identifier wins; later ones with the same identifier
				// are dropped.
				if (!identifiers.contains(item.getIdentifier())) {
					
					this.add(item);
					identifiers.add(item.getIdentifier());
					item.setTitle(item.getAmount() + " " + context.getString(R.string.gold));
				}
			}
			
		}
	}


}

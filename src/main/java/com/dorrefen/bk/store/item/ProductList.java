package com.dorrefen.bk.store.item;

import android.content.Context;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;

/**A typesafe product list based on ArrayList.*/
public abstract class ProductList extends ArrayList<ProductItem> {
	private final Currency currency;

	public ProductList(int capacity) {
		super(capacity);
		// Currency follows the device default locale at creation and does not change with later
		// locale changes; getInstance throws for a locale with no country.
		this.currency = Currency.getInstance(Locale.getDefault());
	}

	public Currency getCurrency() {
		return currency;
	}

	/**
	 * Does a sequential search on this list and returns the first occurrence of
	 * the same product id.
	 * 
	 * @param productId
	 *            The product id of the product.
	 * @return Returns the first index of the object defining the same product id,
	 *         or -1 if there is none.
	 */
	public int indexOfProductId(int productId) {
		int pos = -1;
		// The pos check stops the loop at the first match, so for duplicate ids the earliest index
		// is returned.
		for (int i = 0; i < this.size() && pos == -1; ++i) {
			if (this.get(i).getProductId() == productId) {
				pos = i;
			}
		}
		return pos;
	}

	/**
	 * Tries the identifiers in order and returns the first one that matches, or null for a null
	 * array or no match.
	 */
	public ProductItem findProduct(String[] identifiers) {
		ProductItem result = null;
		if (identifiers != null) {
			for (String identifier : identifiers) {
				result = this.findProductById(identifier);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	public ProductItem findProductById(String identifier) {
		ProductItem result = null;
		// A null identifier always returns null, and items with null identifiers never match.
		if (identifier != null) {
			Iterator<ProductItem> iterator = this.iterator();
			while (iterator.hasNext()) {
				ProductItem productItem = iterator.next();
				if (identifier.equals(productItem.getIdentifier())) {
					result = productItem;
					break;
				}
			}
		}
		return result;
	}

	public abstract void loadProducts(Context context);
}

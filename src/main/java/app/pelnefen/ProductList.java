/*
 * Parses a command response carrying a product array. fromPlist reads the shared CommandResponse
 * fields, then parseProducts appends one Product per array element.
 */
package app.pelnefen;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import app.billing.Product;
import network.CommandResponse;

import java.util.ArrayList;
import java.util.List;

public final class ProductList extends CommandResponse {
	public final List products;

	private ProductList() {
		// The list is created up front and is final, so products is never null even when
		// productArray is missing.
		products = new ArrayList();
	}

	public static ProductList fromPlist(NSObject plist) {
		ProductList result = new ProductList();
		CommandResponse.parseInto(result, plist);

		parseProducts(result, plist);

		return result;
	}

	/**
	 * Appends rather than replaces, so calling it twice on one result doubles the entries.
	 */
	public static void parseProducts(ProductList result, NSObject plist) {
		if (plist instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) plist;
			NSObject productList = dict.get("productArray");
			if (productList != null) {
				NSArray array = (NSArray) productList;
				NSObject[] arr = array.getArray();
				for (NSObject obj : arr) {
					result.products.add(Product.fromPlist(obj));
				}
			}
		}
	}
}

/*
 * Loads the product list through the session's network call and keeps only products whose ids fit
 * this app's gold pattern. It attaches a fresh purchase payload to each product, then hands the
 * list to the BillingManager and asks the store for details. execute loads the products into the
 * products field and onStart reads that field. The listener is told the products are loaded
 * whether the store query succeeds or fails.
 */
package com.dorrefen.bk.pay;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.engine.net.NetworkException;

import app.billing.Product;
import app.util.AppLogger;
import network.NetworkRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadProductsTask extends NetworkRequest {

	private final BkContext context;

	private List products;

	private final ProductsLoadedListener listener;

	public LoadProductsTask(BkContext context, ProductsLoadedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void execute() {
		BkSession session = this.context.session;
		if (session != null) {
			// A NetworkException is only logged; it leaves products null, so onStart does nothing.
			List loadedProducts = null;
			try {
				loadedProducts = session.loadProducts();
			} catch (NetworkException e) {
				AppLogger.logFine("LoadProductTask", "error occurred when trying to get product list: " + e.getMessage());
			}
			if (loadedProducts != null) {
				loadedProducts = filterProducts(loadedProducts);
				for (Product p : (List<Product>) loadedProducts) {
					// A new payload is created for each product; when the factory returns null,
					// the product keeps whatever payment it already had.
					PurchasePayload payload = PayloadFactory.createPayload(context);
					if (payload != null) {
						p.setPayment(payload);
					}
				}
			}
			products = loadedProducts;
		}
	}

	@Override
	public void onStart() {
		// Nothing is registered and the listener is never called when the list is null or empty,
		// or when the context has no BillingManager.
		if (products != null && !products.isEmpty()) {
			BillingManager billingManager = context.getBillingManager();
			if (billingManager != null) {
				// setProducts comes first because the details answer writes prices into the
				// products found in the BillingManager's sku map.
				billingManager.setProducts(products);
				billingManager.requestProductDetails(products, new BillingManager.InventoryCallback() {
					@Override
					public void onSuccess() {
						listener.onProductsLoaded();
					}

					@Override
					public void onFailure() {
						listener.onProductsLoaded();
					}
				});
			}
		}
	}

	/**
	 * @param loadedProducts: is a non-null list, the content will be cleared and re-filled with products matching requirements
	 * @return: enhanced loadedProducts list, same as input param
	 */
	public List filterProducts(List loadedProducts) {
		// With a prefix of abc, bkandroid.abc.pack.gold.500 matches, while
		// bkandroid.abc.pack.silver.5 does not match and is dropped unless it starts with
		// android.test.
		String pattern = "bkandroid\\." + context.getString(R.string.product_prefix) + "\\..*\\.gold\\.\\d*";
		AppLogger.logFine(Product.class.getName(), "filter mProductList by: product prefix:" + context.getString(R.string.product_prefix) + " pattern: " + pattern);
		Pattern productCodePattern = Pattern.compile(pattern);

		List<Product> loadedProductsCopy = new ArrayList<Product>(loadedProducts);
		loadedProducts.clear();
		Set<String> productCodeSet = new HashSet<>();

		// A product id may carry a suffix after the last '|': it becomes the price string
		// and is cut from the product id.
		for (Product candidate : loadedProductsCopy) {
			final char separator = '|';
			int index = candidate.getProductId().lastIndexOf(separator);
			if(index != -1) {
				// give an already added product with the base id the same price string
				for (Product product : (List<Product>) loadedProducts) {
					// Example: once bkandroid.abc.x.gold.100 has been kept, a later
					// bkandroid.abc.x.gold.100|2.99 sets price string 2.99 on the kept product and
					// is then itself skipped as a duplicate id.
					if (product.getProductId().equals(candidate.getProductId().substring(0, index))) {
						String priceString = candidate.getProductId().substring(index + 1, candidate.getProductId().length());
						product.setPriceString(priceString);
						break;
					}
				}

				// use the part after the separator as price string
				candidate.setPriceString(candidate.getProductId().substring(index + 1, candidate.getProductId().length()));

				// cut the separator and everything after it from the product id
				candidate.setProductId(candidate.getProductId().substring(0, index));
			}

			Matcher matcher = productCodePattern.matcher(candidate.getProductId());
			if (!matcher.matches() && !candidate.getProductId().startsWith("android.test")) {
				continue;
			}
			// The first product with a given id wins and later ones are dropped. Only kept
			// products get a new title: sort order 3 becomes 3 followed by the gold string.
			if(!productCodeSet.contains(candidate.getProductId())) {
				loadedProducts.add(candidate);
				productCodeSet.add(candidate.getProductId());
				candidate.setTitle(candidate.getSortOrder() + " " + context.getString(R.string.gold));
			}
		}

		return loadedProducts;
	}

	public interface ProductsLoadedListener {
		void onProductsLoaded();
	}
}

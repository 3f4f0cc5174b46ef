/*
 * Holds one purchasable product. Its id, sort order and subscription flag come from a plist
 * dictionary, while title, price text, payment, store entry and active state are set afterwards
 * through setters. getPeriodNumber reads a numeric suffix from the product id.
 */
package app.billing;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.pay.PurchasePayload;

import plist.PlistReader;

public class Product {
	private String title;
	private String productId;
	private String priceString;
	private PurchasePayload payment;
	private String developerPayload;
	private boolean active;
	private int sortOrder;

	private org.onepf.oms.appstore.googleUtils.g_2 storeProduct;
	boolean subscription = false;

	/**
	 * Starts from the constructor defaults, so any field the plist lacks stays at its default.
	 */
	public static Product fromPlist(NSObject product) {
		Product result = new Product();
		applyPlist(result, product);
		return result;
	}

	/**
	 * Reads only identifier, sort and isSubscription, passing each current value as the fallback;
	 * a non-dictionary input leaves the product unchanged.
	 */
	public static void applyPlist(Product x, NSObject product) {
		if (product instanceof NSDictionary) {
			NSDictionary f = (NSDictionary) product;
			x.productId = PlistReader.readString(f, "identifier",
					x.productId);
			x.sortOrder = PlistReader.readInt(f, "sort", x.sortOrder);
			x.subscription = PlistReader.readBoolean(f, "isSubscription",
					x.subscription);
		}
	}

	public Product()
	{
		// The developer payload starts as an empty string rather than null, and the product starts
		// inactive.
		developerPayload = "";
		active = false;
	}

	public String getTitle() {
		return title;
	}

	public String getProductId() {
		return productId;
	}

	public String getPriceString() {
		return priceString;
	}

	public PurchasePayload getPayment() {
		return payment;
	}


	public String getDeveloperPayload() {
		return developerPayload;
	}

	public org.onepf.oms.appstore.googleUtils.g_2 getStoreProduct() {
		return storeProduct;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public boolean isActive() {
		return active;
	}
	/**
	 * Returns the number after the last dot of the product id, so an id ending in .12 gives 12. It
	 * returns -1 when the id is null, has no dot, or the suffix does not parse as an integer.
	 */
	public int getPeriodNumber()
	{
		if(productId!=null)
		{
			int pos = productId.lastIndexOf('.');
			if(pos>=0 && pos+1<productId.length()-1)
			{
				String number = productId.substring(pos+1, productId.length());
				try
				{
					return Integer.parseInt(number);
				}
				catch (NumberFormatException e)
				{
					// suffix is not a number
				}
			}
		}
		return -1;

	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPriceString(String priceString) {
		this.priceString = priceString;
	}

	public void setPayment(PurchasePayload payment) {
		this.payment = payment;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public void setStoreProduct(org.onepf.oms.appstore.googleUtils.g_2 storeProduct) {
		this.storeProduct = storeProduct;
	}

	@Override
	public String toString() {
		return "productid:" + productId;
	}

}

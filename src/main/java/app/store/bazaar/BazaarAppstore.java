/*
 * Configures the inherited billing helper so the service intent it binds to targets one specific
 * store package instead of the default.
 */
package app.store.bazaar;

import android.content.Context;
import android.content.Intent;

import org.onepf.oms.appstore.googleUtils.IabHelper;

import billing.BillingConfig;

public class BazaarAppstore extends IabHelper {

	public BazaarAppstore(Context context, String publicKey, BillingConfig billingConfig) {
		super(context, publicKey, billingConfig);

	}

	@Override
	protected Intent o() {
		// The two literals concatenate into a single action string ending in ".BIND".
		Intent serviceIntent =
		  new Intent("ir.cafebazaar.pardakht.InAppBillingService" + ".BIND");
		// setPackage limits intent resolution to that package, so only its service can match.
		serviceIntent.setPackage("com.farsitel.bazaar");
		return serviceIntent;
	}
}

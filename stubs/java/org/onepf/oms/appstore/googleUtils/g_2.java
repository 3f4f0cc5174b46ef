// Stand-in for an R8-renamed OpenIAB type: what a store product is to the app's store code (SkuDetails is one).
package org.onepf.oms.appstore.googleUtils;

public interface g_2 {
}

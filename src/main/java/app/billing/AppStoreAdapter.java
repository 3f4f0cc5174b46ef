/*
 * Describes an app store for billing: its API level, enabled flag, id, name and product map.
 */
package app.billing;

import java.util.Map;

public interface AppStoreAdapter {
	int getApiLevel();
	boolean isEnabled();

	String getAppStoreId();

	String getStoreName();
	Map getProductMap(org.onepf.oms.appstore.googleUtils.e_2 s_storeInfo);
}

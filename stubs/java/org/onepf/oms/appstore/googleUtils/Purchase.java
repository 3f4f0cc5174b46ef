// Stand-in for OpenIAB's Purchase: an in-app purchase read from the store's purchase JSON.
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase implements e_2 {
    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;
    private final String originalJson;
    private final String signature;
    private final String appstoreName;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature, String appstoreName) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.appstoreName = appstoreName;
        // Reads only the order id, sku, payload and token; OpenIAB's Purchase also keeps the
        // package name, purchase time and purchase state from this JSON.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() {
        return itemType;
    }

    public String b() {
        return itemType;
    }

    public String d() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String f() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String g() {
        return token;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson + " store:" + appstoreName;
    }
}

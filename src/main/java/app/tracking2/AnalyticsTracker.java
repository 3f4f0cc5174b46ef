/*
 * Contract for an analytics backend: setup with the application and parameters, tracking text
 * events, and callbacks for each outcome of a purchase request, a completed purchase and a failure
 * reported through an activity-result host.
 */
package app.tracking2;

import android.app.Application;

import com.dorrefen.tracking.Purchase;

import java.util.Map;

import host.ActivityResultHost;
import purchase.PurchaseRequest;

public interface AnalyticsTracker {
	void initialize(Application application);

	void setParameters(Map trackingParameters);

	void trackEvent(TrackingValue value);

	void onRequest(PurchaseRequest request);

	void onResponse(PurchaseRequest request);

	void onError(PurchaseRequest request);

	void onSuccess(PurchaseRequest request);

	void onPurchase(Purchase purchase);

	void onCancel(PurchaseRequest request);

	void onFailure(ActivityResultHost activityResultHost, String value);
}

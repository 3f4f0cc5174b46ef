/*
 * Drives the Chartboost SDK through the host activity's lifecycle, using the status field to gate
 * each forwarded call so SDK calls happen only in order. Create starts the SDK and moves NONE to
 * CREATED. Start caches the "More games" view. Resume allows showing it. Stop steps back to
 * CREATED, and destroy returns to NONE. Tracking events and settings changes are ignored.
 */
package com.dorrefen.advertising.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.dorrefen.advertising.listener.AdvertisingListener;
import com.dorrefen.common.AppContext;
import com.dorrefen.tracking.GameEvent;
import com.dorrefen.tracking.Purchase;
import com.dorrefen.tracking.TrackingListener;

import java.util.Map;

public class AdvertisingChartboostManager implements AdvertisingListener, TrackingListener {
	/**
	 * enumeration of valid manager status
	 */
	private enum Status {
		NONE, CREATED, STARTED, RESUMED
	}

	/**
	 * current status
	 */
	protected Status status = Status.NONE;

	/*
	 * 
	 * 
	 * Implementation of TrackingListener
	 */

	@Override
	public void onSettingsChanged(Map<String, Object> settings) {
		/*
		 * not needed
		 */
	}

	@Override
	public void onCreate(final AppContext context) {
		// Acts only from NONE, so a repeated onCreate does not start the SDK twice.
		if (Status.NONE.equals(status)) {
			String chartboostAppId = context.getString(R.string.chartboost_app_id);

			String chartboostAppSignature = context.getString(R.string.chartboost_app_signature);

			Activity activity = context.getActivity();

			// The SDK is started with the resource app id and signature before onCreate is
			// forwarded to it.
			Chartboost.startWithAppId(activity, chartboostAppId, chartboostAppSignature);

			Chartboost.onCreate(activity);

			status = Status.CREATED;
		}
	}

	@Override
	public void onStart(final AppContext context) {
		if (Status.CREATED.equals(status)) {

			Chartboost.onStart(context.getActivity());

			/**
			 * Cache the "More Games" view.
			 */
			Chartboost.cacheMoreApps("More games");

			status = Status.STARTED;
		}
	}

	@Override
	public void onResume(final AppContext context) {

		if (Status.STARTED.equals(status)) {

			Chartboost.onResume(context.getActivity());

			status = Status.RESUMED;
		}
	}

	@Override
	public void onStop(final AppContext context) {
		// Stop acts from STARTED or RESUMED and steps status back to CREATED.
		if (Status.STARTED.equals(status) || Status.RESUMED.equals(status)) {
			Chartboost.onStop(context.getActivity());
			status = Status.CREATED;
		}
	}

	@Override
	public void onDestroy(final AppContext context) {
		// Acts only from CREATED, so onStop must run before destroy; called while STARTED or
		// RESUMED, it does nothing.
		if (Status.CREATED.equals(status)) {
			Chartboost.onDestroy(context.getActivity());
			status = Status.NONE;
		}
	}

	@Override
	public void onGameEvent(GameEvent event) {

	}

	@Override
	public void onPurchase(Purchase purchase) {

	}

	@Override
	public void onAction(AppContext appContext, String type) {

	}

	/*
	 * 
	 * 
	 * Implementation of AdvertisingListener
	 */

	@Override
	public boolean isAvailable() {
		// Reports availability regardless of the current status.
		return true;
	}

	@Override
	public void showMoreApps(final String locationName) {
		// Shows only while RESUMED and only for the exact name "More games", the view cached in
		// onStart; any other name is ignored.
		if (Status.RESUMED.equals(status) && locationName.compareTo("More games") == 0) {
			Chartboost.showMoreApps(locationName);
		}
	}

	@Override
	public void setActive(boolean active) {
		// Do nothing
	}
}

/*
 * Shows MoPub interstitial ads for named placements, with one ad unit id per placement chosen by
 * device type in initialize. showAd creates each placement's MoPubInterstitial lazily on the UI
 * thread, and showInterstitial then shows a ready ad or starts or awaits a load. The listener
 * callbacks find an instance's placement and update the shared status map; a load that finishes
 * within 2 seconds of a pending show request re-enters showAd. One timestamp throttles every
 * placement for 30 minutes after any ad is shown. initialize must run before showAd, because the
 * maps stay null until rebuildInterstitials creates them.
 */
package com.dorrefen.advertising.mopub;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.mopub.mobileads.AmazonInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.dorrefen.advertising.api.AdvertisingProvider;
import com.dorrefen.common.HostContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdvertisingMopubManager implements AdvertisingProvider, MoPubInterstitial.InterstitialAdListener {

	private static final String LOG_TAG = AdvertisingMopubManager.class.getName();

	/**
	 * False until initialize runs; setEnabled later destroys or rebuilds the instances when this
	 * flag changes.
	 */
	private boolean enabled;

	private HostContext activity;

	/**
	 * One instance per placement name, added on the UI thread by showAd; identity lookups in
	 * findPlacementName rely on it.
	 */
	private Map<String, MoPubInterstitial> interstitials;

	/**
	 * A key here also acts as the claim taken by markInitializing, so one placement is never set
	 * up twice.
	 */
	private Map<String, InterstitialStatus> interstitialStatuses;

	/**
	 * A single timestamp shared by all placements, so showing any ad throttles every placement.
	 */
	private long lastShownTime;

  /**
   * Maps a placement name to its ad unit id; placements missing here are reported as NOT_FOUND and
   * ignored.
   */
  private Map<String, String> placementIds = new HashMap<String, String>(0);

  /**
   * Set whenever a show request is left pending, and read by onInterstitialLoaded for its 2-second
   * window.
   */
  private long lastLoadTime;

	private static enum InterstitialPointInitializedStatus { NOT_FOUND, NOT_INITIALIZED, INITIALIZED };

	public AdvertisingMopubManager() {
		super();

		lastShownTime = 0;
    lastLoadTime = 0;
	}

	private static enum InterstitialStatus {
		INITIALIZING, // placement is being initialized on the MoPub side
		NOT_LOADED, // no placement ad, must be loaded
		LOADING, // placement ad is being loaded
		LOADING_AND_PENDING_TO_SHOW, // placement ad is being loaded and we want to show after load 
		LOADED // placement ad has been loaded, must be shown if needed
	}

	@Override
	public void release(HostContext activity) {
		clearInterstitials();
		// With no activity, later showAd calls skip their UI-thread work and rebuildInterstitials
		// returns early.
		this.activity = null;
	}

	@Override
	public void initialize(HostContext activity) {
		this.enabled = true;
		this.activity = activity;
		AmazonInterstitial.amazonAppId = activity.getString(R.string.amazon_adv_property_id);
		Activity currentActivity = this.activity.getActivity();
		Map<String, String> ids = new HashMap<String, String>();
		Resources resources = currentActivity.getResources();
		// placement ids depend on whether we run on a tablet or a phone
		if (currentActivity.getResources().getBoolean(R.bool.is_tablet)) {
			ids.put("Castle", resources.getString(R.string.mopub_adv_castle_tablet));
			ids.put("Map", resources.getString(R.string.mopub_adv_map_tablet));
			ids.put("Message", resources.getString(R.string.mopub_adv_message_tablet));
			// The Test placement exists only in debug builds, and isShownRecently never throttles
			// it.
			if (this.activity.getConfig().isDebug()) {
				ids.put("Test", resources.getString(R.string.mopub_adv_test_tablet));
			}
		} else {
			ids.put("Castle", resources.getString(R.string.mopub_adv_castle_phone));
			ids.put("Map", resources.getString(R.string.mopub_adv_map_phone));
			ids.put("Message", resources.getString(R.string.mopub_adv_message_phone));
			if (this.activity.getConfig().isDebug()) {
				ids.put("Test", resources.getString(R.string.mopub_adv_test_phone));
			}
		}
		placementIds = ids;
		// Starts with empty maps, so instances are created only when showAd first asks for a
		// placement.
		rebuildInterstitials();
	}

	@Override
	public void showAd(final String placement) {
		if (enabled) {
			InterstitialPointInitializedStatus status = getInitializedStatus(placement);

			if (InterstitialPointInitializedStatus.NOT_INITIALIZED.equals(status)) {
				// markInitializing lets exactly one caller create the instance, so concurrent
				// requests for a new placement don't build two.
				if (markInitializing(placement) && activity != null) {					final Activity activity = this.activity.getActivity();
				activity.runOnUiThread(new Runnable() {

					public void run() {
						final String adUnitId = placementIds.get(placement);
						final MoPubInterstitial interstitial = new MoPubInterstitial(activity, adUnitId);
						// NOT_LOADED makes the showInterstitial call below start a load, since a
						// fresh instance is not ready.
						interstitialStatuses.put(placement, InterstitialStatus.NOT_LOADED);
						interstitials.put(placement, interstitial);
						// The listener is set before any load, so onInterstitialLoaded can find
						// this placement and complete the pending show.
						interstitial.setInterstitialAdListener(AdvertisingMopubManager.this);

						showInterstitial(placement);
					}

				});					
				}
			}
			else if (InterstitialPointInitializedStatus.INITIALIZED.equals(status) && activity != null) {
				activity.getActivity().runOnUiThread(new Runnable() {

					public void run() {
						showInterstitial(placement);
					}

				});
			}
		}
	}

	/**
	 * containsKey and put are not atomic, so the value put returns decides the claim: null means
	 * this caller won. If another thread stored a different status in between, for example LOADED,
	 * that value is put back and false is returned.
	 */
	private boolean markInitializing(String placement) {
		if (!interstitialStatuses.containsKey(placement)) {
			InterstitialStatus status = interstitialStatuses.put(placement, InterstitialStatus.INITIALIZING);
			if (status == null) {
				return true;
			}
			else if (!InterstitialStatus.INITIALIZING.equals(status)) {
				interstitialStatuses.put(placement, status);
			}
		}
		return false;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Only one placement may wait to show after loading: any earlier pending placement drops to
	 * plain LOADING, so its load will not pop up later.
	 */
	private void markLoadingPendingShow(String placement) {
    for (Map.Entry<String, InterstitialStatus> entry : interstitialStatuses.entrySet()) {
      if (entry.getValue() == InterstitialStatus.LOADING_AND_PENDING_TO_SHOW) {
        entry.setValue(InterstitialStatus.LOADING);
      }
    }
    lastLoadTime = System.currentTimeMillis();
		interstitialStatuses.put(placement, InterstitialStatus.LOADING_AND_PENDING_TO_SHOW);
  }

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
    String placement = findPlacementName(interstitial);
    if (placement != null) {
      Log.i(LOG_TAG, "Ad '" + placement + "' clicked");
    } else {
      Log.i(LOG_TAG, "Unknown Ad clicked (no location found for it)");
      // An instance not found in the map gets no further callbacks and is destroyed; every
      // callback below handles unknown instances this way.
      interstitial.setInterstitialAdListener(null);
      interstitial.destroy();
    }
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
    String placement = findPlacementName(interstitial);
    if (placement != null) {
      Log.i(LOG_TAG, "Ad '" + placement + "' dismissed");
      // Back to NOT_LOADED, so the next showAd for this placement starts a fresh load.
      interstitialStatuses.put(placement, InterstitialStatus.NOT_LOADED);
    } else {
      Log.i(LOG_TAG, "Unknown Ad dismissed (no location found for it)");
      interstitial.setInterstitialAdListener(null);
      interstitial.destroy();
    }
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
    String placement = findPlacementName(interstitial);
    if (placement != null) {
      Log.i(LOG_TAG, "Could not load '" + placement + "' with error " + errorCode.name());
      // NOT_LOADED lets the next showAd try the load again instead of waiting on a load that
      // failed.
      interstitialStatuses.put(placement, InterstitialStatus.NOT_LOADED);
    } else {
      Log.i(LOG_TAG, "Could not load an unkown Ad (no location found for it) with error " + errorCode.name());
      interstitial.setInterstitialAdListener(null);
      interstitial.destroy();
    }
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
    String placement = findPlacementName(interstitial);
    if (placement != null) {
      Log.i(LOG_TAG, "Loaded '" + placement + "'");
      // The old status is read before it is overwritten, because only a pending-show status may
      // trigger the automatic show.
      InterstitialStatus status = interstitialStatuses.get(placement);
      interstitialStatuses.put(placement, InterstitialStatus.LOADED);

      // For example, a show request left pending at time t with a load done at t+1500 ms shows the
      // ad; done at t+2500 ms, it stays LOADED for the next request.
      boolean loadedRecently = (System.currentTimeMillis() - lastLoadTime) < 2 * 1000L;
      if (status == InterstitialStatus.LOADING_AND_PENDING_TO_SHOW && loadedRecently) {
        // This goes through the enabled check and the 30-minute throttle again before anything is
        // shown.
        showAd(placement);
      }
    } else {
      Log.i(LOG_TAG, "Loaded an unkown Ad (no location found for it)");
      interstitial.setInterstitialAdListener(null);
      interstitial.destroy();
    }
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
    String placement = findPlacementName(interstitial);
    if (placement != null) {
      // Only known placements start the 30-minute window.
      lastShownTime = System.currentTimeMillis();
      Log.i(LOG_TAG, "Ad '" + placement + "' shown");
    } else {
      Log.i(LOG_TAG, "Unknown Ad shown (no location found for it)");
      interstitial.setInterstitialAdListener(null);
      interstitial.destroy();
    }
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Acts only on a real change, so repeated calls don't destroy or rebuild instances.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (this.enabled) {
				rebuildInterstitials();
			} else {
				clearInterstitials();
			}
		}
	}

	private void rebuildInterstitials() {
		// Without an activity the old maps are kept as they are, which may still be null.
		if (activity == null) {
			Log.e(LOG_TAG, "Attempting to rebuild interstitials without an activity");
      return;
		}

    clearInterstitials();

		interstitials = new ConcurrentHashMap<String, MoPubInterstitial>(placementIds.size());
		interstitialStatuses = new ConcurrentHashMap<String, InterstitialStatus>(placementIds.size());
	}

	private void clearInterstitials() {
		if (interstitials != null && !interstitials.isEmpty()) {
			for (MoPubInterstitial i : interstitials.values()) {
				// The listener is removed before destroy so the destroyed instance sends no more
				// callbacks to this manager.
				i.setInterstitialAdListener(null);
				i.destroy();
			}
			interstitials.clear();
			interstitialStatuses.clear();
		}
	}

	/**
	 * Does nothing while the throttle is active. A ready ad is marked NOT_LOADED and shown, so the
	 * next request reloads. An idle instance is marked pending and loads. One already loading is
	 * only marked pending, so no second load starts.
	 */
	private void showInterstitial(String placement) {
    if (interstitials.containsKey(placement) && !isShownRecently(placement)) {
      InterstitialStatus status = interstitialStatuses.get(placement);
      Log.i(LOG_TAG, "Attempting to show interstitial '" + placement + "' with status '" + status.name() + "'");
			MoPubInterstitial interstitial = interstitials.get(placement);
      if (interstitial.isReady()) {
        interstitialStatuses.put(placement, InterstitialStatus.NOT_LOADED);
        interstitial.show();
			} else if (status != InterstitialStatus.LOADING && status != InterstitialStatus.LOADING_AND_PENDING_TO_SHOW) {
        markLoadingPendingShow(placement);
        interstitial.load();
			} else {
        markLoadingPendingShow(placement);
			}
		}
	}

	/**
	 * Matches by reference, not equals, and returns null when the instance belongs to no
	 * placement.
	 */
	private String findPlacementName(MoPubInterstitial instance) {
		for (Map.Entry<String, MoPubInterstitial> entry : interstitials.entrySet()) {
			if (entry.getValue() == instance) {
				return entry.getKey();
			}
		}
		return null;
	}

	private static final long ONE_MINUTE = 60 * 1000L;

	/**
	 * lastShownTime starts at 0, so nothing is throttled until the first ad is shown; one shown 20
	 * minutes ago throttles every placement for another 10.
	 */
	private boolean isShownRecently(String placement) {
		return (activity.getConfig().isDebug() && "Test".compareTo(placement) == 0) ? false 
        : (System.currentTimeMillis() - lastShownTime < 30L * ONE_MINUTE);
	}

  /**
   * NOT_INITIALIZED means the placement has an ad unit id but no instance yet, so showAd has to
   * create one.
   */
  private InterstitialPointInitializedStatus getInitializedStatus(String placement) {
    return (!placementIds.containsKey(placement)) ? InterstitialPointInitializedStatus.NOT_FOUND 
        : (!interstitials.containsKey(placement) ? InterstitialPointInitializedStatus.NOT_INITIALIZED 
            : InterstitialPointInitializedStatus.INITIALIZED); 
  }

}

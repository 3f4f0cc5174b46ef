/*
 * Static forwarders from interstitial ad events to the matching InterstitialSmashListener
 * callback, one method per event, with no state and no checks on call order. Every method takes a
 * Map it does not read, and a null listener throws NullPointerException.
 */
package ads.dispatch;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;

import java.util.Map;

public abstract class InterstitialDispatch {
    public static void dispatchInterstitialClicked(InterstitialSmashListener listener, Map ad) {
        listener.onInterstitialAdClicked();
    }

    public static void dispatchInterstitialClosed(InterstitialSmashListener listener, Map ad) {
        listener.onInterstitialAdClosed();
    }

    /**
     * The failure variants for load, show and init hand the IronSourceError through untouched, so
     * any error code or message the listener sees comes from the caller.
     */
    public static void dispatchInterstitialLoadFailed(InterstitialSmashListener listener, IronSourceError error, Map ad) {
        listener.onInterstitialAdLoadFailed(error);
    }

    public static void dispatchInterstitialOpened(InterstitialSmashListener listener, Map ad) {
        listener.onInterstitialAdOpened();
    }

    public static void dispatchInterstitialReady(InterstitialSmashListener listener, Map ad) {
        listener.onInterstitialAdReady();
    }

    public static void dispatchInterstitialShowFailed(InterstitialSmashListener listener, IronSourceError error, Map ad) {
        listener.onInterstitialAdShowFailed(error);
    }

    public static void dispatchInterstitialShowSucceeded(InterstitialSmashListener listener, Map ad) {
        listener.onInterstitialAdShowSucceeded();
    }

    /**
     * Visible and show-succeeded are separate callbacks; each method sends only the one it names
     * and never raises the other.
     */
    public static void dispatchInterstitialVisible(InterstitialSmashListener listener, Map ad) {
        listener.onInterstitialAdVisible();
    }

    public static void dispatchInterstitialInitFailed(InterstitialSmashListener listener, IronSourceError error, Map ad) {
        listener.onInterstitialInitFailed(error);
    }

    public static void dispatchInterstitialInitSuccess(InterstitialSmashListener listener, Map ad) {
        listener.onInterstitialInitSuccess();
    }
}

/*
 * Static forwarders from rewarded video ad events to the matching RewardedVideoSmashListener
 * callback, covering the init, load, availability, show and playback stages. No state is kept and
 * no event order is enforced, so a reward can be dispatched before an ended or closed event if the
 * caller does so. Each method ignores its Map argument, and a null listener throws
 * NullPointerException.
 */
package ads.dispatch;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import java.util.Map;

public abstract class RewardedVideoDispatch {
    public static void dispatchRewardedClicked(RewardedVideoSmashListener listener, Map ad) {
        listener.onRewardedVideoAdClicked();
    }

    public static void dispatchRewardedClosed(RewardedVideoSmashListener listener, Map ad) {
        listener.onRewardedVideoAdClosed();
    }

    public static void dispatchRewardedEnded(RewardedVideoSmashListener listener, Map ad) {
        listener.onRewardedVideoAdEnded();
    }

    public static void dispatchRewardedOpened(RewardedVideoSmashListener listener, Map ad) {
        listener.onRewardedVideoAdOpened();
    }

    /**
     * Only the reward signal is sent; nothing from the Map, such as an amount or placement, is
     * passed on to the listener.
     */
    public static void dispatchRewardedRewarded(RewardedVideoSmashListener listener, Map ad) {
        listener.onRewardedVideoAdRewarded();
    }

    public static void dispatchRewardedShowFailed(RewardedVideoSmashListener listener, IronSourceError error, Map ad) {
        listener.onRewardedVideoAdShowFailed(error);
    }

    public static void dispatchRewardedStarted(RewardedVideoSmashListener listener, Map ad) {
        listener.onRewardedVideoAdStarted();
    }

    public static void dispatchRewardedVisible(RewardedVideoSmashListener listener, Map ad) {
        listener.onRewardedVideoAdVisible();
    }

    /**
     * The flag goes through unchanged, so false is forwarded just like true rather than being
     * filtered out.
     */
    public static void dispatchRewardedAvailabilityChanged(RewardedVideoSmashListener listener, boolean available, Map ad) {
        listener.onRewardedVideoAvailabilityChanged(available);
    }

    public static void dispatchRewardedInitFailed(RewardedVideoSmashListener listener, IronSourceError error, Map ad) {
        listener.onRewardedVideoInitFailed(error);
    }

    public static void dispatchRewardedInitSuccess(RewardedVideoSmashListener listener, Map ad) {
        listener.onRewardedVideoInitSuccess();
    }

    public static void dispatchRewardedLoadFailed(RewardedVideoSmashListener listener, IronSourceError error, Map ad) {
        listener.onRewardedVideoLoadFailed(error);
    }

    public static void dispatchRewardedLoadSuccess(RewardedVideoSmashListener listener, Map ad) {
        listener.onRewardedVideoLoadSuccess();
    }
}

/*
 * Static forwarders that turn each banner ad event into the matching call on a
 * BannerSmashListener, one method per event. The Map passed to every method is accepted but not
 * read, so it has no effect on what the listener receives. The listener must be non-null or the
 * call throws NullPointerException. Nothing here keeps state or checks the order of events.
 */
package ads.dispatch;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;

import java.util.Map;

public abstract class BannerDispatch {
    public static void dispatchBannerClicked(BannerSmashListener listener, Map ad) {
        listener.onBannerAdClicked();
    }

    public static void dispatchBannerLeftApplication(BannerSmashListener listener, Map ad) {
        listener.onBannerAdLeftApplication();
    }

    public static void dispatchBannerLoadFailed(BannerSmashListener listener, IronSourceError err, Map ad) {
        listener.onBannerAdLoadFailed(err);
    }

    /**
     * The view and layout params reach the listener exactly as given; no sizing or view setup
     * happens here.
     */
    public static void dispatchBannerLoaded(BannerSmashListener listener, View adView, FrameLayout.LayoutParams layoutParams, Map ad) {
        listener.onBannerAdLoaded(adView, layoutParams);
    }

    public static void dispatchBannerScreenDismissed(BannerSmashListener listener, Map ad) {
        listener.onBannerAdScreenDismissed();
    }

    public static void dispatchBannerScreenPresented(BannerSmashListener listener, Map ad) {
        listener.onBannerAdScreenPresented();
    }

    public static void dispatchBannerShown(BannerSmashListener listener, Map ad) {
        listener.onBannerAdShown();
    }

    public static void dispatchBannerInitFailed(BannerSmashListener listener, IronSourceError err, Map ad) {
        listener.onBannerInitFailed(err);
    }

    public static void dispatchBannerInitSuccess(BannerSmashListener listener, Map ad) {
        listener.onBannerInitSuccess();
    }
}

package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web address in the device's browser.
 */
public final class UrlOpener {

    private UrlOpener() {
    }

    public static boolean open(Activity activity, String url) {
        if (activity == null || url == null || url.isEmpty()) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            AppLogger.logWarning(UrlOpener.class.getSimpleName(), "No browser for " + url, e);
            return false;
        }
    }
}

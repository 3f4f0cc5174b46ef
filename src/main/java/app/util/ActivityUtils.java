/*
 * Static helpers for Android UI and device tasks: copying text to the clipboard with a toast and a
 * history entry, building Handler messages, reading the app's own version info, getting a device
 * identifier, and opening a URL. The three public copy methods all funnel into one private helper,
 * so clipboard, toast and history behaviour is the same for each of them. Nothing is stored
 * between calls; each method works from the Context or Activity the caller passes in.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Describable;
import com.dorrefen.bk.model.TextSource;

import java.util.UUID;

@SuppressWarnings("deprecation")
public abstract class ActivityUtils {

    /**
     * Does nothing for null content. Otherwise it puts the text on the clipboard as plain text,
     * labelled with the system "Copy" string. It then shows a short toast with successTextResId
     * and records the text in ClipboardHistory. The toast and history entry still happen when the
     * clipboard call throws IllegalStateException, which is only logged.
     */
    private static void copyAndToast(final Context context, CharSequence contentToCopy, int successTextResId) {
        if (contentToCopy != null) {
            try {
                final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                final ClipData clip = ClipData.newPlainText(context.getString(android.R.string.copy), contentToCopy);
                clipboard.setPrimaryClip(clip);
            } catch (IllegalStateException e) {
                AppLogger.logWarning("ActivityUtils", e.getLocalizedMessage(), e);
            }
            Toast.makeText(context, successTextResId, Toast.LENGTH_SHORT).show();
            ClipboardHistory.saveClipboardEntry(context, contentToCopy.toString());
        }
    }

    /**
     * Both this and copyText use the system "Copy" string as the toast text.
     */
    public static void copyContent(final Context context, final TextSource textSource) {
        copyAndToast(context, textSource.getContent(), android.R.string.copy);
    }

    public static void copyText(final Context context, CharSequence textToCopy) {
        copyAndToast(context, textToCopy, android.R.string.copy);
    }

    /**
     * The BkContext serves as the Context both for building the description and for the clipboard,
     * toast and history steps.
     */
    public static void copyDescription(BkContext context, Describable describable, int successTextResId) {
        CharSequence description = describable.getDescription(context);
        copyAndToast(context, description, successTextResId);
    }

    /**
     * Only what and arg1 are set; every other field keeps its default.
     */
    public static Message newMessage(int what, int arg1) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        return msg;
    }

    /**
     * Looks up the calling app's own package info with no flags; returns -1 if the lookup throws
     * NameNotFoundException.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logError(ActivityUtils.class.getName(), e.getLocalizedMessage(), e);
        }
        return -1;
    }

    /**
     * Same lookup as getVersionCode; on failure it returns the literal string "(null)", not a null
     * reference.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logError(ActivityUtils.class.getName(), e.getLocalizedMessage(), e);
        }
        return "(null)";
    }

    /**
     * @return the Android ID, or a random UUID if no Android ID is available.
     */
    public static String getDeviceId(Context context) {
        // The MAC address is read here but its value is not used.
        WifiManager m = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (m != null) {
            WifiInfo wifiInfo = m.getConnectionInfo();
            wifiInfo.getMacAddress();
        }

        // When the Android ID is null or empty, a new random UUID is generated on each call, so
        // the result is not stable across calls in that case.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else {
            return UUID.randomUUID().toString();
        }
    }

    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.parse does not validate its input, so any string is passed on to whatever activity
        // the system picks for ACTION_VIEW.
        Uri data = Uri.parse(url);
        intent.setData(data);
        activity.startActivity(intent);
    }

}

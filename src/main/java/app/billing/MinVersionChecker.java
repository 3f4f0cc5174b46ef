/*
 * Fetches the minimum supported and minimum recommended build numbers as a binary plist from a
 * configured URL, retries failed loads, and answers version checks against those numbers. load
 * starts a request whose execute step parses the response into the fields and sets loaded. Its
 * onStart step reads that flag and then reports success, retries with a higher attempt count, or
 * reports failure to the callback. Until a load succeeds, both thresholds stay -1.
 */
package app.billing;

import android.widget.Toast;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.activity.MinVersionCallback;

import java.net.URL;

import app.alliance2.ServerRequest;
import plist.PlistReader;
import app.util.AppLogger;
import network.NetworkRequest;

public class MinVersionChecker {
	private int minSupportedVersion;
	private int minRecommendedVersion;
	public static final String TAG = MinVersionChecker.class.toString();
	private boolean loaded;

	public MinVersionChecker() {
		minSupportedVersion = -1;
		minRecommendedVersion = -1;
		loaded = false;
	}

	/**
	 * True when version reaches the recommended threshold and is not below the supported one. With
	 * thresholds 10 and 20, version 15 gives false and version 20 gives true; with the -1
	 * defaults, any version from -1 up passes.
	 */
	public boolean isRecommended(int version) {
		return version >= minRecommendedVersion
				&& !isBelowMinSupported(version);
	}

	public boolean isBelowMinSupported(int version) {
		return version < minSupportedVersion;
	}

	public void load(final BkActivity activity,
			final MinVersionCallback callback) {
		loadMinVersion(activity, callback, 1);

	}

	private void loadMinVersion(final BkActivity activity,
			final MinVersionCallback callback, final int attempt) {
		final BkContext bkContext = activity.getBkContext();
		// Cleared on every attempt, so a result from an earlier attempt cannot count as this
		// attempt's success.
		loaded = false;
		activity.startRequest(new NetworkRequest() {

			@Override
			public void execute() {

				try {
					// The [package] placeholder in the configured URL is replaced by the app's
					// package name.
					String urlString = bkContext.getServerConfig().minVersionUrl.replace(
							"[package]", bkContext.getPackageName());
					URL url = new URL(urlString);
					ServerRequest connection = new ServerRequest(
							bkContext, url, new String[] {
									bkContext.getResources().getString(
											R.string.user_agent_client),
									bkContext.getClientInfo().getClientVersion(bkContext),
									bkContext.getDeviceInfo() });

					NSObject response = BinaryPropertyListParser
							.parse(connection.fetchEmpty());
					parseMinVersions(
							MinVersionChecker.this, response);
				} catch (Exception e) {
					// Any failure, whether network or parse, is only logged; loaded stays false,
					// and onStart treats that as a failed attempt.
					AppLogger.logFine(TAG, e.getLocalizedMessage());
				}

			}

			@Override
			public void onStart() {
				boolean debug = bkContext.isDebug();
				if (loaded) {
					if (debug) {
						Toast.makeText(
								activity,
								"Min supported build is "
										+ minSupportedVersion,
								Toast.LENGTH_SHORT).show();
					}
					callback.onLoaded();
				} else if (attempt <= 3) {
					if (debug)
						Toast.makeText(
								activity,
								"Min supported build loading failed "
										+ attempt
										+ " times, attempting again",
								Toast.LENGTH_SHORT).show();
					// Attempts 1 to 3 each start another load, so at most four requests run;
					// onLoadFailed is called after the fourth fails.
					MinVersionChecker.this.loadMinVersion(activity,
							callback, attempt + 1);
				} else {
					if (debug)
						Toast.makeText(activity,
								"Min supported build could not be loaded",
								Toast.LENGTH_SHORT).show();
					callback.onLoadFailed();
				}

			}
		}, false);

	}

	/**
	 * Only a dictionary root is applied, and each missing key leaves its threshold at the current
	 * value, since that value is passed as the fallback. loaded is set even when both keys are
	 * missing, and any other root leaves it false.
	 */
	public static void parseMinVersions(
			MinVersionChecker obj, NSObject rootDict) {
		if (rootDict instanceof NSDictionary) {
			NSDictionary properties = (NSDictionary) rootDict;
			obj.minSupportedVersion = PlistReader.readInt(
					properties, "minimumSupportedVersion",
					obj.minSupportedVersion);
			obj.minRecommendedVersion = PlistReader.readInt(
					properties, "minimumRecommendedVersion",
					obj.minRecommendedVersion);

			obj.loaded = true;
		}

	}
}

/*
 * Downloads a translation table from the session, stores it in TrackingEventStore and serves text
 * lookups from it, falling back to app resources. The language and server version stored in
 * SharedPreferences decide whether a download is needed. isUpToDate caches those two values in
 * fields, and saveTranslations clears the fields so the next check rereads preferences.
 * loadTranslations either schedules a request or, when the table is already current, notifies
 * observers right away.
 */
package app.localization;

import android.content.SharedPreferences;
import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.engine.net.NetworkException;

import app.tracking.TrackingEventStore;
import app.util.AppLogger;
import app.util.ResourceLookup;
import app.util.Strings;
import network.NetworkRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TranslationManager implements Translations {

	private static final String LANGUAGE_KEY = TranslationManager.class.getSimpleName() + "_LANGUAGE";
	private static final String VERSION_KEY = TranslationManager.class.getSimpleName() + "_SERVER_VERSION";

	private final BkContext context;

	/**
	 * Holds the downloaded key/value pairs; getText reads from it first.
	 */
	private final TrackingEventStore cache = new TrackingEventStore();
	/**
	 * Counts download attempts without saved data; it is reset to zero after a successful save and
	 * used only for logging.
	 */
	private int attempts = 0;
	/**
	 * Set while a request executes, so a loadTranslations call made in that time does not start a
	 * second download.
	 */
	private final AtomicBoolean loading = new AtomicBoolean(false);

	private String cachedServerVersion;
	private String cachedLanguage;

	public TranslationManager(BkContext context) {
		this.context = context;
	}

	private void saveTranslations(String langFileData, String serverVersion) {
		Map<String, String> events = Strings.parseStringMap(langFileData);
		cache.saveEvents(events, context);

		// The current default language and the server version are stored together so that
		// isUpToDate can compare them on later checks.
		final SharedPreferences p = this.context.getPreferences();
		SharedPreferences.Editor e = p.edit();
		e.putString(LANGUAGE_KEY, Locale.getDefault().getLanguage());
		e.putString(VERSION_KEY, serverVersion);
		e.apply();

		// invalidate cache
		cachedLanguage = null;
		cachedServerVersion = null;
	}

	@Override
	public void loadTranslations(BkActivity activity) {
		if (!loading.get() && !isUpToDate()) {
			// More than two attempts only logs; the download is still tried again.
			if (attempts > 2) {
				AppLogger.logDebug(TranslationManager.class.getName(), "Could not retrieve localization file for " + attempts + " times");
			}
			NetworkRequest req = new NetworkRequest() {
				@Override
				public void onStart() {
					if (context.session != null) {
						Controller.notifyObservers(context, "ObType_TRANSLATIONS");
					}
				}
				@Override
				public void execute() throws NetworkException {
					loading.set(true);
					try {
						attempts++;
						BkSession ms = context.session;
						if (ms != null) {

							String data = null;
							String version = null;

							try {
								Pair<String, byte[]> response = ms.loadTranslation("TrackingEvent");
								if (response.second != null) {
									// The payload is decoded as UTF-16; an unsupported encoding
									// becomes a parsing NetworkException.
									data = new String(response.second, "UTF-16");
									version = response.first;
								}
							} catch (UnsupportedEncodingException e) {
								throw new NetworkException(e, NetworkException.Type.PARSING);
							}

							// A null payload leaves attempts incremented and saves nothing.
							if (data != null) {
								attempts = 0;
								saveTranslations(data, version);
							}
						}
					} finally {
						// Cleared in finally, so a thrown NetworkException still allows a later
						// retry.
						loading.set(false);
					}
				}
			};
			activity.executeRequest(req, false);
		}
		else if (isUpToDate() && context.session != null) {
			Controller.notifyObservers(this.context, "ObType_TRANSLATIONS");
		}
	}

	@Override
	public CharSequence getText(String key) {
		String v = cache.loadValue(key, context);
		if (v == null) {
			// For the fallback, the key converted to snake case with spaces removed names the
			// resource, and the raw key is passed as well.
			return ResourceLookup.getLocalizedString(context, Strings.toSnakeCase(key).replace(" ", ""), key);
		}
		return v;
	}

	@Override
	public CharSequence formatText(String key, List<CharSequence> args) {
		CharSequence text = getText(key);
		if (args != null) {
			String r = text.toString();
			for (int i = 0; i < args.size(); i++) {
				// Placeholders are numbered from 1: with the text "Wait %1$@ min" and args ["5"],
				// the result is "Wait 5 min". Null args return the text unformatted.
				r = r.replace("%" + (i + 1) + "$@", args.get(i));
			}
			return r;
		}
		return text;
	}

	@Override
	public boolean isUpToDate() {
		// cache two most used information: the language and the server version
		if (cachedLanguage == null || cachedServerVersion == null) {
			final SharedPreferences p = this.context.getPreferences();
			cachedLanguage = p.getString(LANGUAGE_KEY, null);
			cachedServerVersion = p.getString(VERSION_KEY, null);
		}
		// True only when both values were stored, the stored language matches the current default
		// locale language, a session exists and the stored version equals the session's server
		// version. While preferences hold nothing, the fields stay null and every call rereads
		// them.
		return (cachedLanguage != null && cachedServerVersion != null
				&& cachedLanguage.equals(Locale.getDefault().getLanguage())
				&& context.session != null
				&& cachedServerVersion.equals(context.session.getServerVersion()));
	}
}

/*
 * Contract for loading translated text, checking its freshness and looking it up by key with
 * positional arguments.
 */
package app.localization;

import com.dorrefen.bk.activity.BkActivity;

import java.util.List;

public interface Translations {
	void loadTranslations(BkActivity activity);

	CharSequence formatText(String key, List<CharSequence> args);

	boolean isUpToDate();

	CharSequence getText(String key);
}

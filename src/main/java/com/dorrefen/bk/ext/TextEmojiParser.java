/*
 * parse makes a single left-to-right scan. At each position the table is tried in order: the first
 * smiley that starts there is replaced and skipped over whole, otherwise one character is copied.
 * The result is a SpannableString with no spans.
 */
package com.dorrefen.bk.ext;

import android.text.SpannableString;
import android.text.Spanned;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ui.general.setting.SettingsController;

/**
 * Turns the text smileys in player-written names and texts into emoji, when emoji parsing is on
 * (the setting, read on first use, or setEnabled); otherwise the text is returned as it is.
 */
public class TextEmojiParser {

    private static final String[][] SMILEYS = {
            {":-)", "\uD83D\uDE42"}, {":)", "\uD83D\uDE42"},
            {":-(", "\uD83D\uDE41"}, {":(", "\uD83D\uDE41"},
            {";-)", "\uD83D\uDE09"}, {";)", "\uD83D\uDE09"},
            {":-D", "\uD83D\uDE00"}, {":D", "\uD83D\uDE00"},
            {":-P", "\uD83D\uDE1B"}, {":P", "\uD83D\uDE1B"},
            {":-O", "\uD83D\uDE2E"}, {":O", "\uD83D\uDE2E"},
            {"<3", "\u2764\uFE0F"},
    };

    private final BkContext context;
    /**
     * Null until the first parse or setEnabled call. Once set, later changes to the setting are
     * not picked up unless setEnabled is called.
     */
    private Boolean enabled;

    public TextEmojiParser(BkContext context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Spanned parse(String text) {
        if (text == null) {
            // Null text gives an empty result instead of an exception.
            return new SpannableString("");
        }
        if (enabled == null) {
            enabled = SettingsController.isEmojiParsingEnabled(context);
        }
        if (!enabled) {
            return new SpannableString(text);
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        outer:
        while (i < text.length()) {
            for (String[] smiley : SMILEYS) {
                // Matching is exact and case-sensitive, so ":p" stays as text, while "Hi :-)"
                // becomes "Hi " followed by the table's replacement.
                if (text.startsWith(smiley[0], i)) {
                    out.append(smiley[1]);
                    i += smiley[0].length();
                    continue outer;
                }
            }
            out.append(text.charAt(i++));
        }
        return new SpannableString(out);
    }
}

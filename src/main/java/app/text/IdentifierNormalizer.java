/*
 * Static utility that turns a text into a resource name in two passes. First, regex and replace
 * steps rewrite the string. Then a character loop keeps ASCII letters and digits and collapses
 * everything else into single underscores.
 */
package app.text;

import java.util.Locale;

/**
 * Turns server identifiers and texts into resource names the way the names were made: the
 * format placeholders %d, %s, %i and %@ are dropped, camel-case words are split ("FortressCenter"
 * gives "fortress_center"), the characters that XML escapes are spelled
 * out as their escaped escape ("'" gives "amp_apos"), then the text is lower-cased, every run of
 * characters other than letters and digits becomes one '_', a trailing '_' is dropped, and a
 * name that would start with a digit gets a leading '_' ("Not enough gold." gives
 * "not_enough_gold", "Player doesn't exist." gives "player_doesn_amp_apos_t_exist").
 */
public final class IdentifierNormalizer {

    private IdentifierNormalizer() {
    }

    public static String normalize(String identifier) {
        if (identifier == null) {
            return null;
        }
        // Camel case is split before lower-casing, and only where a lower-case letter or digit is
        // followed by a capital, so runs of capitals such as HTML stay joined.
        String lower = identifier.replaceAll("%[dsi@]", "").replaceAll("([a-z0-9])([A-Z])", "$1_$2")
                .replace("&", " amp amp ")
                .replace("'", " amp apos ")
                .replace("\"", " amp quot ")
                .replace("<", " amp lt ")
                .replace(">", " amp gt ")
                .toLowerCase(Locale.US);
        StringBuilder sb = new StringBuilder(lower.length() + 1);
        boolean gap = false;
        // An underscore is written only just before the next kept character, so trailing
        // separators never appear, while leading ones do: ' hi' gives '_hi'.
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            // Only ASCII letters and digits are kept; accented letters act as separators.
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                if (gap) {
                    sb.append('_');
                    gap = false;
                }
                sb.append(c);
            } else {
                gap = true;
            }
        }
        if (sb.length() > 0 && Character.isDigit(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        return sb.toString();
    }

    /** The resource key for a server message. */
    public static String toKey(String message) {
        return normalize(message);
    }
}

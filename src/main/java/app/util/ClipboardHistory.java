/*
 * Keeps clipboard texts in a preferences file, one entry per save, keyed by the save time as a
 * decimal string. Reading sorts the entries newest first and returns at most the session's
 * clipboardHistorySize texts. It also deletes the older keys from storage, so the file is trimmed
 * whenever it is read.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrefen.bk.BkContext;

public abstract class ClipboardHistory {
    private static class ClipboardEntry {
        public final String text;
        public final long timestamp;

        public ClipboardEntry(String text, long timestamp) {
            this.text = text;
            this.timestamp = timestamp;
        }
    }

    public static String[] getClipboardHistory(BkContext context) {
        android.content.SharedPreferences preferences = ClipboardHistory.getClipboardPreferences(context);
        java.util.Map<String, ?> entries = preferences.getAll();
        java.util.List<ClipboardHistory.ClipboardEntry> clipboardEntries = new java.util.ArrayList<>(entries.size());
        for (java.util.Map.Entry<String, ?> entry : entries.entrySet()) {
            try {
                Object rawValue = entry.getValue();
                // Keys that do not parse, or that parse to zero or below, are skipped. A value
                // that is not a String throws ClassCastException, which is logged, and that entry
                // is skipped.
                long timestamp = Strings.parseLongOr((String) entry.getKey(), -1L);
                if (timestamp > 0) {
                    clipboardEntries.add(new ClipboardHistory.ClipboardEntry((String) rawValue, timestamp));
                }
            } catch (Exception exception) {
                AppLogger.logWarning(ClipboardHistory.class.getName(), exception.getMessage(), exception);
            }
        }
        java.util.Collections.sort(clipboardEntries, new java.util.Comparator<ClipboardHistory.ClipboardEntry>() {
            @Override
            public int compare(ClipboardHistory.ClipboardEntry first, ClipboardHistory.ClipboardEntry second) {
                // The arguments are swapped so that larger timestamps sort first.
                return Comparisons.compareLongs(second.timestamp, first.timestamp);
            }
        });
        int maximumEntries = context.session.settings.clipboardHistorySize;
        String[] visibleEntries = new String[java.lang.Math.min(clipboardEntries.size(), maximumEntries)];
        android.content.SharedPreferences.Editor editor = preferences.edit();
        boolean requiresWrite = false;
        // Example: five stored entries with a limit of three fill the array with the three newest
        // texts and remove the two oldest keys. apply runs only when something was removed.
        for (int index = 0; index < clipboardEntries.size(); index++) {
            if (index < maximumEntries) {
                visibleEntries[index] = clipboardEntries.get(index).text;
            } else {
                editor.remove(String.valueOf(clipboardEntries.get(index).timestamp));
                requiresWrite = true;
            }
        }
        if (requiresWrite) {
            editor.apply();
        }
        return visibleEntries;
    }

    public static void saveClipboardEntry(Context context, String value) {
        // Two saves that get the same time value share a key, so the later text replaces the
        // earlier one.
        ClipboardHistory.getClipboardPreferences(context).edit().putString(String.valueOf(TimeUtils.currentTime()), value).apply();
    }

    protected static SharedPreferences getClipboardPreferences(Context context) {
        return context.getSharedPreferences("clipboard-history", 0);
    }
}

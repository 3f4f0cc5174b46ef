/*
 * Resolves resource names to ids at run time with Resources.getIdentifier in the app's own
 * package, for the drawable, raw and string types. A null or unknown name gives 0. The string
 * helpers turn 0, or any exception from getString, into the caller's fallback text.
 */
package app.util;

import android.content.Context;

public abstract class ResourceLookup {
    public static int getDrawableId(Context context, String identifier) {
        if (identifier != null) {
            return context.getResources().getIdentifier(identifier, "drawable", context.getPackageName());
        }
        return 0;
    }

    public static int getRawId(Context context, String identifier) {
        if (identifier != null) {
            return context.getResources().getIdentifier(identifier, "raw", context.getPackageName());
        }
        return 0;
    }

    public static int getStringId(Context context, String identifier) {
        if (identifier != null) {
            return context.getResources().getIdentifier(identifier, "string", context.getPackageName());
        }
        return 0;
    }

    /**
     * Example: an unknown name returns defaultId, since getIdentifier reports a missing name as 0.
     */
    public static int getStringIdOrDefault(Context context, String identifier, int defaultId) {
        int resolved = getStringId(context, identifier);
        return resolved == 0 ? defaultId : resolved;
    }

    /**
     * The fallback is returned as given, so a null fallback means a null result.
     */
    public static String getLocalizedString(Context context, String identifier, String fallback) {
        int resourceId = getStringId(context, identifier);
        return resolveString(context, resourceId, fallback);
    }

    public static String getFormattedLocalizedString(Context context, String identifier, String fallback, Object... args) {
        int resourceId = getStringId(context, identifier);
        return resolveFormattedString(context, resourceId, fallback, args);
    }

    public static String resolveString(Context context, int resourceId, String fallback) {
        if (resourceId == 0) {
            return fallback;
        }
        try {
            return context.getString(resourceId);
        } catch (Exception exception) {
            return fallback;
        }
    }

    /**
     * Formatting runs inside the try, so a resource whose format does not fit args also yields the
     * fallback.
     */
    public static String resolveFormattedString(Context context, int resourceId, String fallback, Object... args) {
        if (resourceId == 0) {
            return fallback;
        }
        try {
            return context.getString(resourceId, args);
        } catch (Exception exception) {
            return fallback;
        }
    }
}

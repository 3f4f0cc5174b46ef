/*
 * Pairs a drawable id and a display name for a corps identifier; load looks both up from the
 * normalized identifier, using the drawable corps_ plus that name and passing the raw identifier
 * to the string lookup.
 */
package app.modifier;

import android.content.Context;

import app.text.IdentifierNormalizer;
import app.util.ResourceLookup;

public final class Corps {
    public final int resId;
    public final String name;

    private Corps(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }

    public static Corps load(Context context, String identifier) {
        final String name = IdentifierNormalizer.normalize(identifier);
        int resId = ResourceLookup.getDrawableId(context, "corps_" + name);
        String s = ResourceLookup.getLocalizedString(context, name, identifier);
        return new Corps(resId, s);
    }
}

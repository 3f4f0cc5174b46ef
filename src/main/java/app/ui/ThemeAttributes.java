/*
 * Resolves theme attributes to their data value, with 0 meaning unresolved, and falls back to a
 * color resource in that case.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;

import compat.ColorUtil;

public abstract class ThemeAttributes {
    public static int resolveAttribute2(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        return (!context.getTheme().resolveAttribute(attr, typedValue, true)) ? 0 : typedValue.data;
    }

    public static int resolveAttributeOrDefault(Context context, int attr, int resId) {
        int resolved = resolveAttribute2(context, attr);
        // An attribute that resolves to 0 also takes the fallback.
        return resolved == 0 ? ColorUtil.getColor(context, resId) : resolved;
    }
}

/*
 * On Android M and later, reads the colour with Context.getColor; earlier versions fall back to
 * the deprecated Resources.getColor, whose warning is suppressed.
 */
package compat;

import android.content.Context;
import android.os.Build;

/**
 * Reads a colour resource the same way on old and new Android versions.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(resId);
        }
        return context.getResources().getColor(resId);
    }
}

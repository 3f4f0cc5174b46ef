// Stand-in for androidx.core's ContextCompat under the shortened name its callers use (d = getColor, f = getDrawable).
package u;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class a_2 {
    private a_2() {
    }

    /**
     * Calls Context.getColor directly, unlike ContextCompat, which falls back to Resources below
     * API 23.
     */
    public static int d(Context context, int colorResId) {
        return context.getColor(colorResId);
    }

    public static Drawable f(Context context, int drawableResId) {
        return context.getDrawable(drawableResId);
    }
}

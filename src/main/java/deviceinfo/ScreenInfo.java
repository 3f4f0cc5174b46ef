package deviceinfo;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size and density of the device's screen.
 */
public class ScreenInfo {

    public final int widthPixels;
    public final int heightPixels;
    public final float density;
    public final int densityDpi;

    public ScreenInfo(int widthPixels, int heightPixels, float density, int densityDpi) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        this.density = density;
        this.densityDpi = densityDpi;
    }

    public static ScreenInfo of(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenInfo(metrics.widthPixels, metrics.heightPixels, metrics.density, metrics.densityDpi);
    }

    @Override
    public String toString() {
        return widthPixels + "x" + heightPixels + " @" + densityDpi + "dpi";
    }
}

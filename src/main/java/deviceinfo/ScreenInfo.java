/*
 * Holds a screen's pixel size, density scale and dpi as final fields; toString prints e.g.
 * "1080x1920 @480dpi" and leaves out density.
 */
package deviceinfo;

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

    @Override
    public String toString() {
        return widthPixels + "x" + heightPixels + " @" + densityDpi + "dpi";
    }
}

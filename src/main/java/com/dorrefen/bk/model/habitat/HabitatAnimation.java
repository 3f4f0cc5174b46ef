/*
 * Draws a wrapped animation object onto a canvas only while it is running and only when that
 * object is a Drawable, scaling the drawn bounds by a fixed factor. Once stop has been called,
 * every later draw call does nothing.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ext.sound.ISoundManager;

/**
 * An animation played on the habitat view, sized for the habitat's zoom level.
 */
public class HabitatAnimation {

    private final Object animation;
    private final int habitatSize;
    private final float scale;
    private boolean running = true;

    public HabitatAnimation(BkContext context, Object animation, int habitatSize, float scale) {
        this.animation = animation;
        this.habitatSize = habitatSize;
        this.scale = scale;
    }

    /** Draws the current frame over the habitat image of the given size. */
    public void draw(android.graphics.Canvas canvas, ISoundManager soundManager, int width, int height) {
        // Objects that are not Drawables are skipped without error, and so is every call made
        // after stop.
        if (!running || !(animation instanceof android.graphics.drawable.Drawable)) {
            return;
        }
        android.graphics.drawable.Drawable drawable = (android.graphics.drawable.Drawable) animation;
        // Bounds are recomputed on every draw from the passed size and truncated to int, e.g.
        // width 100 at scale 1.5 gives 150.
        drawable.setBounds(0, 0, (int) (width * scale), (int) (height * scale));
        drawable.draw(canvas);
    }

    /** Stops the animation; it has no sound of its own to stop. */
    public void stop(ISoundManager soundManager) {
        running = false;
    }
}

// Stand-in for the Helpshift SDK's canvas helper (support chat is not rebuilt): rounded-corner clip and border only.
package com.helpshift.proactive;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

final class CanvasHelper {

    private CanvasHelper() {
    }

    /** Clips the canvas to a rectangle of the given size with per-corner radii (eight values). */
    static void clipToCornerRadii(Canvas canvas, float[] radii, float width, float height) {
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        canvas.clipPath(path);
    }

    /** Strokes the border inside the given size, moved in by inset; no paint means no border. */
    static void drawBorder(Canvas canvas, Paint paint, float width, float height, float inset) {
        if (paint == null) {
            return;
        }
        float half = paint.getStrokeWidth() / 2f + inset;
        canvas.drawRect(half, half, width - half, height - half, paint);
    }
}

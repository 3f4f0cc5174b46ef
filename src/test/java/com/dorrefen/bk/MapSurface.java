/*
 * Shadows SurfaceView under Robolectric so that each view's holder draws into an in-memory ARGB
 * bitmap of WIDTH by HEIGHT pixels. A test calls create() once the map is shown. That fires
 * surfaceChanged on the holder's callbacks and records the holder in a static list. destroyAll()
 * later fires surfaceDestroyed on every recorded holder and empties the list, so the two calls
 * must be paired from test to test.
 */
package com.dorrefen.bk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The display's surface for the map, which Robolectric leaves out: a surface view whose holder
 * draws into a bitmap, made ready (surfaceChanged) when the test shows the map.
 */
@Implements(SurfaceView.class)
public class MapSurface extends ShadowSurfaceView {

    /**
     * The bitmap and the size passed to surfaceChanged both use these values, so the map is told
     * exactly the size of the canvas it draws into.
     */
    static final int WIDTH = 2400;
    static final int HEIGHT = 2000;

    /**
     * Static, so it is shared by every shadow in the process; holders stay listed until destroyAll
     * runs, even across tests.
     */
    private static final List<Holder> CREATED = new ArrayList<>();
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** Makes the surface ready, as the display does once the view is laid out. */
    public void create() {
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        CREATED.add(holder);
    }

    /** Takes the surfaces away again, which stops the map's drawing threads. */
    public static void destroyAll() {
        for (Holder holder : CREATED) {
            // Iterates over a copy of the callbacks, so a callback that removes itself in
            // surfaceDestroyed does not disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
        }
        CREATED.clear();
    }

    static class Holder extends FakeSurfaceHolder {
        private final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas() {
            // Every lock returns a new Canvas over the same bitmap, so frames accumulate in one
            // image, and nothing is posted because unlockCanvasAndPost is empty.
            return new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rectangle is ignored and the whole bitmap is handed out.
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }
}

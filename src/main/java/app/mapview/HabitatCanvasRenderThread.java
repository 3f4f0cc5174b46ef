/*
 * Runs a background loop that draws a cached map bitmap of the current habitat, plus its
 * animations, onto a SurfaceHolder through a pan-and-zoom Matrix. Setters such as setHabitat,
 * setSurface, setViewSize and releaseBitmap post Runnables to a lock-guarded list. The loop drains
 * that list at the top of each pass, in posting order, before drawing. zoomAt, translate, selectAt
 * and mapToView act on the transform directly on the caller's thread. The bitmap comes from
 * MapBitmapCache and is rebuilt when the habitat id changes or the bitmap is missing or recycled;
 * a size change refits the transform to the view.
 */
package app.mapview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatAnimation;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import sectionlist.ValueHolder;
import app.util.AppLogger;
import app.util.MapBitmapCache;

public class HabitatCanvasRenderThread extends Thread {
    
    /**
     * Filtered by public type in setHabitat to produce hitTargets.
     */
    @NonNull
    private final StageCollection habitatProvider;
    
    /**
     * Receives the baseIdentifier of the first stage hit in selectAt.
     */
    @NonNull
    private final HabitatSelectionListener listener;

    private final @NonNull ISoundManager soundManager;

    /**
     * Builds the map bitmap and animations, and recycles bitmaps on release and on exit.
     */
    @NonNull
    private final MapBitmapCache renderer;

    /**
     * Reused by scaleX and clampToBounds, so these run every frame without allocating.
     */
    @NonNull
    private final Scratch scratch;

    /**
     * Float holder, starting at 0f, passed to buildMapBitmap and read by computeZoom.
     */
    @NonNull
    private final ValueHolder scaleValue;

    /**
     * Integer holder, starting at 2, passed to buildMapBitmap and createHabitatAnimations.
     */
    @NonNull
    private final ValueHolder zoomValue;

    /**
     * Maps bitmap pixels to view pixels; only uniform scales and translations are applied to it.
     */
    @NonNull
    private final Matrix transform = new Matrix();

    private final Paint paint = new Paint();

    /**
     * Guards pendingTasks only.
     */
    @NonNull
    private final Lock lock = new ReentrantLock();

    /**
     * Size of the last built bitmap; while either is 0, fitBitmapToView only resets the transform.
     */
    private int bitmapHeight = 0;
    private int bitmapWidth = 0;

    @NonNull
    private HabitatAnimation[] animations = new HabitatAnimation[0];

    private int viewWidth;
    private int viewHeight;

    private boolean landscape = true;

    /**
     * Pauses drawing without ending the loop; cleared by stopAnimations or by a failed post.
     */
    public AtomicBoolean running = new AtomicBoolean(true);

    private SurfaceHolder surfaceHolder;

    /**
     * Set only by the clearHabitat task, and ends the loop.
     */
    private boolean stopped = false;

    @Nullable
    private StageCollection hitTargets;
    
    @Nullable
    private Habitat currentHabitat;

    /**
     * Null when nothing is queued; run() reads it without the lock as a quick check, then swaps it
     * out under the lock.
     */
    @Nullable
    private List pendingTasks = null;
    
    /**
     * Set by fitBitmapToView: minScale is the scale at which the bitmap covers the view, and
     * maxScale is twice that.
     */
    private float minScale;
    private float maxScale;

    /**
     * Consecutive null canvases; at 10, run() stops drawing until attachSurface resets it.
     */
    private int nullCanvasCount = 0;

    @Nullable
    private Bitmap cachedBitmap;

    /**
     * Habitat id the bitmap was built for; starts at 0, but a null cachedBitmap still forces the
     * first build.
     */
    private transient int lastHabitatId;

    public HabitatCanvasRenderThread(
            @NonNull StageCollection habitatProvider,
            @NonNull HabitatSelectionListener listener,
            @NonNull ISoundManager soundManager,
            @NonNull MapBitmapCache renderer
    ) {

        this.habitatProvider = habitatProvider;
        this.listener = listener;
        this.soundManager = soundManager;
        this.renderer = renderer;
        this.scratch = new Scratch();
        // setValue casts to Float, so any other type throws ClassCastException, and null fails
        // when unboxed into the float field.
        this.scaleValue =
                new ValueHolder() {
                    float value = 0f;
                    
                    @Nullable
                    @Override
                    public Float getValue() {
                        return value;
                    }
                    
                    public void storeValue(Float aValue) {
                        value = aValue;
                    }

                    @Override
                    public void setValue(Object aValue) {
                        storeValue((Float) aValue);
                    }
                };
        
        this.zoomValue =
                new ValueHolder() {
                    private int value = 2;
                    
                    @NonNull
                    @Override
                    public Integer getValue() {
                        return value;
                    }
                    
                    public void storeValue(Integer aValue) {
                        value = aValue;
                    }

                    @Override
                    public void setValue(Object aValue) {
                        storeValue((Integer) aValue);
                    }
                };
        
        setName(HabitatCanvasRenderThread.class.getSimpleName());
    }

    /**
     * Reads the X scale; because scales are uniform, it stands for both axes.
     */
    private float scaleX() {
        final var values = scratch.matrixValues;
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * First brings the scale back into [minScale, maxScale] by post-scaling by the ratio: at scale
     * 3 with max 2, it applies postScale(2/3). Then it shifts the mapped bitmap so no gap shows at
     * the edges.
     */
    private void clampToBounds() {
        float scale = scaleX();
        if (scale > maxScale) {
            transform.postScale(maxScale / scale, maxScale / scale);
            
        } else if (scale < minScale) {
            transform.postScale(minScale / scale, minScale / scale);
        }

        final var rect = scratch.bounds;
        rect.top = 0;
        rect.left = 0;
        rect.right = bitmapWidth;
        rect.bottom = bitmapHeight;

        transform.mapRect(rect);
        float dx = 0;
        float dy = 0;
        
        // A left edge at 10 gives dx = 10, and translate moves it back to 0. A right edge at 900
        // in a 1000-wide view gives dx = -100, which moves it to 1000.
        if (rect.left > 0) {
            dx = rect.left;
            
        } else if (viewWidth - rect.right > 0) {
            dx = rect.right - viewWidth;
        }
        if (rect.top > 0) {
            dy = rect.top;
            
        } else if (viewHeight - rect.bottom > 0) {
            dy = rect.bottom - viewHeight;
        }
        translate(dx, dy);
    }

    /**
     * Called only from run(), after it has checked that currentHabitat and surfaceHolder are
     * non-null.
     */
    private void renderFrame() {
        boolean shouldRedraw = currentHabitat.getId() != lastHabitatId;
        if (shouldRedraw) {
            lastHabitatId = currentHabitat.getId();
        }
        final var old = cachedBitmap;
        // A bitmap recycled by releaseBitmap also forces a rebuild; the old bitmap is handed to
        // buildMapBitmap.
        if (shouldRedraw || (old == null || old.isRecycled())) {
            boolean newSize = (old == null);
            final var redraw = renderer.buildMapBitmap(currentHabitat, hitTargets, zoomValue, scaleValue, old);
            cachedBitmap = redraw;
            // The transform is refitted only for a first bitmap or a new size, so pan and zoom
            // survive a rebuild at the same size.
            if (redraw != null && !redraw.isRecycled() && (newSize || bitmapWidth != cachedBitmap.getWidth() || bitmapHeight != cachedBitmap.getHeight())) {
                bitmapHeight = cachedBitmap.getHeight();
                bitmapWidth = cachedBitmap.getWidth();
                fitBitmapToView(viewWidth, viewHeight);
            }
            animations = renderer.createHabitatAnimations((Integer) zoomValue.getValue(), currentHabitat);
        }
        final var localAnimations = animations;
        final var localCachedBitmap = cachedBitmap;
        final var canvas = surfaceHolder.lockCanvas(null);
        // A null canvas skips the frame; the counter lets run() give up after 10 in a row.
        if (canvas == null) {
            nullCanvasCount++;
            AppLogger.logFine(BuildingMapView.class.getSimpleName(), "canvas is null!");
            return;
        }
        
        nullCanvasCount = 0;
        // Clamping before setMatrix keeps any zoomAt or translate made since the last frame inside
        // the bitmap's bounds.
        clampToBounds();
        canvas.setMatrix(transform);
        canvas.save();
        if (localCachedBitmap != null && !localCachedBitmap.isRecycled()) {
            canvas.drawBitmap(localCachedBitmap, 0, 0, paint);

            for (int i = 0; i < localAnimations.length; ++i) {
                localAnimations[i].draw(canvas, soundManager, localCachedBitmap.getWidth(), localCachedBitmap.getHeight());
            }
        }

        canvas.restore();
        try {
            surfaceHolder.unlockCanvasAndPost(canvas);
            
        } catch (IllegalStateException e) {
            running.set(false);
            AppLogger.logSevere("HabitatCanvasRenderThread", e.getMessage(), e);
        }
    }

    /**
     * Stores the view size, then scales the bitmap to cover the view and centres it on the axis
     * that overflows.
     */
    private void fitBitmapToView(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        transform.reset();
        if (bitmapWidth > 0 && bitmapHeight > 0 && viewHeight > 0 && viewWidth > 0) {
            // both ratios use integer division
            float ratio = (viewHeight > viewWidth) ? viewHeight / viewWidth : viewWidth / viewHeight;
            float bitmapRatio = bitmapHeight / bitmapWidth;
            boolean tall = bitmapRatio < ratio;
            
            // For a 1080x1920 view and a 2000x1000 bitmap: widthRatio is 0.54 and heightRatio is
            // 1.92, so minScale is 1.92 and maxScale is 3.84. The scaled bitmap is 3840x1920.
            final var widthRatio = (float) viewWidth / bitmapWidth;
            final var heightRatio = (float) viewHeight / bitmapHeight;
            landscape = widthRatio > heightRatio;
            
            minScale = Math.max(widthRatio, heightRatio);
            maxScale = minScale * 2;
            transform.postScale(minScale, minScale);
            // In the example, ratio = 1 and bitmapRatio = 0, so tall is true. translate(1380)
            // shifts the content left by (3840 - 1080) / 2, which centres it horizontally.
            if (tall) {
                translate(-(viewWidth / 2 - (minScale * bitmapWidth) / 2), 0);
                
            } else {
                translate(0, -(viewHeight / 2 - (minScale * bitmapHeight) / 2));
            }
        }
    }

    /**
     * Resetting the counter lets drawing restart on a new surface.
     */
    private void attachSurface(SurfaceHolder holder) {
        surfaceHolder = holder;
        nullCanvasCount = 0;
    }

    /**
     * A factor that would leave [minScale, maxScale] is ignored entirely, not partly applied: at
     * 1.92 with max 3.84, a factor of 2.5 gives 4.8 and is dropped.
     */
    public void zoomAt(float scale, float x, float y) {
        if (scaleX() * scale <= maxScale && scaleX() * scale >= minScale) {
            transform.postScale(scale, scale, x, y);
        }
    }
    
    /**
     * A null habitat is logged and otherwise ignored. The bitmap is rebuilt on the next frame
     * after the task runs, when the id differs.
     */
    public void setHabitat(final Habitat habitat) {
        if (habitat != null) {
            postTask(() -> {
                
                currentHabitat = habitat;
                
                PublicHabitat.Type.PublicType publicHabitatType = currentHabitat.getPublicType();
                
                hitTargets = habitatProvider.filterByPublicType(publicHabitatType);
            });
        } else {
            AppLogger.logException("HabitatCanvasRenderThread", new NullPointerException("currentHabitat is null"));
        }
    }

    public void setSurface(final SurfaceHolder holder) {
        postTask(() -> attachSurface(holder));
    }

    /**
     * Maps the view point back through the inverse transform to bitmap pixels, then divides by
     * computeZoom to reach stage coordinates. The first stage containing it wins; Rect.contains
     * excludes the right and bottom edges.
     */
    public void selectAt(float x, float y) {
        if (hitTargets != null) {
            final float[] dst = {0, 0};
            final float[] src = {x, y};
            final var inverse = new Matrix();
            transform.invert(inverse);
            inverse.mapPoints(dst, src);
            final var hitRect = new Rect();
            float zoom = computeZoom();
            int touchEventX = (int) (dst[0] / zoom);
            int touchEventY = (int) (dst[1] / zoom);
            
            for (BuildingStage stage : (Iterable<BuildingStage>) this.hitTargets) {
                hitRect.set(stage.x,
                        stage.y,
                        stage.x + stage.width,
                        stage.y + stage.height);
                if (hitRect.contains(touchEventX, touchEventY)) {
                    listener.onHabitatSelected(stage.baseIdentifier);
                    return;
                }
            }
        }
    }

    /**
     * Converts a bitmap-space rectangle to view coordinates in place.
     */
    public void mapToView(RectF rect) {
        transform.mapRect(rect);
    }
    
    /**
     * Above 1.5, the formula reduces to 2 * scale * scale, so zoom 2 at scale 0.5 gives 0.5.
     * Otherwise it returns zoom * scale. With the initial scale of 0f, it returns 0.
     */
    public float computeZoom() {
        final float backdropZoom = ((Integer) zoomValue.getValue()).floatValue();
        final float scale = ((Float) scaleValue.getValue()).floatValue();
        
        if (backdropZoom > 3.0f / 2.0f) {
            float constant = 1 / scale;
            return (backdropZoom + backdropZoom) / (constant * (constant + (backdropZoom - 1) * constant));
            
        } else {
            return backdropZoom * scale;
        }
    }
    
    /**
     * If no bitmap exists yet, the queued refit only stores the size and resets the transform.
     */
    public void setViewSize(final int width, final int height) {
        postTask(() -> fitBitmapToView(width, height));
    }
    
    @Override
    public void run() {
        long now;

        while (!isInterrupted() && !stopped) {
            now = System.currentTimeMillis();

            // Tasks run while the lock is held. A task that posts another task adds it to a fresh
            // list, which runs on the next pass.
            if (pendingTasks != null) {
                lock.lock();
                try {
                    final var tmp = pendingTasks;
                    pendingTasks = null;
                    for (final var task : tmp) {
                        ((Runnable) task).run();
                    }
                } finally {
                    lock.unlock();
                }
            }

            // 200 ms idle poll; it drops to 50 ms while frames are being drawn.
            long nextFrameIn = 200L;
            if (running.get() && currentHabitat != null && surfaceHolder != null && nullCanvasCount < 10) {
                nextFrameIn = 50L;
                renderFrame();
            }

            long timeLeft = now + nextFrameIn - System.currentTimeMillis();
            if (timeLeft > 0 && running.get()) {
                try {
                    Thread.sleep(timeLeft);

                } catch (InterruptedException ie) {
                    AppLogger.logFine(HabitatCanvasRenderThread.class.getName(), "Canvas interrupted");
                    // Restores the interrupt flag so the isInterrupted() check ends the loop.
                    Thread.currentThread().interrupt();
                }
            }
        }
        AppLogger.logFine(HabitatCanvasRenderThread.class.getName(), "Canvas exiting and cleaning up");
        renderer.recycleBitmap(cachedBitmap);
    }

    /**
     * Offsets are negated: a positive dx moves the content left.
     */
    public void translate(float dx, float dy) {
        transform.postTranslate(-dx, -dy);
    }

    /**
     * Tasks queued before this one still run, as do tasks later in the same batch; the loop then
     * exits.
     */
    public void clearHabitat() {
        postTask(() -> {
            surfaceHolder = null;
            stopped = true;
        });
    }

    /**
     * running is cleared at once, so frames stop before the queued task stops each animation's
     * sound.
     */
    public void stopAnimations() {
        running.set(false);
        postTask(() -> {
            for (HabitatAnimation animation : animations) {
                animation.stop(soundManager);
            }
        });
    }

    public void resumeRendering() {
        postTask(() -> running.set(true));
    }

    /**
     * The next frame rebuilds the bitmap, since cachedBitmap becomes null.
     */
    public void releaseBitmap() {
        postTask(() -> {
            renderer.recycleBitmap(cachedBitmap);
            cachedBitmap = null;
        });
    }

    /**
     * May be called from any thread; the lock serialises it against the drain in run().
     */
    public void postTask(final Runnable task) {
        lock.lock();
        try {
            if (pendingTasks == null) {
                pendingTasks = new ArrayList();
            }
            pendingTasks.add(task);
        } finally {
            lock.unlock();
        }
    }

    private static class Scratch {
        @NonNull
        public final float[] matrixValues = new float[9];

        @NonNull
        public final RectF bounds = new RectF();
    }
}

/*
 * Draws a pannable, zoomable habitat picture on a SurfaceView and reports which building a single
 * tap lands on. The constructor reads building rectangles from a JSON asset with Gson, loads the
 * bitmaps, and routes scroll, pinch and tap gestures to a RenderThread. That thread is created in
 * surfaceCreated and joined in surfaceDestroyed, and surfaceChanged must hand it the window and
 * image sizes before its scale limits exist. Each frame it clamps and draws from one Matrix that
 * the gesture callbacks change on the UI thread. onPause and onResume toggle its running flag, and
 * onStart reloads bitmaps and animations when the selected habitat changes.
 */
package com.dorrefen.bk.view;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.RealSoundManager;
import com.dorrefen.bk.ext.SoundManager;
import com.dorrefen.bk.model.BkAnimation;
import com.dorrefen.bk.model.HabitatAnimation;
import com.dorrefen.bk.util.BitmapStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HabitatView extends SurfaceView implements SurfaceHolder.Callback {

	private static String TAG = HabitatView.class.getSimpleName();

	/**
	 * Asset read once in the constructor; it must hold a JSON array of Building objects.
	 */
	private static String FILENAME = "BuildingStageOfExpansion.json";

	private OnBuildingSelectionListener listener;
	/**
	 * 0 means nothing has been loaded yet; onStart compares it with the session's selected
	 * habitat.
	 */
	private int lastHabitatId = 0;
	private final BkContext context;
	private final BitmapStore bitmaps;
	/**
	 * Number of shuffled castle animations that addAnimations adds on top of the building
	 * animations.
	 */
	private final int randomAnimationCount;
	private List<Building> buildings;
	private RenderThread thread;

	/**
	 * Pixel size of the habitat bitmap, handed to the thread as the content size for its zoom and
	 * pan limits.
	 */
	final int maxHeight;
	final int maxWidth;

	/**
	 * Passed to the thread, which uses it to scale tap points and to play animations.
	 */
	final float qualityFactor;

	private final GestureDetector generalDetector;
	private final ScaleGestureDetector scaleDetector;

	public HabitatView(Context context) {
		super(context);
		// The context must be a BkContext, or this cast throws ClassCastException.
		this.context = (BkContext) context;
		this.bitmaps = new BitmapStore(this.context);
		this.randomAnimationCount = context.getResources().getInteger(R.integer.random_animation_count);

		SurfaceHolder holder = getHolder();
		// Register our interest in hearing about changes to our surface
		holder.addCallback(this);
		setFocusable(true);

		try {
			InputStream fis = this.getContext().getResources().getAssets().open(FILENAME);
			JsonReader reader = new JsonReader(new InputStreamReader(fis));
			Gson g = new GsonBuilder().create();
			Type type = new TypeToken<List<Building>>() {
			}.getType();
			// Gson fills each Building through its @SerializedName keys; an IOException becomes a
			// RuntimeException, so the view cannot be built without the asset.
			this.buildings = g.fromJson(reader, type);
		} catch (IOException e) {
			throw new RuntimeException("could not load habitat images", e);
		}
		// Runs before habitatBitmap is read below for the content size.
		this.bitmaps.loadHabitatImagesLoad(this.buildings);

		Bitmap wall = this.bitmaps.habitatBitmap;
		this.maxHeight = wall.getHeight();
		this.maxWidth = wall.getWidth();

		// set the quality
		this.qualityFactor = BitmapStore.getHabitatViewQuality();

		// setup the gesture recognition
		this.generalDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				HabitatView.this.thread.move(distanceX, distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return super.onFling(e1, e2, velocityX, velocityY);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				HabitatView.this.thread.touch(e.getX(), e.getY());
				return true;
			}
		});

		this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is relative to the previous scale event, and the focus point becomes
				// the zoom pivot.
				float s = detector.getScaleFactor();
				float px = detector.getFocusX();
				float py = detector.getFocusY();
				HabitatView.this.thread.scale(s, px, py);
				return true;
			}
		});

		this.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Both detectors see every event; the scale detector goes first, and the general
				// detector's result is returned.
				scaleDetector.onTouchEvent(event);
				return generalDetector.onTouchEvent(event);
			}
		});
	}


	public void setOnBuildingSelectionListener(OnBuildingSelectionListener l) {
		this.listener = l;
	}

	/**
	 * RenderThread.touch runs synchronously from the tap callback, so this runs on the UI thread;
	 * a listener must be set before the first tap.
	 */
	public void onBuildingSelection(Building b) {
		this.listener.onSelect(b.identifier);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event here keeps the rest of a gesture coming even when the detectors
        // did not claim its first down event.
        return true;
    }

	public void onStart() {
		// Reloads on the first start and whenever the session's habitat differs from the last one
		// loaded; an unchanged id does nothing.
		if (lastHabitatId == 0 || lastHabitatId != Session.current.selectedHabitatId) {
			lastHabitatId = Session.current.selectedHabitatId;
			this.update();
		}
	}

	/**
	 * Copies the window and content sizes into the thread before init, which needs both to derive
	 * its zoom limits and starting position.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.thread.windowWidth = width;
		this.thread.windowHeight = height;
		this.thread.maxHeight = this.maxHeight;
		this.thread.maxWidth = this.maxWidth;
		this.thread.qualityFactor = qualityFactor;
		this.thread.init();
	}

	public void update() {
		// Does nothing until surfaceCreated has made the thread; otherwise it reloads bitmaps and
		// swaps in a freshly built animation list.
		if (thread != null) {
			boolean wasRunning = this.thread.running;
			this.bitmaps.loadHabitatImagesLoad(buildings);
			List<HabitatAnimation> animations = new ArrayList<HabitatAnimation>();
			this.addAnimations(animations);
			this.thread.setAnimations(animations);
			if (wasRunning) this.thread.running = true;
		}
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// Each new thread gets its own animation list, built with the same rules as update.
		List<HabitatAnimation> animations = new ArrayList<HabitatAnimation>();
		this.addAnimations(animations);

		thread = new RenderThread(holder, buildings, this.bitmaps.habitatBitmap, animations, this, new RealSoundManager(this.context));
		thread.start();
	}

	private void addAnimations(List<HabitatAnimation> animations) {

		// With quality below 1 the list stays empty, so the thread draws only the background
		// bitmap.
		if (BitmapStore.getHabitatViewQuality() < 1)  // turn off animations if quality is lower than maximum
			return;

		// populate permanent and random animations
		List<BkAnimation> bkAnimations = new ArrayList<BkAnimation>();
		bkAnimations.addAll(this.context.buildingAnimations.values());
		Collections.shuffle(this.context.castleAnimations);
		// Shuffles the shared castle list in place and takes the first randomAnimationCount
		// entries; the list must hold at least that many, or subList throws
		// IndexOutOfBoundsException.
		bkAnimations.addAll(this.context.castleAnimations.subList(0, this.randomAnimationCount));

		for (BkAnimation bkAnimation : bkAnimations) {
			// The drawable for each resource id must be an AnimationDrawable, or the cast throws
			// ClassCastException.
			HabitatAnimation animation = new HabitatAnimation((AnimationDrawable) this.context.getResources().getDrawable(bkAnimation.resId), bkAnimation.x, bkAnimation.y, bkAnimation.soundRes);
			animations.add(animation);
		}
	}

	/**
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		thread.setFinished();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		if (thread != null) thread.running = false;
	}

	public void onResume() {
		if (thread != null) thread.running = true;
	}

	/**
	 * Thread which draws the images for the habitat
	 */
	public static class RenderThread extends Thread {

		/**
		 * Building rectangles are in units twice as small as the full-quality bitmap, so tap
		 * points are divided by this and by qualityFactor.
		 */
		public static final int RETINA_FACTOR = 2;

		private final List<Building> buildings;
		private final Bitmap habitatBitmap;
		/**
		 * Maps bitmap pixels to screen pixels; it holds only scale and translation, so MSCALE_X is
		 * the zoom level.
		 */
		private final Matrix matrix = new Matrix(); // current position matrix

		private final SurfaceHolder holder;
		private final HabitatView view;
		/*
		 * Member (state) fields
		 */
		public boolean running = true;
		/**
		 * Ends both loops in run, so setFinished followed by join stops the thread.
		 */
		private boolean finished = false;
		private List<HabitatAnimation> animations;
		private final Paint paint = new Paint();

		/**
		 * Set by surfaceChanged before init; init and correctMatrix read them.
		 */
		public int windowWidth;
		public int windowHeight;
		public int maxHeight;
		public int maxWidth;
		private float scaleMin;
		private float scaleMax;

		public float qualityFactor;
		private final SoundManager soundManager;

		public void setAnimations(List<HabitatAnimation> animations) {
			this.animations = animations;
		}

		public void setFinished() {
			this.finished = true;
		}

		public RenderThread(SurfaceHolder holder, List<Building> buildings, Bitmap habitatBitmap, List<HabitatAnimation> animations, HabitatView view, SoundManager soundManager) {
			this.holder = holder;
			this.buildings = buildings;
			this.habitatBitmap = habitatBitmap;
			this.view = view;
			this.animations = animations;
			this.soundManager = soundManager;
		}

		public void init() {
			this.scaleMax = 1;
			// The smallest zoom fits the image width to the window, and the largest is 1 unless
			// the window is wider than the image. Example: window 1080, image 2160 gives scaleMin
			// 0.5 and scaleMax 1; window 1440, image 1080 gives 1.333 for both, which locks the
			// zoom.
			this.scaleMin = (float) this.windowWidth / (float) this.maxWidth;
			if (this.scaleMin > 1) {
				this.scaleMax = this.scaleMin;
			}
			matrix.postScale(this.scaleMin, this.scaleMin);
			// Centres the scaled image vertically. Example: window height 1920, image height 1500
			// at scale 0.5 gives dy = 960 - 375 = 585.
			float dy = (this.windowHeight / 2) - (this.scaleMin * this.maxHeight / 2);
			matrix.postTranslate(0, dy);
		}

		public void onPause() {
			this.running = false;
			// Stops every animation through the sound manager as well as halting drawing.
			for (HabitatAnimation ha : animations)
				ha.stop(this.soundManager);
		}


		public void move(float dx, float dy) {
			// Gesture distances point against the drag direction, so they are negated.
			matrix.postTranslate(-dx, -dy);
		}

		/**
		 * Runs before every frame: it first pulls the zoom back into [scaleMin, scaleMax], then
		 * maps the image rectangle through the matrix and shifts it so no gap opens at an edge.
		 */
		public void correctMatrix() {

			// if the scale is smaller than the window width adapt it.
			float currScale = this.scale();
			if (currScale > this.scaleMax) {
				matrix.postScale(this.scaleMax / currScale, this.scaleMax / currScale);
			} else if (currScale < this.scaleMin) {
				matrix.postScale(this.scaleMin / currScale, this.scaleMin / currScale);
			}

			RectF border = new RectF(0, 0, this.maxWidth, this.maxHeight);
			matrix.mapRect(border);
			float dx = 0, dy = 0;
			// A gap on the left wins over one on the right. Example: border.left 30 gives dx -30;
			// left -100 with right 1000 in a 1080 window gives dx 80.
			if (border.left > 0) {
				dx = -border.left;
			} else if (this.windowWidth - border.right > 0) {
				dx = this.windowWidth - border.right;
			}
			// When the scaled image is shorter than the window, the top check wins, so the image
			// is pinned to the top edge.
			if (border.top > 0) {
				dy = -border.top;
			} else if (this.windowHeight - border.bottom > 0) {
				dy = this.windowHeight - border.bottom;
			}
			matrix.postTranslate(dx, dy);
		}

		private float scale() {
			// Only the first nine values are written; MSCALE_X equals the y scale because every
			// scale here is uniform.
			float[] m = new float[12];
			matrix.getValues(m);
			return m[Matrix.MSCALE_X];
		}

		public void touch(float x, float y) {
			// Inverting the matrix turns the screen point into bitmap pixels.
			float[] dst = new float[]{0, 0};
			float[] src = new float[]{x, y};
			Matrix invert = new Matrix();
			matrix.invert(invert);
			invert.mapPoints(dst, src);

			ArrayList<Building> reversed = new ArrayList<Building>();
			for (Building building : this.buildings)
				reversed.add(building);

			// loop through buildings reversed (so the topmost one is hit first)
			Collections.reverse(reversed);
			for (Building b : reversed) {
				// Rect.contains excludes the right and bottom edges, and a building missing X, Y,
				// Width or Height fails here when the Integer is unboxed.
				Rect touchArea = new Rect(b.x, b.y, b.x + b.width, b.y + b.height);
				// N.b. we have to halve the dst value and the qualityFactor because the image will
				// be twice as big on a RETINA screen
				if (touchArea.contains((int) (dst[0] / RETINA_FACTOR / this.qualityFactor), (int) (dst[1] / RETINA_FACTOR / this.qualityFactor))) {
					this.view.onBuildingSelection(b);
					break;
				}
			}
		}

		/**
		 * A step that would leave the zoom range is dropped whole rather than clamped. Example:
		 * scaleMin 0.5, current 0.55, factor 0.8 gives 0.44, so nothing changes.
		 */
		public void scale(float s, float px, float py) {
			float newScale = this.scale() * s;
			if (!(newScale > this.scaleMax || newScale < this.scaleMin)) {
				matrix.postScale(s, s, px, py);
			}
		}

		@Override
		public void run() {
			while (!this.finished) {
				while (running && !this.finished) {
					long now = System.currentTimeMillis();
					Canvas c = null;
					c = holder.lockCanvas();
					// Clamps before the null check, so a pending pan or zoom is corrected even
					// when no canvas is available.
					this.correctMatrix();
					if (c == null) {
						Log.e(TAG, "canvas is null!");
						continue;
					}
					// The canvas gets a copy, so this frame is unaffected by gesture callbacks
					// that change the matrix meanwhile.
					c.setMatrix(new Matrix(matrix));
					// The background is skipped when null or recycled; the animations are still
					// drawn over it.
					if (habitatBitmap != null && !habitatBitmap.isRecycled()) c.drawBitmap(this.habitatBitmap, 0, 0, paint);

					for (HabitatAnimation ha : animations)
						ha.play(c, this.soundManager, this.qualityFactor);

					holder.unlockCanvasAndPost(c);
					// Aims for 50 ms per frame. Example: a 20 ms frame sleeps 30 ms, and a frame
					// longer than 50 ms does not sleep.
					long millisToSleep = now + 50 - System.currentTimeMillis();
					if (millisToSleep > 0) {
						try {
							sleep(millisToSleep);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * One building's tap rectangle in building units, plus its image names, filled from the JSON
	 * asset by Gson.
	 */
	public static class Building {

		@SerializedName("baseIdentifier")
		public String identifier;

		@SerializedName("Width")
		public Integer width;

		@SerializedName("Height")
		public Integer height;

		@SerializedName("X")
		public Integer x;

		@SerializedName("Y")
		public Integer y;

		@SerializedName("imageNameArray")
		public List<String> imageNames;
	}

	/**
	 * Receives the identifier of the tapped building.
	 */
	public interface OnBuildingSelectionListener {
		public void onSelect(String identifier);
	}

}

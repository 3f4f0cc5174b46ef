/*
 * Shows the game world on a SurfaceView in two modes: a tiled hex map of habitats, and a political
 * overview with distance hexagons around the selected habitat. A private render thread owns the
 * view and tile matrices and redraws roughly every 20 ms, while the outer view passes scroll,
 * pinch and tap gestures to it. surfaceCreated builds a thread, surfaceChanged sizes, initialises,
 * positions and starts it, and surfaceDestroyed keeps both view matrices and stops it, so the next
 * surface resumes at the same place. Mode, night flag, selection and own-habitat position are
 * written into the thread's fields from the UI side, and the own-habitat list is a static field
 * shared across instances.
 */
package com.dorrefen.bk.view;

import com.dorrefen.bk.model.Session;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.map.BKRandom;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.map.data.MapHabitat;
import com.dorrefen.bk.map.data.MapStore;
import com.dorrefen.bk.map.data.PoliticalMapStore;
import com.dorrefen.bk.map.data.Tile;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.BitmapStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself as the holder callback in the constructor, so the three surface callbacks at
 * the end of the class drive the render thread's whole life.
 */
public class MapView extends SurfaceView implements SurfaceHolder.Callback {
	public static final int MODE_MAP = 0;
	public static final int MODE_POLITICAL = 1;
	/**
	 * Preference keys for the zoom of each mode; scale() writes them on every accepted pinch step
	 * and determineMapScale() reads them back as the starting zoom.
	 */
	public static final String KEY_POL_MAP_SCALE = "KEY_POL_MAP_SCALE";
	public static final String KEY_MAP_SCALE = "KEY_MAP_SCALE";
	/**
	 * Own habitat cells as {x, y} pairs. A copy-on-write list lets drawPolitical iterate it on the
	 * render thread while update() clears and refills it on the UI thread.
	 */
	private static final List<int[]> ownHabitatCoords = new CopyOnWriteArrayList<int[]>();
	private final BkContext context;
	/**
	 * Pending center from center(int, int); it is applied and cleared at the next surfaceChanged.
	 */
	private Point center;
	private OnHabitatSelectionListener selectionListener;
	public OnLoadingListener loadingListener;
	private RenderThread thread;
	/**
	 * Set in surfaceDestroyed to the stopped thread's own matrix objects and handed to the next
	 * thread in surfaceChanged.
	 */
	private Matrix savedMapMatrix = null;
	private Matrix savedPmapMatrix = null;
	private Point selected;
	private boolean night = false;
	private int mode = MODE_MAP;
	private final GestureDetector generalDetector;
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Zero means onStart has not yet recorded a habitat id, which forces an update().
	 */
	private int lastHabitatId = 0;
	/**
	 * On a tablet both maps start at minimum zoom instead of maximum when no zoom has been saved.
	 */
	public Controller.Format formatType;

	/**
	 * Draws the map or the political map onto the surface in its own thread.
	 */
	private static class RenderThread extends Thread {
		/**
		 * Loop flag for run(); cleared by setRunning() or when a tile poll fails.
		 */
		private boolean running = true;
		private final SurfaceHolder holder;
		private final MapStore mapStore;
		private final PoliticalMapStore pmapStore;
		private final SparseArray<Paint> statusColors;
		public final BitmapStore bitmaps;
		private final String arrowString;
		private final Bitmap arrowBitmap;
		/**
		 * Background fill behind the ground tiles, picked by the night flag in drawMap.
		 */
		private final int MAP_GLUE_DAY;
		private final int MAP_GLUE_NIGHT;
		public boolean night;
		public int windowWidth, windowHeight;
		private float scaleMin, pscaleMin;
		private float scaleMax, pscaleMax;
		private final MapView view;
		/**
		 * Scales map cell units to pixels, 256 by 96 per cell (set in init); viewMapMatrix then
		 * pans and zooms that pixel plane, and touch() and getCenter() invert the product of both.
		 */
		private final Matrix tileMatrix = new Matrix();
		/**
		 * Maps political tile indexes to units of 32 cells; drawPolitical inverts it with
		 * viewPmapMatrix to find which tiles are visible.
		 */
		private final Matrix ptileMatrix = new Matrix();
		private final Matrix viewMapMatrix = new Matrix();
		private final Matrix viewPmapMatrix = new Matrix();

		/**
		 * Pixel size of one map cell; odd rows are drawn shifted right by TW / 2 to form the hex
		 * layout.
		 */
		final float TW = 256;
		final float TH = 96;

		static final float TEXT_SIZE = 24;
		private final Paint textWhitePaint = new Paint();
		private final Paint textBlackPaint = new Paint();
		private final Paint hexagonPaint = new Paint();
		private final Paint pinkMarginPaint = new Paint();
		private final Paint hexagonTextPaint = new Paint();
		private Point selectedCoordinates;
		private Point currentHabitatCoords = new Point();
		private final Paint bgPaint = new Paint();
		private int mode = MODE_MAP;
		/**
		 * Text size in political-map units, where one unit is one map cell, which is why it is
		 * this small.
		 */
		static final float HEXAGON_TEXT_HEIGHT = 2.0f;
		/*
		 * represents the distance to the hexagon distance text. Just used here.
		 */
		static final float HEXAGON_TEXT_DISTANCE = 1f;
		/**
		 * Radii in map cells of the distance hexagons drawn on the political map; updateDistance
		 * replaces the array.
		 */
		private int[] distances = { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };
		private final TextPaint arrowTextPaint = new TextPaint();

		public RenderThread(MapView view, SurfaceHolder holder,
				BitmapStore bitmaps, MapStore mapStore,
				PoliticalMapStore pmapStore, SparseArray<Paint> statusColors,
				String arrowString, Bitmap arrowBitmap) {
			this.view = view;
			this.holder = holder;
			this.mapStore = mapStore;
			this.pmapStore = pmapStore;
			this.statusColors = statusColors;
			this.bitmaps = bitmaps;
			this.arrowString = arrowString;
			this.arrowBitmap = arrowBitmap;
			this.MAP_GLUE_DAY = view.getResources().getColor(R.color.map_glue_day);
			this.MAP_GLUE_NIGHT = view.getResources().getColor(R.color.map_glue_night);
		}

		/**
		 * Builds rings every 10 cells up to the reach of the habitat's points divided by the
		 * divisor, with the last ring at the exact reach. With 1234 points and divisor 10 the
		 * reach is 123; the remainder 3 is under 5, so there are 12 rings: 10 to 110 and then 123.
		 * A reach of 127 gives 13 rings, 10 to 120 and then 127. A reach below 5 gives an empty
		 * array, so no hexagons. A null divisor keeps the current rings.
		 */
		public void updateDistance(final Habitat selectedHabitat, final Float divisor) {
			if (divisor != null) {
				int maxDistance = (int) (selectedHabitat.points / divisor);
				final boolean needsAnotherCircle = (maxDistance % 10 >= 5)
						&& true;
				final int circleAmount = (maxDistance / 10) + (needsAnotherCircle ? 1 : 0);
				int[] currentDistances = new int[circleAmount];
				for (int i = 0; i < currentDistances.length - 1; i++) {
					currentDistances[i] = (i + 1) * 10;
				}
				if (circleAmount > 0) {
					currentDistances[circleAmount - 1] = maxDistance;
				}
				this.distances = currentDistances;
			}

		}

		/**
		 * Only the matrix of the current mode is replaced, so thread.mode must be set first, as
		 * surfaceChanged does.
		 */
		public void restoreMapMatrix(Matrix newScaleMatrix) {
			switch (mode) {
			case MODE_MAP:
				viewMapMatrix.set(newScaleMatrix);
				break;
			case MODE_POLITICAL:
				viewPmapMatrix.set(newScaleMatrix);
				break;
			default:
				//noop
			}
		}

		/**
		 * A null argument keeps the previous selection; selectedCoordinates must already be
		 * non-null because center() reads its x and y.
		 */
		public void centerSelected(Point selected) {
			ownHabitatCoords.clear();
			if (selected != null) {
				this.selectedCoordinates = selected;
			}
			center(this.selectedCoordinates);
		}

		/**
		 * Moves the given cell to the window center at the current zoom. Example in map mode: cell
		 * (10, 3) in a 1080 by 1920 window translates by (-2560, -288), then by (412, 912) so the
		 * cell's middle sits at the center, then by -128 in x because row 3 is odd and drawn half
		 * a cell to the right.
		 */
		private void center(Point selected) {
			switch (mode) {
			case MODE_MAP:
				// The zoom is read before setTranslate because setTranslate resets the matrix and
				// would discard it.
				final float scale = mapScale();
				viewMapMatrix.setTranslate(-selected.x * TW, -selected.y * TH);
				viewMapMatrix.postTranslate(windowWidth / 2 - TW / 2,
						windowHeight / 2 - TH / 2);
				if (selected.y % 2 != 0) {
					viewMapMatrix.postTranslate(-TW / 2, 0);
				}
				viewMapMatrix.postScale(scale, scale, windowWidth / 2,
						windowHeight / 2);
				break;
			case MODE_POLITICAL:
				final float pscale = pmapScale();
				// The political matrix works in cell units directly, so the offsets are one cell
				// wide and the odd-row shift is half a cell.
				viewPmapMatrix.setTranslate(-selected.x, -selected.y);
				viewPmapMatrix.postTranslate(windowWidth / 2,
						windowHeight / 2);
				if (selected.y % 2 != 0) {
					viewPmapMatrix.postTranslate(-0.5f, 0);
				}
				viewPmapMatrix.postScale(pscale, pscale, windowWidth / 2,
						windowHeight / 2);
				break;

			}
		}

		/**
		 * The political canvas is drawn with viewPmapMatrix alone, so inverting it turns a screen
		 * point straight into cell units. Odd rows remove the half-cell shift before the cast
		 * truncates to a cell index.
		 */
		public Point pmapTouch(float x, float y) {
			final Matrix pInvert = new Matrix();
			viewPmapMatrix.invert(pInvert);
			final float[] fpts = { x, y };
			final float[] fdst = { 0, 0 };
			pInvert.mapPoints(fdst, fpts);

			int mapY = (int) fdst[1];
			int mapX = (int) (fdst[0] + ((mapY % 2 != 0) ? -0.5f : 0));
			return new Point(mapX, mapY);
		}

		/**
		 * Inverts view times tile matrix to get cell coordinates, then scans the loaded tile's
		 * habitat grid for an exact cell match. It returns null when the tile is not cached or the
		 * cell holds no habitat; it never starts a load.
		 */
		public MapHabitat touch(float x, float y) {
			Matrix total = new Matrix();
			total.set(viewMapMatrix);
			total.preConcat(tileMatrix);

			final Matrix invert = new Matrix();
			total.invert(invert);
			final float[] fpts = { x, y };
			final float[] fdst = { 0, 0 };
			invert.mapPoints(fdst, fpts);
			int mapY = (int) fdst[1];
			int mapX = (int) (fdst[0] + ((mapY % 2 != 0) ? -0.5f : 0));
			final Tile t = mapStore.tile(mapX, mapY);
			if (t == null || t.map == null) {
				return null;
			}
			for (final MapHabitat[] mh : t.map) {
				for (final MapHabitat h : mh) {
					if (h != null && h.mapX == mapX && h.mapY == mapY) {
						return h;
					}
				}
			}
			return null;
		}

		/**
		 * Returns the cell at the window center in the current mode; toggleMode calls this before
		 * switching so the other mode opens on the same cell.
		 */
		public Point getCenter() {
			switch (mode) {
			case MODE_MAP:
				final Matrix total = new Matrix();
				total.set(viewMapMatrix);
				total.preConcat(tileMatrix);
				final Matrix invert = new Matrix();
				total.invert(invert);
				final float[] fpts = { windowWidth / 2, windowHeight / 2 };
				final float[] fdst = { 0, 0 };
				invert.mapPoints(fdst, fpts);
				int mapY = (int) fdst[1];
				int mapX = (int) (fdst[0] + ((mapY % 2 == 0) ? 0 : -0.5f));
				return new Point(mapX, mapY);

			case MODE_POLITICAL:
				final Matrix pmatrix = new Matrix();
				pmatrix.set(viewPmapMatrix);
				final Matrix pInvert = new Matrix();
				pmatrix.invert(pInvert);
				final float[] pfpts = { windowWidth / 2, windowHeight / 2 };
				final float[] pfdst = { 0, 0 };
				pInvert.mapPoints(pfdst, pfpts);
				int pmapY = (int) pfdst[1];
				int pmapX = (int) (pfdst[0] + ((pmapY % 2 == 0) ? 0 : -0.5f));
				return new Point(pmapX, pmapY);
			default:
				throw new IllegalStateException("this map view is in an undefined state");
			}
		}

		/**
		 * Starting zoom is the minimum on tablets and the maximum otherwise, and a saved
		 * preference overrides either. postScale multiplies onto what the matrices hold, and
		 * center() later reads this zoom back through mapScale() and pmapScale().
		 */
		public void determineMapScale() {
			float scale, pscale;
			if (Controller.Format.TABLET.equals(view.formatType)) {
				scale = this.scaleMin;
				pscale = this.pscaleMin;
			} else {
				scale = this.scaleMax;
				pscale = this.pscaleMax;
			}
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this.view.getContext());
			if (sp.contains(KEY_MAP_SCALE)) {
				scale = sp.getFloat(KEY_MAP_SCALE, scaleMin);
			}
			this.viewMapMatrix.postScale(scale, scale);
			if (sp.contains(KEY_POL_MAP_SCALE)) {
				pscale = sp.getFloat(KEY_POL_MAP_SCALE, pscaleMin);
			}
			this.viewPmapMatrix.postScale(pscale, pscale);
		}

		/**
		 * Sets zoom limits, tile matrices, starting zoom and paints. surfaceChanged calls it
		 * before restoring or centering because center() depends on the zoom set here.
		 */
		public void init() {
			scaleMin = 0.5f;
			pscaleMin = 10f;
			scaleMax = 1.0f;
			pscaleMax = 20.0f;

			tileMatrix.setScale(256, 96);
			ptileMatrix.setScale(32, 32);

			determineMapScale();

			textWhitePaint.setTextAlign(Paint.Align.CENTER);
			textWhitePaint.setAntiAlias(true);
			textWhitePaint.setColor(0xFFFFFFFF);
			textWhitePaint.setTextSize(TEXT_SIZE);

			textBlackPaint.setTextAlign(Paint.Align.CENTER);
			textBlackPaint.setAntiAlias(true);
			textBlackPaint.setColor(0xFF000000);
			textBlackPaint.setTextSize(TEXT_SIZE);

			bgPaint.setStyle(Paint.Style.FILL);
			hexagonPaint.setStrokeWidth(0f);
			hexagonPaint.setColor(Color.WHITE);
			hexagonPaint.setAntiAlias(true);

			pinkMarginPaint.setStrokeWidth(0.2f);
			pinkMarginPaint.setColor(PoliticalMapStore.PINK_MARGIN);
			pinkMarginPaint.setAntiAlias(true);
			pinkMarginPaint.setStyle(Paint.Style.STROKE);

			hexagonTextPaint.setTextSize(HEXAGON_TEXT_HEIGHT);
			hexagonTextPaint.setColor(Color.WHITE);
			hexagonTextPaint.setTextAlign(Paint.Align.CENTER);
			hexagonTextPaint.setAntiAlias(true);

			arrowTextPaint.setColor(Color.WHITE);
			arrowTextPaint.setTextSize(24);
			arrowTextPaint.setAntiAlias(true);
		}

		/**
		 * Scroll distances are in screen pixels and post-applied, so panning follows the finger at
		 * any zoom; they are negated because the detector reports previous minus current position.
		 */
		public void move(float dx, float dy) {
			switch (mode) {
			case MODE_MAP:
				viewMapMatrix.postTranslate(-dx, -dy);
				break;
			case MODE_POLITICAL:
				viewPmapMatrix.postTranslate(-dx, -dy);
				break;
			}
		}

		/**
		 * Entry 0 of the matrix values is the x scale factor, which equals the zoom because these
		 * matrices are only translated and scaled.
		 */
		private float mapScale() {
			float[] matrixValues = new float[12];
			viewMapMatrix.getValues(matrixValues);
			return matrixValues[0];
		}

		private float pmapScale() {
			float[] matrixValues = new float[12];
			viewPmapMatrix.getValues(matrixValues);
			return matrixValues[0];
		}

		/**
		 * A pinch step is dropped whole if it would leave the allowed range, rather than clamped.
		 * At map zoom 0.95 a factor of 1.1 gives 1.045, above 1.0, so nothing changes; a factor of
		 * 1.05 gives 0.9975, which is applied around the focus point and saved.
		 */
		public void scale(float scale, float px, float py) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this.view.getContext());
			switch (mode) {
			case MODE_MAP:
				float mapScale = mapScale() * scale;
				if (!(mapScale > scaleMax || mapScale < scaleMin)) {
					viewMapMatrix.postScale(scale, scale, px, py);
					sp.edit().putFloat(KEY_MAP_SCALE, mapScale).commit();
				}
				break;
			case MODE_POLITICAL:
				float newScale = pmapScale() * scale;
				if (!(newScale > pscaleMax || newScale < pscaleMin)) {
					viewPmapMatrix.postScale(scale, scale, px, py);
					sp.edit().putFloat(KEY_POL_MAP_SCALE, newScale).commit();
				}
				break;
			}
		}

		@Override
		public void run() {
			while (running) {
				long last = System.currentTimeMillis();
				Canvas c = holder.lockCanvas();
				if (c != null) {
					switch (mode) {
					case MODE_MAP:
						drawMap(c);
						break;
					case MODE_POLITICAL:
						drawPolitical(c);
						break;
					}
					holder.unlockCanvasAndPost(c);
					long next = last + 20;
					long left = next - System.currentTimeMillis();
					if (left > 0) {
						try {
							Thread.sleep(left);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * The canvas takes viewPmapMatrix, so one canvas unit is one map cell. Visible political
		 * tiles come from inverting view times ptileMatrix, and each tile "x_y" is placed every 64
		 * bitmap pixels, which the 0.5 scale turns into the 32 cells that ptileMatrix assumes.
		 */
		private void drawPolitical(Canvas c) {
			Matrix mvMatrix = new Matrix();
			mvMatrix.set(viewPmapMatrix);
			mvMatrix.preConcat(ptileMatrix);
			final float scale = 0.5f;

			c.concat(viewPmapMatrix);

			Matrix invert = new Matrix();
			mvMatrix.invert(invert);

			// get the map "pixel" coordinates
			float[] winTopLeft = { 0, 0 };
			float[] winBotRight = { windowWidth, windowHeight };
			float[] mapTopLeft = { 0, 0 };
			float[] mapBotRight = { 0, 0 };
			invert.mapPoints(mapTopLeft, winTopLeft);
			invert.mapPoints(mapBotRight, winBotRight);

			c.save();
			c.scale(scale, scale);
			for (int y = (int) mapTopLeft[1]; y <= mapBotRight[1]; y++) {
				for (int x = (int) mapTopLeft[0]; x <= mapBotRight[0]; x++) {
					final Bitmap pt = pmapStore.getTile(String.format(
							Locale.ENGLISH, "%d_%d", x, y));
					c.drawBitmap(pt, 64 * x, 64 * y, null);
				}
			}
			c.restore();

			// Circles of radius half a cell mark each own habitat, shifted half a cell on odd rows
			// like the map cells.
			for (int[] hab : ownHabitatCoords) {
				float x = hab[0] + ((hab[1] % 2 != 0) ? 0.5f : 0) + 0.25f;
				float y = hab[1] + 0.25f;
				c.drawCircle(x, y, 0.5f, pinkMarginPaint);
			}
			// The selected cell is the center of every distance hexagon below.
			final float y = selectedCoordinates.y + 0.25f;
			final float x = selectedCoordinates.x
					+ ((selectedCoordinates.y % 2 != 0) ? 0.5f : 0) + 0.25f;
			c.drawCircle(x, y, 0.5f, pinkMarginPaint);

			// distances
			for (int d : distances) {
				float e1x = x + d / 2;
				float e1y = y - d;
				float e2x = x + d;
				float e2y = y;
				float e3x = x + d / 2;
				float e3y = y + d;
				float e4x = x - d / 2;
				float e4y = y + d;
				float e5x = x - d;
				float e5y = y;
				float e6x = x - d / 2;
				float e6y = y - d;
				float[] pts = { e1x, e1y, e2x, e2y, e2x, e2y, e3x, e3y, e3x,
						e3y, e4x, e4y, e4x, e4y, e5x, e5y, e5x, e5y, e6x, e6y,
						e6x, e6y, e1x, e1y };
				c.drawLines(pts, 0, pts.length, hexagonPaint);
				// Each ring's radius is written once next to each of its six corners, pushed
				// outward from the corner.
				c.drawText(String.valueOf(d), e1x + HEXAGON_TEXT_DISTANCE, e1y
						- HEXAGON_TEXT_HEIGHT + HEXAGON_TEXT_DISTANCE,
						hexagonTextPaint);
				c.drawText(String.valueOf(d), e2x + HEXAGON_TEXT_HEIGHT, e2y
						+ HEXAGON_TEXT_DISTANCE, hexagonTextPaint);
				c.drawText(String.valueOf(d), e3x + HEXAGON_TEXT_DISTANCE, e3y
						+ HEXAGON_TEXT_HEIGHT + HEXAGON_TEXT_DISTANCE,
						hexagonTextPaint);
				c.drawText(String.valueOf(d), e4x - HEXAGON_TEXT_DISTANCE, e4y
						+ HEXAGON_TEXT_HEIGHT + HEXAGON_TEXT_DISTANCE,
						hexagonTextPaint);
				c.drawText(String.valueOf(d), e5x - HEXAGON_TEXT_HEIGHT, e5y
						+ HEXAGON_TEXT_DISTANCE, hexagonTextPaint);
				c.drawText(String.valueOf(d), e6x - HEXAGON_TEXT_DISTANCE, e6y
						- HEXAGON_TEXT_HEIGHT + HEXAGON_TEXT_DISTANCE,
						hexagonTextPaint);
			}
		}

		/**
		 * Loads the ground images for the current day or night set on first need, fills the
		 * background, then draws every cell in the visible range plus a two-cell margin on each
		 * side so that partly visible cells are still drawn. Tiles that are not yet cached are
		 * fetched synchronously on this thread.
		 */
		private void drawMap(Canvas c) {
			Matrix mvMatrix = new Matrix();
			mvMatrix.set(viewMapMatrix);
			mvMatrix.preConcat(tileMatrix);
			if (night && bitmaps.groundImagesNight == null) {
				bitmaps.loadMapImages(night);
			} else if (!night && bitmaps.groundImagesDay == null) {
				bitmaps.loadMapImages(night);
			}
			if (night) {
				c.drawColor(MAP_GLUE_NIGHT);
			} else {
				c.drawColor(MAP_GLUE_DAY);
			}
			c.save();
			c.concat(viewMapMatrix);

			Matrix invert = new Matrix();
			mvMatrix.invert(invert);

			// get the map "pixel" coordinates
			float[] winTopLeft = { 0, 0 };
			float[] winBotRight = { windowWidth, windowHeight };
			float[] mapTopLeft = { 0, 0 };
			float[] mapBotRight = { 0, 0 };
			invert.mapPoints(mapTopLeft, winTopLeft);
			invert.mapPoints(mapBotRight, winBotRight);

			int tx, ty, key, level, rx, gx, bx, rb, gb, bb, rr, gr, br;
			float f, xc;
			Paint textBkg;
			Tile t = null;
			MapHabitat habitat;
			for (int y = (int) mapTopLeft[1] - 2; y <= (mapBotRight[1] + 2); y++) {
				for (int x = (int) mapTopLeft[0] - 2; x <= (mapBotRight[0] + 2); x++) {
					// The cached tile is reused while the cell stays inside its frame, so the
					// store is only asked again on crossing a tile edge.
					if (t == null || !t.frame.contains(x, y)) {
						t = mapStore.tile(x, y);
						if (t == null) {
							// The poll blocks this thread; restoring the saved matrix afterwards
							// discards any pan or zoom applied by gestures in the meantime.
							Matrix save = new Matrix(viewMapMatrix);
							view.loadingListener.onBeginLoading();
							try {
								mapStore.pollFor(x, y);
							} catch (NetworkException e) {
								e.printStackTrace();
								view.loadingListener.onLoadingException(e);
								// On a failed poll the loop stops and the thread ends; only a new
								// surface creates a new thread.
								running = false;
								return;
							} catch (NetworkError e) {
								e.printStackTrace();
								view.loadingListener.onLoadingError(e);
								running = false;
								return;
							} finally {
								view.loadingListener.onCompletedLoading();
							}
							viewMapMatrix.set(save);
							// Leaves the rest of this row for the next frame; t is still null, so
							// the next row asks the store again.
							break;
						}
					}
					// Seeding with x * y makes each cell pick the same ground image on every
					// frame; all cells in row 0 or column 0 share seed 0.
					BKRandom.sharedRandom().setSeed(x * y);
					key = BKRandom.sharedRandom().nextInt(
							bitmaps.groundImagesLength);
					tx = x - t.frame.left;
					ty = y - t.frame.top;
					habitat = t.map[ty][tx];
					// Odd rows sit half a cell to the right.
					xc = x + ((y % 2 != 0) ? 0.5f : 0);
					if (habitat == null) {
						c.drawBitmap(
								(night) ? bitmaps.groundImagesNight[key]
										: bitmaps.groundImagesDay[key], TW * xc, y * TH,
								null);
					} else {
						// Bitmap key combining habitat level, ground variant, NPC flag and night.
						// For example level 2, ground key 3, an NPC at night gives 2 + 3000 + 100
						// + 10 = 3112.
						level = habitat.level + 1000 * key
								+ (habitat.npc ? 100 : 0)
								+ (night ? 10 : 0);
						Bitmap b = bitmaps.mapHabitatImages.get(level);
						c.drawBitmap(b, TW * xc, y * TH, null);
						String name = habitat.name;
						// The label box is centered under the cell with its name baseline 90 px
						// below the cell top, and it is tall enough for the name line and the
						// points line under it.
						float w = textWhitePaint.measureText(name);
						float r = 5;
						float h = TEXT_SIZE;
						float pad = 3;
						float h2 = 90;
						float xcc = xc * TW + TW / 2;
						RectF bkg = new RectF(xcc - w / 2 - pad, y * TH + h2
								- pad - h, xcc + w / 2 + pad, y * TH + h2 + 3
								* pad + h);
						Paint p;

						// Background color comes from the relationship code; codes come from the
						// table built in surfaceCreated.
						p = statusColors.get(habitat.relationship);
						if (habitat.blink != -1) {
							// The time becomes a triangle wave f rising from 0 to 1 and back over
							// 2 s. The cubic turns it into a blend weight that is 1 at the ends
							// and 0.25 at f = 0.5, so the box swings between the full blink color
							// and a mix of 75% status color and 25% blink color.
							f = (System.currentTimeMillis() % 2000) / 1000f;
							if (f > 1) {
								f = 2 - f;
							}
							f = (float) (Math.pow(1 - f, 3) + Math.pow(f, 3));
							// Channels are split out so they can be blended one at a time; alpha
							// is forced opaque when the color is put back together.
							rx = (p.getColor() & 0x00FF0000) >> 16;
							gx = (p.getColor() & 0x0000FF00) >> 8;
							bx = (p.getColor() & 0x000000FF);
							rb = (habitat.blink & 0x00FF0000) >> 16;
							gb = (habitat.blink & 0x0000FF00) >> 8;
							bb = (habitat.blink & 0x000000FF);

							rr = Math.round(rx * (1 - f) + rb * f);
							gr = Math.round(gx * (1 - f) + gb * f);
							br = Math.round(bx * (1 - f) + bb * f);

							bgPaint.setColor(0xFF000000 + (rr << 16)
									+ (gr << 8) + br);
						} else {
							bgPaint.setColor(p.getColor());
						}
						// Relationship codes 0 and 7 get white text and every other code gets
						// black text.
						if (habitat.relationship == 7
								|| habitat.relationship == 0) {
							textBkg = textWhitePaint;
						} else {
							textBkg = textBlackPaint;
						}
						c.drawRoundRect(bkg, r, r, bgPaint);
						c.drawText(name, xcc, y * TH + h2, textBkg);
						c.drawText(String.valueOf(habitat.points), xcc, y * TH
								+ h2 + pad + h, textBkg);
					}
				}
			}
			c.restore();
			// Drawn after restore, so the arrow is placed in plain screen pixels.
			drawDistanceArrow(c, mvMatrix);
		}

		/**
		 * Draws the arrow pointing to the current habitat when it is off screen.
		 * 
		 * @param c
		 *            the canvas
		 * @param mvMatrix
		 *            the actual mv matrix
		 */
		private void drawDistanceArrow(Canvas c, final Matrix mvMatrix) {
			// center of the hexagon
			final float[] currentHabitatCoordsArray = {
					currentHabitatCoords.x
							+ ((currentHabitatCoords.y % 2 != 0) ? 0.5f : 0)
							+ 0.5f, currentHabitatCoords.y + 0.5f };
			// Moves the center of the current habitat's cell to screen pixels to test whether it
			// is visible.
			mvMatrix.mapPoints(currentHabitatCoordsArray);

			Rect screenRect = new Rect(0, 0, c.getWidth(), c.getHeight());

			if (!screenRect.contains((int) currentHabitatCoordsArray[0],
					(int) currentHabitatCoordsArray[1])) {
				final float currentHabX = 0.5f + currentHabitatCoords.x
						+ ((currentHabitatCoords.y % 2 != 0) ? 0.5f : 0);
				final float currentHabY = 0.5f + currentHabitatCoords.y;
				final Matrix invert = new Matrix();
				mvMatrix.invert(invert);
				// The window center in cell coordinates is where the offset to the habitat is
				// measured from.
				final float[] winCenter = { windowWidth / 2, windowHeight / 2 };
				final float[] mapCenter = { 0, 0 };
				invert.mapPoints(mapCenter, winCenter);

				// The difference to the current Habitat from the center of the
				// view
				final float diffX = (currentHabX - mapCenter[0]) / 96f;
				final float diffY = (currentHabY - mapCenter[1]) / 256f;

				c.save();
				final float PI = (float) Math.PI;
				// Angle of the habitat's direction in the range 0 to 2π, measured clockwise
				// because screen y points down.
				float rotation = (float) (Math.atan2(-diffY, -diffX) + PI);
				float rotation2 = (float) (Math
						.atan2(windowWidth, windowHeight) + PI / 2);

				float topLeft, topRight, bottomLeft, bottomRight;
				// The four corner angles split the screen edges into sectors. For a 1080 by 1920
				// window bottomRight is about 1.06 rad, bottomLeft about 2.08, topLeft about 4.20
				// and topRight about 5.23, so a rotation of 1.5 lands on the bottom edge.
				bottomRight = (float) (-Math.atan2(windowWidth, windowHeight) + PI / 2);
				bottomLeft = rotation2;
				topRight = bottomLeft + PI;
				topLeft = bottomRight + PI;

				float x, y;
				// In each sector the arrow point is where the ray from the screen center meets
				// that edge, using the ratio of the two offsets as the slope.
				if (bottomRight <= rotation && rotation <= bottomLeft) {
					x = c.getWidth() / 2 + c.getHeight() / 2 * (diffX / diffY);
					y = c.getHeight();
				} else if (bottomLeft <= rotation && rotation <= topLeft) {
					x = 0;
					y = c.getHeight() / 2 - c.getWidth() / 2 * (diffY / diffX);
				} else if (topLeft <= rotation && rotation <= topRight) {
					x = c.getWidth() / 2 - c.getHeight() / 2 * (diffX / diffY);
					y = 0;
				} else {
					x = c.getWidth();
					y = c.getHeight() / 2 + c.getWidth() / 2 * (diffY / diffX);
				}
				c.translate(x, y);

				// Canvas rotation is in degrees. The bitmap is drawn to the left of the origin and
				// centered vertically, so once rotated its leading end sits on the edge point.
				c.rotate((float) ((rotation / PI) * 180));
				c.drawBitmap(arrowBitmap, -arrowBitmap.getWidth(),
						-arrowBitmap.getHeight() * 0.5f, null);

				// the arrow position converted to map coordinates
				final float[] slope = { x, y };
				final float[] navDist = { 0, 0 };
				invert.mapPoints(navDist, slope);
				int distance = MapUtil.distance(navDist[0], navDist[1],
						currentHabX, currentHabY);
				// The distance is formatted into the resource string and cut to 120 px.
				final String distanceString = TextUtils.ellipsize(
						String.format(arrowString, distance), arrowTextPaint,
						120, TextUtils.TruncateAt.END).toString();
				/*
				 * rotate the text by 180 degrees if the arrow points to the left
				 */
				if (PI / 2 <= rotation && rotation <= 3 * PI / 2) {
					c.save();
					c.rotate(180);
					c.drawText(distanceString, 24f, 8f, arrowTextPaint);
					c.restore();
				} else {
					c.drawText(distanceString, -arrowBitmap.getWidth() + 20f,
							-arrowBitmap.getHeight() * 0.5f + 32f,
							arrowTextPaint);
				}
				c.restore();
			}
		}

		public void setRunning(boolean running) {
			this.running = running;
		}
	}

	/**
	 * update() runs here before any thread exists, so it only fills the own-habitat list. The
	 * gesture listeners call into thread, which surfaceCreated assigns.
	 */
	public MapView(BkContext context) {
		super(context);
		this.context = context;
		getHolder().addCallback(this);
		setFocusable(true);
		selected = new Point(Session.current.selectedHabitat().mapX,
				Session.current.selectedHabitat().mapY);
		update();

		generalDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						thread.move(distanceX, distanceY);
						return true;
					}

					@Override
					public boolean onFling(final MotionEvent e1,
							final MotionEvent e2, final float velocityX,
							final float velocityY) {
						return super.onFling(e1, e2, velocityX, velocityY);
					}

					@Override
					public boolean onSingleTapConfirmed(final MotionEvent e) {
						// In map mode a tap reports the habitat under the finger. In political
						// mode it switches to the map and centers on the tapped cell; thread.mode
						// is set before center so the map matrix is the one moved.
						switch (mode) {
						case MODE_MAP:
							final MapHabitat mh = thread.touch(e.getX(),
									e.getY());
							if (mh != null) {
								selectionListener.onSelect(mh);
							}
							break;
						case MODE_POLITICAL:
							final Point p = thread.pmapTouch(e.getX(), e.getY());
							mode = MODE_MAP;
							thread.mode = mode;
							thread.center(p);
							break;
						}
						return true;
					}
				});
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						final float scale = detector.getScaleFactor();
						final float px = detector.getFocusX();
						final float py = detector.getFocusY();
						thread.scale(scale, px, py);
						return true;
					}

				});

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scale detector sees every event first; the general detector's result decides
				// whether the event is consumed.
				scaleDetector.onTouchEvent(event);
				return generalDetector.onTouchEvent(event);
			}
		});
	}
	
	public void setDeviceType(Controller.Format format) {
		this.formatType = format;
	}

	/**
	 * Refreshes the own-habitat data the first time and whenever the selected habitat changed
	 * since the last start.
	 */
	public void onStart() {
		if (lastHabitatId == 0 || lastHabitatId != Session.current.selectedHabitatId) {
			update();
		}
		lastHabitatId = Session.current.selectedHabitatId;
	}

	/**
	 * Resets the own-habitat list to the current habitat alone. If a thread exists its marker
	 * position and ring distances follow; otherwise surfaceCreated and surfaceChanged set them
	 * later.
	 */
	public void update() {
		ownHabitatCoords.clear();
		final Habitat h = Session.current.selectedHabitat();
		ownHabitatCoords.add(new int[] { h.mapX, h.mapY });
		if (thread != null) {
			thread.currentHabitatCoords = new Point(h.mapX, h.mapY);
			thread.updateDistance(h, Session.current.defaultvalues.transitDistanceDivisor);
		}
	}

	public void setOnHabitatSelectionListener(
			OnHabitatSelectionListener listener) {
		selectionListener = listener;
	}

	public void setOnLoadingListener(OnLoadingListener listener) {
		this.loadingListener = listener;
	}

	/**
	 * Events reach the detectors through the touch listener set in the constructor.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return true;
	}

	/**
	 * Only stored here; the next surfaceChanged moves the map there.
	 */
	public void center(int x, int y) {
		center = new Point(x, y);
	}

	public void resetMap() {
		center = null;
		Session.current.pmapStore.resetSelection();
	}

	public void setNight(boolean night) {
		this.night = night;
		if (thread != null) {
			thread.night = night;
		}
	}

	/**
	 * With two modes a single toggle always reaches the other one.
	 */
	public void setMode(int mode) {
		if (this.mode != mode) {
			toggleMode();
		}
	}

	/**
	 * The window center is read while the thread still has the old mode, so the new mode opens on
	 * the same cell.
	 */
	public void toggleMode() {
		switch (mode) {
		case MODE_MAP:
			mode = MODE_POLITICAL;
			break;
		case MODE_POLITICAL:
			mode = MODE_MAP;
			break;
		}
		if (thread != null) {
			final Point center = thread.getCenter();
			thread.mode = mode;
			thread.center(center);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The render thread is built in surfaceCreated and started here on the first call for a
		// surface; later calls for the same surface leave it running.
		thread.windowWidth = width;
		thread.windowHeight = height;
		thread.selectedCoordinates = selected;
		thread.currentHabitatCoords = new Point(
				Session.current.selectedHabitat().mapX,
				Session.current.selectedHabitat().mapY);
		setNight(Session.current.night());
		// init runs before restore or centering since center() reads the zoom it sets.
		thread.init();
		thread.mode = mode;
		// A saved matrix for the current mode wins over centering on the selected habitat.
		if (mode == MODE_MAP && savedMapMatrix != null) {
			thread.restoreMapMatrix(savedMapMatrix);
		} else if (mode == MODE_POLITICAL && this.savedPmapMatrix != null) {
			thread.restoreMapMatrix(savedPmapMatrix);
		} else {
			thread.centerSelected(null);
		}
		// A Thread can be started only once, so later size changes reuse the running one.
		if (thread.getState() == Thread.State.NEW) {
			thread.start();
		}
		// A pending center from center(int, int) or selectPlayer is applied after the matrix is
		// settled and is then cleared.
		if (center != null) {
			thread.center(center);
			center = null;
		}
		thread.night = night;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Relationship codes -1 and 0 to 7 map to the paints used behind habitat labels; code 7 is
		// the selected color and 0 shares the neutral color with 6.
		SparseArray<Paint> statusColors = new SparseArray<Paint>();
		final Resources res = context.getResources();
		statusColors.put(3,
				MapUtil.createBgPaint(res.getColor(R.color.map_diplomatic_vassal)));
		statusColors.put(2,
				MapUtil.createBgPaint(res.getColor(R.color.map_diplomatic_friendly)));
		statusColors.put(4,
				MapUtil.createBgPaint(res.getColor(R.color.map_diplomatic_alliance)));
		statusColors.put(-1,
				MapUtil.createBgPaint(res.getColor(R.color.map_diplomatic_hostile)));
		statusColors.put(6,
				MapUtil.createBgPaint(res.getColor(R.color.map_diplomatic_neutral)));
		statusColors.put(1,
				MapUtil.createBgPaint(res.getColor(R.color.map_diplomatic_nap)));
		statusColors.put(0,
				MapUtil.createBgPaint(res.getColor(R.color.map_diplomatic_neutral)));
		statusColors.put(5,
				MapUtil.createBgPaint(res.getColor(R.color.map_diplomatic_own)));
		statusColors.put(7,
				MapUtil.createBgPaint(res.getColor(R.color.map_diplomatic_selected)));
		final String arrowString = res.getString(R.string.fields);
		final Bitmap arrowBitmap = BitmapFactory.decodeResource(res, R.drawable.map_arrow);
		// A new thread is built for every surface because a finished Thread cannot be restarted.
		thread = new RenderThread(this, holder,
				new BitmapStore(context), Session.current.mapStore,
				Session.current.pmapStore, statusColors, arrowString,
				arrowBitmap);
		thread.updateDistance(Session.current.selectedHabitat(),
				Session.current.defaultvalues.transitDistanceDivisor);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Keeps the thread's own matrix objects; once the thread stops nothing changes them until
		// the next surfaceChanged copies them in.
		savedMapMatrix = thread.viewMapMatrix;
		savedPmapMatrix = thread.viewPmapMatrix;
		thread.setRunning(false);
		try {
			// Waiting for the loop to end means no frame is still drawing when the surface goes
			// away.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The thread must exist, so this is only valid while a surface is alive.
	 */
	public void selectHabitat(Habitat h) {
		selected = new Point(h.mapX, h.mapY);
		thread.selectedCoordinates = selected;
	}

	public void centerSelected() {
		final Habitat h = Session.current.selectedHabitat();
		thread.centerSelected(new Point(h.mapX, h.mapY));
	}

	public void selectAlliance(Alliance a) {
		Session.current.pmapStore.select(a);
	}

	/**
	 * Centers on the median x and median y of the player's habitats, taken separately; for an even
	 * count the upper middle value is used. Example: x values 5, 9, 2, 7 sort to 2, 5, 7, 9, and
	 * index 2 gives 7. The political selection is updated even for a null player.
	 */
	public void selectPlayer(Player p) {
		if (p != null) {
			final List<Integer> px = new ArrayList<Integer>();
			final List<Integer> py = new ArrayList<Integer>();
			for (int i = 0; i < p.habitats.size(); i++) {
				px.add(p.habitats.get(i).getMapX());
				py.add(p.habitats.get(i).getMapY());
			}
			if (!px.isEmpty() && !py.isEmpty()) {
				Collections.sort(px);
				Collections.sort(py);
				int xm = px.get(px.size() / 2);
				int ym = py.get(py.size() / 2);
				center(xm, ym);
			}
		}
		Session.current.pmapStore.select(p);
	}

	/**
	 * Called from the tap handler with the habitat found under the finger.
	 */
	public interface OnHabitatSelectionListener {
		public void onSelect(MapHabitat mh);
	}

	/**
	 * Called from the render thread around a blocking tile poll. onCompletedLoading runs after
	 * every poll, also after onLoadingError or onLoadingException, because it sits in the finally
	 * block.
	 */
	public interface OnLoadingListener {
		public void onBeginLoading();

		public void onCompletedLoading();

		public void onLoadingError(NetworkError e);

		public void onLoadingException(NetworkException e);
	}
}

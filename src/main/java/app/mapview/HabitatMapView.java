/*
 * Shows the game map on a SurfaceView and runs a background thread that draws either a tiled
 * ground map with habitat labels or a political map with range rings around the current habitat.
 * Touch input goes through gesture and scale detectors into MapRenderThread, which moves one of
 * two view matrices (normal or political, chosen by MapController.mapState) and draws a frame only
 * while its redrawCount is positive. surfaceChanged creates the thread after stopping and joining
 * any previous one. surfaceDestroyed hands the thread's matrices to the MapController so a later
 * surfaceChanged can restore the position. When a visible habitat block is missing or expired, a
 * ReloadTask is posted to the UI thread, and its ReloadCallback network request loads that region
 * into the TileMap cache.
 */
package app.mapview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.TextEmojiParser;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.map.MapController;
import com.dorrefen.common.IDeviceProfile;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.parsing.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.habitat.HabitatBlock;
import habitat.MapSelection;
import app.habitat.TileMap;
import ui.stationed.LayoutProvider;
import math.GridMath;
import math.SeededRandom;
import network.NetworkRequest;
import app.support.DeviceProfile;
import app.util.AppLogger;
import app.util.MapBitmapCache;
import app.util.Strings;
import app.util.TimeUtils;

/**
 * Map screen.
 */
public class HabitatMapView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Holds mapState, the saved and pending points and the saved matrices that outlive each render
	 * thread; it also supplies the activity and the executor for network requests.
	 */
	private final MapController mapController;
	private IDeviceProfile.ScreenSpec deviceType;
	/**
	 * Static list of {x, y} int pairs. reloadMap resets it to the current habitat's tile,
	 * resetView empties it, and the render thread copies it into pointsSnapshot whenever
	 * habitatsDirty is set. Being static, it is shared by every instance of this view.
	 */
	private static final List cachedPoints = new ArrayList();
	private HabitatSelectionListener habitatListener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	/**
	 * Null until the first surfaceChanged, so most forwarding methods below check it and silently
	 * drop the request when there is no thread yet.
	 */
	private MapRenderThread renderThread;
	/**
	 * Fixed at construction: the controller's saved point if there is one, otherwise the current
	 * habitat's tile.
	 */
	private final Point homePoint;
	private boolean nightMode = false;
	private final BkContext context;
	private final LayoutProvider mapData;
	/**
	 * Tile to center on, kept while no render thread exists; surfaceChanged applies it once and
	 * then clears it.
	 */
	private Point focusPoint;
	/**
	 * Id of the current habitat at the last refreshIfChanged call; 0 means no id has been recorded
	 * yet.
	 */
	private int lastVersion = 0;

	/**
	 * Callbacks to the hosting screen; within this class only onHabitatSelected is invoked, from a
	 * confirmed single tap on the normal map.
	 */
	public interface HabitatSelectionListener
	{
		void onHabitatSelected(PublicHabitat habitat);

		void onCenterSelected(Point p);

		void onPlayerSelected(PublicPlayer player);

		void onAllianceSelected(PublicAlliance alliance);

		void focusHabitat(PublicHabitat habitat);
	}

	public HabitatMapView(MapController mapController, LayoutProvider mapData)
	{
		super(mapController.getBkContext());
		this.mapController = mapController;
		this.context = mapController.getBkContext();
		this.mapData = mapData;
		this.getHolder().addCallback(this);
		this.setFocusable(true);
		if (mapController.getSavedPoint() == null)
		{
			this.homePoint = new Point(context.session.getCurrentHabitat().getMapX(), context.session.getCurrentHabitat().getMapY());
		}
		else
		{
			this.homePoint = mapController.getSavedPoint();
		}
		Point center = homePoint;
		// No render thread exists yet, so this only records focusPoint and the pending point;
		// surfaceChanged applies the transform later.
		centerOn(center.x, center.y);
		// Seeds cachedPoints with the current habitat; the render-thread part of reloadMap is
		// skipped because the thread is still null.
		reloadMap();
		this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{

			// GestureDetector reports distances as previous minus current position, and scrollBy
			// negates them, so the map content follows the finger.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				if (renderThread != null)
				{
					renderThread.scrollBy(distanceX, distanceY);
				}
				return true;
			}

			// On the normal map a tap selects the habitat under the finger. On the political map
			// it converts the tap to a tile, switches to the normal map and centers on that tile,
			// so a tap jumps from the overview into the detailed view.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				if (renderThread != null)
				{
					switch (mapController.mapState)
					{
						case NORMAL_MAP:
							PublicHabitat closestHabitat = renderThread.getHabitatAt(e.getX(), e.getY());
							if (closestHabitat != null)
							{
								habitatListener.onHabitatSelected(closestHabitat);
							}
							break;
						case POLITICAL_MAP:
							Point p = renderThread.screenToTile(e.getX(), e.getY());
							mapController.mapState = MapController.MapState.NORMAL_MAP;
							// mapState must already be NORMAL_MAP here, because updateTransform
							// rebuilds the matrix of whichever mode is current.
							renderThread.updateTransform(p);
							break;
					}
				}
				return true;
			}
		});
		this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				if (renderThread != null)
				{
					// Scales around the pinch focus so the point between the fingers stays in
					// place; zoomBy ignores steps that would leave the allowed scale range.
					renderThread.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}
		});
		this.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View view, MotionEvent event)
			{
				// Every event goes to both detectors, the scale detector first; the result of the
				// gesture detector decides whether the event counts as consumed.
				scaleDetector.onTouchEvent(event);
				return gestureDetector.onTouchEvent(event);
			}

		});
	}

	/**
	 * Builds a fill paint for one diplomacy color; surfaceChanged builds one per diplomacy key.
	 */
	private static Paint createSolidPaint(int color)
	{
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(color);
		return p;
	}

	/**
	 * Moves the map so that the given tile is centered.
	 */
	public void centerOn(int x, int y)
	{
		// The pending point is recorded even without a thread, so the controller always knows the
		// last requested target; with a running thread the move happens immediately.
		focusPoint = new Point(x, y);
		this.getMapController().setPendingPoint(focusPoint);
		if (renderThread != null)
		{
			renderThread.updateTransform(focusPoint);
		}
	}

	public MapController getMapController()
	{
		return this.mapController;
	}

	/**
	 * Restore map to initial position.
	 */
	public void resetToHome()
	{
		// The saved point is first set to homePoint, then resetView(home) overwrites it with the
		// current habitat's tile, which is the one that remains. Clearing selectedPoint removes
		// the selected-point marker from the political map.
		Habitat homeHabitat = context.session.getCurrentHabitat();
		this.mapController.setSavedPoint(homePoint);
		Point home = new Point(homeHabitat.getMapX(), homeHabitat.getMapY());
		context.session.getMapSelection().selectedPoint = null;
		this.renderThread.resetView(home);
		this.getMapController().setPendingPoint(home);
	}

	public void fillHabitatBounds(Rect r, PublicHabitat h)
	{
		// Without a render thread r is left unchanged.
		if (this.renderThread != null)
		{
			this.renderThread.computeHabitatBounds(r, h);
		}
	}

	/**
	 * Scrolls map by the provided amount.
	 * 
	 * @param dx
	 *            Horizontal distance in pixels
	 * @param dy
	 *            Vertical distance in pixels
	 */
	public void scrollMap(int dx, int dy)
	{
		if (this.renderThread != null)
		{
			// Forwards to scrollBy, which also bumps redrawCount and updates the pending point.
			this.renderThread.scrollBy(dx, dy);
		}
	}

	public void stopRendering()
	{
		if (this.renderThread != null)
		{
			// Only clears the running flag; the thread finishes its current iteration on its own
			// and is not joined here.
			this.renderThread.setRunning(false);
		}
	}

	public void refreshIfChanged()
	{
		// Reloads on the first call, because lastVersion starts at 0, and whenever the current
		// habitat id changes. Example: ids 5 then 5 reload only once; 5 then 7 reload twice.
		if (lastVersion == 0 || lastVersion != this.context.session.getCurrentHabitat().getId())
		{
			reloadMap();
		}
		lastVersion = this.context.session.getCurrentHabitat().getId();
	}

	public void clearSelection()
	{
		// Clearing focusPoint keeps a later surfaceChanged from recentering on an old target.
		this.focusPoint = null;
		this.context.session.getMapSelection().clear();
	}

	public void selectAlliance(PublicAlliance alliance)
	{
		this.context.session.getMapSelection().selectAlliance(alliance);
	}

	/**
	 * Consumes every event that reaches it so the view keeps receiving the rest of the gesture;
	 * the touch listener set in the constructor does the actual gesture handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}

	public void selectHabitat(PublicHabitat habitat)
	{
		// A null habitat skips centering but is still passed on to the selection.
		if (habitat != null)
		{
			centerOn(habitat.getMapX(), habitat.getMapY());
		}
		this.context.session.getMapSelection().selectHabitat(habitat);
	}

	public void selectPlayer(PublicPlayer player)
	{
		if (player != null)
		{
			// place map on the median position of all owned habitats of this player
			HabitatMap playerHabitats = player.getHabitatMap();
			// x and y are sorted separately and the element at index size/2 of each is taken.
			// Example: habitats at (3,5), (10,1), (7,9) give x 3,7,10 and y 1,5,9, so with m = 1
			// the map centers on (7,5), which need not be a tile the player owns. With an even
			// count, such as 4, the upper middle (index 2) is used.
			int size = playerHabitats.size();
			if (size > 0)
			{
				int[] x = new int[size];
				int[] y = new int[size];
				for (int i = 0; i < size; i++)
				{
					PublicHabitat h = playerHabitats.habitatAt(i);
					x[i] = h.getMapX();
					y[i] = h.getMapY();
				}
				Arrays.sort(x);
				Arrays.sort(y);
				int m = (size / 2);
				this.centerOn(x[m], y[m]);
			}
		}
		// Runs for a null player too, after centering is skipped.
		this.context.session.getMapSelection().selectPlayer(player);
	}

	public void toggleMapMode()
	{
		if (renderThread != null)
		{
			// The center tile is read in the old mode before switching, then the new mode's matrix
			// is rebuilt around it, so both views show the same place. Without a render thread
			// nothing changes, not even mapState.
			focusPoint = renderThread.getCenterPoint();
			switch (this.mapController.mapState)
			{
				case NORMAL_MAP:
					this.mapController.mapState = MapController.MapState.POLITICAL_MAP;
					break;
				case POLITICAL_MAP:
					this.mapController.mapState = MapController.MapState.NORMAL_MAP;
					break;
			}
			renderThread.updateTransform(focusPoint);
		}
	}

	public void reloadMap()
	{
		// Resets the shared point list to the current habitat's tile, which the political map
		// draws as a circle.
		this.cachedPoints.clear();
		this.cachedPoints.add(new int[] { context.session.getCurrentHabitat().getMapX(), context.session.getCurrentHabitat().getMapY() });

		if (renderThread != null)
		{
			Habitat homeHabitat = this.context.session.getCurrentHabitat();
			// Points the off-screen arrow at the current habitat, recomputes the range rings from
			// its points, and sets habitatsDirty so the run loop copies the new point list.
			renderThread.arrowTile = new Point(homeHabitat.getMapX(), homeHabitat.getMapY());
			renderThread.updateGridLevels(homeHabitat, this.context.session.settings.rangeFactor);
			renderThread.habitatsDirty = true;
		}
	}

	public void setDeviceType(IDeviceProfile.ScreenSpec deviceType)
	{
		this.deviceType = deviceType;
	}

	public void setIsNight(boolean isNight)
	{
		this.nightMode = isNight;
		if (this.renderThread != null)
		{
			this.renderThread.nightMode = isNight;
		}
	}

	public void setOnHabitatSelectionListener(HabitatSelectionListener habitatListener)
	{
		this.habitatListener = habitatListener;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// The old thread is stopped and joined first, so two threads never draw to the same
		// holder.
		if (this.renderThread != null)
		{
			this.renderThread.setRunning(false);
			try
			{
				this.renderThread.join();
			}
			catch (InterruptedException e)
			{
				AppLogger.logSevere(HabitatMapView.class.getName(), "Interrupted Thread", e);
			}
		}
		// Keys are the values drawNormalMap gets from PublicHabitat.getDiplomacy(); keys 0 and 6
		// both use the neutral color resource.
		SparseArray diplomacyPaints = new SparseArray();
		Resources r = this.context.getResources();
		diplomacyPaints.put(3, createSolidPaint(r.getColor(R.color.map_diplomatic_vassal)));
		diplomacyPaints.put(2, createSolidPaint(r.getColor(R.color.map_diplomatic_friendly)));
		diplomacyPaints.put(4, createSolidPaint(r.getColor(R.color.map_diplomatic_alliance)));
		diplomacyPaints.put(-1, createSolidPaint(r.getColor(R.color.map_diplomatic_hostile)));
		diplomacyPaints.put(6, createSolidPaint(r.getColor(R.color.map_diplomatic_neutral)));
		diplomacyPaints.put(1, createSolidPaint(r.getColor(R.color.map_diplomatic_nap)));
		diplomacyPaints.put(0, createSolidPaint(r.getColor(R.color.map_diplomatic_neutral)));
		diplomacyPaints.put(5, createSolidPaint(r.getColor(R.color.map_diplomatic_own)));
		diplomacyPaints.put(7, createSolidPaint(r.getColor(R.color.map_diplomatic_selected)));
		// Becomes the thread's distanceFormat, which drawArrow fills with the distance integer via
		// String.format.
		String fieldsFormat = r.getString(R.string.xd_fields);
		Bitmap arrow = BitmapFactory.decodeResource(r, R.drawable.map_arrow);
		this.renderThread = new MapRenderThread(this, holder, this.context.mapBitmapCache, this.context.session.getMapCache(), mapData, this.context.session.getMapSelection(), diplomacyPaints, fieldsFormat, arrow, this.context.getEmojiParser(), this.context.deviceProfile, context);
		this.renderThread.updateGridLevels(this.context.session.getCurrentHabitat(), this.context.session.settings.rangeFactor);
		renderThread.viewWidth = width;
		renderThread.viewHeight = height;
		mapController.setSavedPoint(homePoint);
		renderThread.arrowTile = new Point(context.session.getCurrentHabitat().getMapX(), context.session.getCurrentHabitat().getMapY());
		// Night flag taken from session.shouldRenewSession(); setIsNight stores it in this view,
		// and the new thread receives it again at the line below.
		setIsNight(this.context.session.shouldRenewSession());
		// Must run before the matrix is restored or reset: it sets the scale limits and tile
		// matrices and applies the default scale, and resetView's updateTransform reads that scale
		// back from the matrix.
		renderThread.initPaints();
		// Restores the matrix saved for the current mode by surfaceDestroyed if there is one;
		// otherwise the map is centered on the controller's saved point.
		if (mapController.mapState == MapController.MapState.NORMAL_MAP && mapController.matrix != null)
		{
			renderThread.setBaseMatrix(mapController.matrix);
		}
		else if ((mapController.mapState == MapController.MapState.POLITICAL_MAP) && mapController.savedMatrix != null)
		{
			renderThread.setBaseMatrix(mapController.savedMatrix);

		}
		else
		{
			renderThread.resetView(null);
		}
		// A pending focus target takes precedence over the restored matrix and is applied only
		// once.
		if (focusPoint != null)
		{
			renderThread.updateTransform(focusPoint);
			focusPoint = null;
		}
		renderThread.nightMode = nightMode;
		renderThread.start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// THIS IS EMPTY AS THE renderThread is created in surfaceChanged, not
		// here.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The controller keeps references to this thread's Matrix objects; the next thread copies
		// their values through setBaseMatrix.
		mapController.matrix = renderThread.normalMatrix;
		mapController.savedMatrix = renderThread.politicalMatrix;
		renderThread.setRunning(false);
		try
		{
			// The join waits for the run loop to finish, including the bitmap cleanup it does when
			// it exits.
			renderThread.join();
		}
		catch (InterruptedException e)
		{
			AppLogger.logSevere(HabitatMapView.class.getName(), "Interrupted Thread", e);
		}
	}

	/**
	 * Forwards tile coordinates to the render thread, which zooms out to the mode's minimum scale
	 * and centers there.
	 */
	public void zoomAround(int x, int y)
	{
		if (this.renderThread != null)
		{
			this.renderThread.zoomAround(x, y);
		}
	}

	/**
	 * Posted to the UI thread by drawNormalMap with the visible tile range, including its two-tile
	 * margin, and handed from there to the controller as a network request.
	 */
	private static class ReloadTask implements Runnable
	{

		final MapRenderThread renderThread;
		final int minX, maxX, minY, maxY;

		ReloadTask(MapRenderThread renderThread, int minX, int maxX, int minY, int maxY)
		{
			this.renderThread = renderThread;
			this.minX = minX;
			this.maxX = maxX;
			this.minY = minY;
			this.maxY = maxY;
		}

		@Override
		public void run()
		{
			renderThread.view.getMapController().executeRequest(new ReloadCallback(this));
		}
	}

	/**
	 * Loads one tile range into the render thread's TileMap. loadingTiles is cleared in onStart,
	 * so drawing and further reload requests resume once the request framework starts this
	 * request.
	 */
	private static class ReloadCallback extends NetworkRequest
	{

		final ReloadTask task;

		ReloadCallback(ReloadTask task)
		{
			this.task = task;
		}

		@Override
		public void execute() throws NetworkException
		{
			// Setting the counter strongly negative holds off redraws while the region loads;
			// negatives go back to zero (in the run loop, or here when it has not run meanwhile),
			// and the +4 afterwards schedules a few frames once loading finishes.
			task.renderThread.redrawCount = -100;
			TileMap habitatCache = task.renderThread.habitatCache;
			habitatCache.loadRegion(task.minX, task.maxX, task.minY, task.maxY);
			task.renderThread.redrawCount = Math.max(task.renderThread.redrawCount, 0) + 4;
		}

		@Override
		public void onStart()
		{
			task.renderThread.loadingTiles.set(false);
		}
	}

	/**
	 * Owns the view matrices and draws frames in a loop of at most one frame per 20 ms. In normal
	 * mode one tile unit is 256 by 96 pixels before zoom, and odd rows are shifted half a tile to
	 * the right. Input methods called from the UI thread change the matrices and add to
	 * redrawCount.
	 */
	static class MapRenderThread extends Thread
	{
		/**
		 * Scratch objects reused by every political frame. gridLines holds six line segments of
		 * four floats each, forming one hexagonal range ring.
		 */
		private static class GridState
		{

			public final Matrix politicalWorld = new Matrix();
			public final Matrix politicalInverse = new Matrix();
			public final float[] screenMin = new float[2];
			public final float[] screenMax = new float[2];
			public final float[] tileMin = new float[2];
			public final float[] tileMax = new float[2];
			public final float[] gridLines = new float[24];
		}

		/**
		 * Scratch objects reused by every normal frame. labelPairCache maps a habitat id to its
		 * fitted label text and width; labelTextCache maps a point count to its string. Each cache
		 * holds up to 256 entries.
		 */
		private static class LabelState
		{

			public final Matrix normalWorld = new Matrix();
			public final Matrix normalInverse = new Matrix();
			public final float[] screenMin = new float[2];
			public final float[] screenMax = new float[2];
			public final float[] tileMin = new float[2];
			public final float[] tileMax = new float[2];
			public final RectF labelBounds = new RectF();
			public final android.util.LruCache labelTextCache = new android.util.LruCache(256);
			public final android.util.LruCache labelPairCache = new android.util.LruCache(256);
		}

		/**
		 * Reused by drawArrow. arrowScale comes from a float dimension resource, and the label
		 * text is rebuilt only when the computed distance differs from lastLabelValue.
		 */
		private static class ArrowState
		{

			public final float[] arrowPosition = new float[2];
			public final float[] arrowUnit = new float[2];
			public final float[] arrowTilePos = new float[2];
			public final Rect arrowBounds = new Rect();
			public final float[] viewCenter = new float[2];
			public final float[] viewCenterTile = new float[2];
			public final Matrix inverseMatrix = new Matrix();
			public String label;
			public final float arrowScale;
			public int lastLabelValue = -1;

			public ArrowState(Context c)
			{
				TypedValue tv = new TypedValue();
				c.getResources().getValue(R.dimen.arrow_scale, tv, true);
				this.arrowScale = tv.getFloat();
			}
		}

		/**
		 * Atomic because the UI thread clears it while the render thread reads it on every
		 * iteration.
		 */
		private final AtomicBoolean running = new AtomicBoolean(true);
		private final SurfaceHolder surfaceHolder;
		private final TileMap habitatCache;
		private final LayoutProvider groundTiles;
		private final MapSelection mapUpdates;
		public final MapBitmapCache groundRenderer;
		private final SparseArray colorByDiplomacy;
		private final Bitmap arrowBitmap;
		private final String distanceFormat;
		private final Bitmap playerBitmap;
		private final Bitmap allianceBitmap;
		private final Bitmap foreignAllianceBitmap;
		/**
		 * The tile matrices scale tile units into pixel units; the mode matrices map those pixels
		 * to the screen. A frame's world matrix is the mode matrix pre-concatenated with its tile
		 * matrix.
		 */
		private final Matrix normalTileMatrix = new Matrix();
		private final Matrix politicalTileMatrix = new Matrix();
		private final Matrix normalMatrix = new Matrix();
		private final Matrix politicalMatrix = new Matrix();
		private final DeviceProfile tilePainter;
		private final Paint labelPaint = new Paint();
		private final Paint shadowPaint = new Paint();
		private final Paint strokePaint = new Paint();
		private final Paint gridPaint = new Paint();
		private final Paint gridLabelPaint = new Paint();
		private final TextPaint textPaint = new TextPaint();
		/**
		 * Default ring sizes, used until updateGridLevels replaces them.
		 */
		private int[] gridLevels = { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };
		private final TextEmojiParser emojiParser;
		private final Paint fillPaint = new Paint();
		private final int dayGlueColor, nightGlueColor;
		private float normalMinScale;
		private final BkContext appContext;
		private final ArrowState arrowState;
		private final LabelState labelState;
		private final GridState gridState;
		public boolean nightMode;
		public int viewWidth, viewHeight;
		private float normalMaxScale, politicalMinScale, politicalMaxScale;
		/**
		 * Set when a ReloadTask is posted. While it is set, no further reload is posted and the
		 * run loop draws nothing.
		 */
		private final AtomicBoolean loadingTiles = new AtomicBoolean(false);
		/**
		 * Number of frames still to draw. Input adds to it, the run loop draws one frame per
		 * iteration and clamps it between 0 and 20, and ReloadCallback pushes it strongly negative
		 * while a region loads.
		 */
		private int redrawCount;
		private boolean habitatsDirty;
		/**
		 * Render-thread copy of cachedPoints, drawn as circles on the political map.
		 */
		private final List pointsSnapshot;
		private final HabitatMapView view;
		/**
		 * Tile the off-screen arrow points at, set from the current habitat.
		 */
		private Point arrowTile = new Point();

		public MapRenderThread(HabitatMapView _view, SurfaceHolder sf, MapBitmapCache _groundRenderer, TileMap _habitatCache, LayoutProvider _groundTiles, MapSelection _mapUpdates,
				SparseArray _diplomacy, String _distanceFormat, Bitmap _arrowBitmap, TextEmojiParser _emojiParser, DeviceProfile _tilePainter, BkContext context)
		{
			this.appContext = context;
			this.setName("MapCanvasRenderThread");
			view = _view;
			surfaceHolder = sf;
			habitatCache = _habitatCache;
			groundTiles = _groundTiles;
			mapUpdates = _mapUpdates;
			groundRenderer = _groundRenderer;
			colorByDiplomacy = _diplomacy;
			emojiParser = _emojiParser;
			distanceFormat = _distanceFormat;
			arrowBitmap = _arrowBitmap;
			tilePainter = _tilePainter;
			habitatsDirty = true;
			pointsSnapshot = new ArrayList();
			dayGlueColor = view.getResources().getColor(R.color.map_glue_day);
			nightGlueColor = view.getResources().getColor(R.color.map_glue_night);
			arrowState = new ArrowState(context);
			labelState = new LabelState();
			gridState = new GridState();
			// Starts at 1 so the first loop iteration draws a frame.
			redrawCount = 1;
			Drawable p = u.a_2.f(context, R.drawable.map_reserved_player);
			Drawable a = u.a_2.f(context, R.drawable.map_reserved_alliance);
			Drawable f = u.a_2.f(context, R.drawable.map_reserved_foreign_alliance);
			playerBitmap = ((BitmapDrawable) p).getBitmap();
			allianceBitmap = ((BitmapDrawable) a).getBitmap();
			foreignAllianceBitmap = ((BitmapDrawable) f).getBitmap();
		}

		/**
		 * Undoes the odd-row half-tile shift before truncating. Example: (3.7, 5.2) has odd row 5,
		 * so x becomes 3.2 and the result is (3,5); (3.3, 5.2) becomes 2.8 and gives (2,5). The
		 * int casts truncate toward zero.
		 */
		private Point pointFromTile(float[] xy)
		{
			int y = (int) (xy[1]);
			float x = xy[0];
			if ((y & 1) != 0)
			{
				x += -0.5f;
			}
			return new Point((int) (x), (int) y);
		}

		/**
		 * Rebuilds the current mode's matrix from scratch so the given tile sits at the view
		 * center, keeping the current zoom. The scale is read before setTranslate discards it.
		 * Example, normal mode: view 1080x1920, tile (10,4), scale 0.5. The tile's pixel center
		 * (2688,432) is moved by -2560,-384 and then +412,+912 to (540,960), which the final scale
		 * about the view center leaves in place.
		 */
		private void updateTransform(Point center)
		{
			switch (view.getMapController().mapState)
			{
				case NORMAL_MAP:
					// Move the center tile to the origin
					float s = getNormalScale();
					normalMatrix.setTranslate(-center.x * 256, -center.y * 96);

					// Now move so that (0,0) is in the center of the view
					normalMatrix.postTranslate((viewWidth / 2) - 128, (viewHeight / 2) - 48);

					// Offset for odd rows
					if ((center.y & 1) != 0)
					{
						// Odd rows are drawn half a tile (128 px) further right, so this pulls
						// them back to the center.
						normalMatrix.postTranslate(-128, 0);
					}

					// Scale so that zoomed-in view still has center at the
					// center of view.
					normalMatrix.postScale(s, s, viewWidth / 2, viewHeight / 2);
					break;
				case POLITICAL_MAP:
					s = getPoliticalScale();
					// Political mode works directly in tile units, so the odd-row correction is
					// half a unit.
					politicalMatrix.setTranslate(-center.x, -center.y);
					politicalMatrix.postTranslate((viewWidth / 2), (viewHeight / 2));
					if ((center.y & 1) != 0)
					{
						politicalMatrix.postTranslate(-0.5f, 0);
					}
					politicalMatrix.postScale(s, s, viewWidth / 2, viewHeight / 2);
					break;
			}
			redrawCount += 4;
		}

		/**
		 * Draws nothing while the target tile's center is on screen. Otherwise it takes the
		 * direction from the view center to the target in tile units, chooses the screen edge by
		 * comparing that angle with the angles of the view diagonals, and places the arrow on that
		 * edge pointing toward the target, with a distance label.
		 */
		private void drawArrow(Canvas c, Matrix world)
		{
			// The arrow targets the center of the tile; it is only drawn when
			// that point lies outside the view
			arrowState.arrowTilePos[0] = arrowTile.x + (((arrowTile.y & 1) != 0) ? 0.5f : 0) + 0.5f;
			arrowState.arrowTilePos[1] = arrowTile.y + 0.5f;
			world.mapPoints(arrowState.arrowTilePos);
			Rect viewRect = arrowState.arrowBounds;
			viewRect.left = 0;
			viewRect.top = 0;
			viewRect.right = c.getWidth();
			viewRect.bottom = c.getHeight();
			if (!viewRect.contains((int) arrowState.arrowTilePos[0], (int) arrowState.arrowTilePos[1]))
			{
				float targetX = arrowTile.x + 0.5f + (((arrowTile.y & 1) != 0) ? 0.5f : 0);
				float targetY = arrowTile.y + 0.5f;

				// map the view center back to tile coordinates
				Matrix inverse = arrowState.inverseMatrix;
				inverse.reset();
				world.invert(inverse);
				arrowState.viewCenter[0] = viewWidth / 2;
				arrowState.viewCenter[1] = viewHeight / 2;
				arrowState.viewCenterTile[1] = 0;
				arrowState.viewCenterTile[0] = 0;
				inverse.mapPoints(arrowState.viewCenterTile, arrowState.viewCenter);

				// calculate slope of arrow in tile units
				float angleX = (targetX - arrowState.viewCenterTile[0]) / 96.0f;
				float angleY = (targetY - arrowState.viewCenterTile[1]) / 256.0f;
				float arrowPositionX;
				float arrowPositionY;
				c.save();
				// atan2(-y, -x) + π gives the same direction as atan2(y, x), shifted into the
				// range 0 to 2π, so all the edge comparisons below work on that single range.
				float angle = (float) Math.atan2(-angleY, -angleX) + 3.141592f;
				// Angle of the view diagonal; the four boundaries computed from it split the full
				// circle into one sector per screen edge.
				float angleDiag = (float) Math.atan2(viewWidth, viewHeight);
				float angleUL = angleDiag + 1.570796f;
				float angleUR = 1.570796f - angleDiag;
				float angleLL = angleUL + 3.141592f;
				float angleLR = angleUR + 3.141592f;
				if (angleUR <= angle && angle <= angleUL)
				{
					// Bottom edge: x moves from the center by the direction's ratio scaled to half
					// the height.
					arrowPositionX = (c.getWidth() / 2) + (c.getHeight() / 2) * (angleX / angleY);
					arrowPositionY = c.getHeight();
				}
				else if (angleUL <= angle && angle <= angleLR)
				{
					arrowPositionX = 0;
					arrowPositionY = (c.getHeight() / 2) - (c.getWidth() / 2) * (angleY / angleX);
				}
				else if (angleLR <= angle && angle <= angleLL)
				{
					arrowPositionX = (c.getWidth() / 2) - (c.getHeight() / 2) * (angleX / angleY);
					arrowPositionY = 0;
				}
				else
				{
					arrowPositionX = c.getWidth();
					arrowPositionY = (c.getHeight() / 2) + (c.getWidth() / 2) * (angleY / angleX);
				}
				c.translate(arrowPositionX, arrowPositionY);
				c.rotate((angle / 3.141592f) * 180.0f);
				c.scale(arrowState.arrowScale, arrowState.arrowScale);
				// Drawn with its right middle at the origin, so after the rotation the arrow's tip
				// touches the screen edge point.
				c.drawBitmap(arrowBitmap, -arrowBitmap.getWidth(), -arrowBitmap.getHeight() * 0.5f, null);
				arrowState.arrowPosition[0] = arrowPositionX;
				arrowState.arrowPosition[1] = arrowPositionY;
				arrowState.arrowUnit[0] = 0;
				arrowState.arrowUnit[1] = 1;
				// Maps the arrow's screen position back to tile coordinates so the label shows the
				// distance from that edge point to the target.
				inverse.mapPoints(arrowState.arrowUnit, arrowState.arrowPosition);

				int dist = GridMath.distance(arrowState.arrowUnit[0], arrowState.arrowUnit[1], targetX, targetY);
				if (dist != arrowState.lastLabelValue)
				{
					arrowState.lastLabelValue = dist;
					// Ellipsized to 120 px and cached in arrowState until the distance changes.
					arrowState.label = TextUtils.ellipsize(String.format(this.distanceFormat, dist), textPaint, 120, TextUtils.TruncateAt.END).toString();
				}
				String label = arrowState.label;
				// For angles between π/2 and 3π/2 the text would be upside down, so it is turned
				// by a further 180 degrees and drawn at a different offset.
				if (1.570796f <= angle && angle <= 4.712388f)
				{
					c.save();
					c.rotate(180.0f);
					c.drawText(label, 24, 8, textPaint);
					c.restore();
				}
				else
				{
					c.drawText(label, -arrowBitmap.getWidth() + 20, -arrowBitmap.getHeight() * 0.5f + 32, textPaint);
				}
				c.restore();
			}
		}

		private void drawNormalMap(Canvas c, long time)
		{
			// The world matrix is used only to find the visible tile range; drawing itself runs
			// under normalMatrix, in pixel units where a tile is 256 by 96.
			Matrix world = labelState.normalWorld;
			world.reset();
			world.set(normalMatrix);
			world.preConcat(normalTileMatrix);
			Bitmap[] groundTileBitmaps = nightMode ? groundRenderer.nightGroundBitmaps : groundRenderer.dayGroundBitmaps;
			// Ground bitmaps are loaded lazily for the current mode. If they are still null the
			// frame is skipped after a warning, and the run loop then posts the untouched canvas.
			if (groundTileBitmaps == null)
			{
				groundRenderer.loadGroundBitmaps(nightMode);
				groundTileBitmaps = nightMode ? groundRenderer.nightGroundBitmaps : groundRenderer.dayGroundBitmaps;
			}

			if (groundTileBitmaps == null)
			{
				// Log and skip this frame.
				RuntimeException ex = new RuntimeException("Ground images are null for " + (nightMode ? "night" : "day") + " mode");
				AppLogger.logWarning(this.getClass().getName(), ex.getLocalizedMessage(), ex);
				return;
			}
			c.drawColor(nightMode ? nightGlueColor : dayGlueColor);
			c.save();
			c.concat(normalMatrix);

			// Paint the ground tile bitmap on each tile
			Matrix inverseMatrix = labelState.normalInverse;
			inverseMatrix.reset();
			world.invert(inverseMatrix);
			labelState.screenMin[1] = labelState.screenMin[0] = 0;
			labelState.screenMax[1] = labelState.screenMax[0] = 0;
			labelState.tileMin[1] = labelState.tileMin[0] = 0;
			labelState.tileMax[1] = labelState.tileMax[0] = 0;
			labelState.screenMax[0] = viewWidth;
			labelState.screenMax[1] = viewHeight;
			inverseMatrix.mapPoints(labelState.tileMin, labelState.screenMin);
			inverseMatrix.mapPoints(labelState.tileMax, labelState.screenMax);
			// Two extra tiles on every side cover tiles that are only partly visible and the
			// half-tile shift of odd rows.
			int minX = (int) (labelState.tileMin[0] - 2);
			int maxX = (int) (labelState.tileMax[0] + 2);
			int minY = (int) (labelState.tileMin[1] - 2);
			int maxY = (int) (labelState.tileMax[1] + 2);
			HabitatBlock h = null;
			for (int j = minY; j <= maxY; j++)
			{
				for (int i = minX; i <= maxX; i++)
				{
					SeededRandom seededRandom = SeededRandom.getInstance();
					// Seeding with i*j makes the choice fixed per tile, so a tile shows the same
					// image on every frame. Tiles whose coordinates have the same product, such as
					// (2,3) and (3,2), get the same image.
					seededRandom.setSeed(i * j);

					// Pick one of a few possible images for the tile
					int whichImage = SeededRandom.getInstance().nextInt(groundRenderer.groundImageCount);
					Bitmap b = groundTileBitmaps[whichImage];
					// Odd rows are shifted half a tile right.
					float tileX = i + ((j & 1) * .5f);
					float bitmapX = (tileX * 256);
					float tileY = j;
					float bitmapY = (tileY * 96);
					MapBitmapCache.drawScaledBitmap(c, b, bitmapX, bitmapY, tilePainter);
					// A block is looked up again only when the current one does not cover this
					// tile, so neighboring tiles reuse the same block. A missing or expired block
					// triggers at most one pending reload, covering the whole visible range.
					if (h == null || !h.getBounds().contains(i, j))
					{
						h = habitatCache.getBlock(i, j);
						if (!loadingTiles.get() && (h == null || h.isExpiredAt(time)))
						{
							loadingTiles.set(true);
							view.getMapController().getActivity().runOnUiThread(new ReloadTask(this, minX, maxX, minY, maxY));
						}
					}
					if (h != null && h.getBounds().contains(i, j))
					{
						// Block contents are indexed by row, then column, relative to the block's
						// top-left tile.
						int x = i - h.getBounds().left;
						int y = j - h.getBounds().top;
						PublicHabitat curHabitat = h.getHabitats()[y][x];
						if (curHabitat != null)
						{
							// Look up the habitat bitmap for this ground image,
							// level and day/night mode
							int combinedKey = MapBitmapCache.computeHabitatKey(whichImage, curHabitat.level, nightMode, (!curHabitat.isFree()));
							Bitmap habitatBitmap = groundRenderer.getHabitatBitmap(combinedKey, curHabitat);

							if (habitatBitmap != null)
							{
								MapBitmapCache.drawScaledBitmap(c, habitatBitmap, bitmapX, bitmapY, tilePainter);
								float textHalfSize = 128;
								CharSequence labelText;
								float width;
								// Fitting emoji-parsed names to 256 px is done once per habitat id
								// and then served from the cache.
								Pair oldValue = (Pair) labelState.labelPairCache.get(curHabitat.getId());
								if (oldValue == null)
								{
									Pair cs = Strings.fitTextToWidth(emojiParser.parse(curHabitat.getDisplayName(appContext)), labelPaint, 256);
									labelText = (CharSequence) cs.first;
									width = (Float) cs.second;
									labelState.labelPairCache.put(curHabitat.getId(), cs);
								}
								else
								{
									labelText = (CharSequence) oldValue.first;
									width = (Float) oldValue.second;
								}
								// The label is centered horizontally on the tile (128 px is half
								// its width), with its baseline 90 px below the tile's top. The
								// box reaches 27 px above and 33 px below that baseline, plus 3 px
								// on each side of the text.
								float centerX = bitmapX + textHalfSize;
								float centerY = bitmapY + 90;
								labelState.labelBounds.left = centerX - (width / 2) - 3;
								labelState.labelBounds.top = centerY - 3 - 24;
								labelState.labelBounds.right = centerX + (width / 2) + 3;
								labelState.labelBounds.bottom = centerY + 9 + 24;
								Paint diplomacyPaint = (Paint) colorByDiplomacy.get(curHabitat.getDiplomacy());

								// A triangle wave over 2 s drives the blend. p rises from 0 to 1
								// in the first second and falls back in the next, and alpha =
								// (1-p)^3 + p^3 is the highlight's weight. Example: 500 ms into
								// the cycle, p = 0.5 and alpha = 0.25, so the fill is 75%
								// diplomacy color and 25% highlight; at p = 0 or 1 it is pure
								// highlight.
								if (curHabitat.getHighlightColor() != -1)
								{
									// pulse the label color towards the highlight color
									float p = (System.currentTimeMillis() % 2000) / 1000f;
									if (p > 1)
									{
										p = 2 - p;
									}
									float alpha = (float) (Math.pow(1 - p, 3) + Math.pow(p, 3));
									int fillR = (diplomacyPaint.getColor() & 0xff0000) >> 16;
									int fillG = (diplomacyPaint.getColor() & 0x00ff00) >> 8;
									int fillB = (diplomacyPaint.getColor() & 0x0000ff);
									int targetR = (curHabitat.getHighlightColor() & 0xff0000) >> 16;
									int targetG = (curHabitat.getHighlightColor() & 0x00ff00) >> 8;
									int targetB = curHabitat.getHighlightColor() & 0x0000ff;
									fillR = (int) Math.round((fillR * (1 - alpha)) + (targetR * alpha));
									fillG = (int) Math.round((fillG * (1 - alpha)) + (targetG * alpha));
									fillB = (int) Math.round((fillB * (1 - alpha)) + (targetB * alpha));
									// -0x1000000 is 0xFF000000 as an int, so the blended color is
									// fully opaque.
									final int attackColor = -0x1000000 + (fillR << 16) + (fillG << 8) + fillB;
									fillPaint.setColor(attackColor);
									// Keeps frames coming while a highlighted habitat is drawn, so
									// the pulse animates.
									redrawCount += 1;
								}
								else
								{
									fillPaint.setColor(diplomacyPaint.getColor());
								}
								// Diplomacy values 7 and 0 get the white label paint; all others
								// get the black one.
								Paint labelTextPaint = (curHabitat.getDiplomacy() == 7 || curHabitat.getDiplomacy() == 0) ? labelPaint
										: shadowPaint;
								c.drawRoundRect(labelState.labelBounds, 5f, 5f, fillPaint);
								drawSpannedText(c, labelText, centerX, centerY, labelTextPaint, labelState.labelBounds.left + 3);
								CharSequence labelOwnerText;
								// Point counts are cached as strings so equal values share one
								// string instead of being formatted every frame.
								String cached = (String) labelState.labelTextCache.get(curHabitat.getPoints());
								if (cached == null)
								{
									cached = String.valueOf(curHabitat.getPoints());
									labelState.labelTextCache.put(curHabitat.getPoints(), cached);
								}
								labelOwnerText = cached;
								c.drawText(labelOwnerText, 0, labelOwnerText.length(), centerX, centerY + 3 + 24, labelTextPaint);
								// The player and alliance icons are alternatives drawn at the left
								// of the label. The foreign-alliance icon is checked on its own
								// and drawn right-aligned at the other side, so it can appear
								// together with either of them.
								if (curHabitat.isReservedByPlayer())
								{
									c.drawBitmap(playerBitmap, centerX - 90, bitmapY + 10, null);
								}
								else if (curHabitat.isReservedByAlliance())
								{
									c.drawBitmap(allianceBitmap, centerX - 90, bitmapY + 10, null);
								}
								if (curHabitat.isReservedByForeignAlliance())
								{
									c.drawBitmap(foreignAllianceBitmap, centerX + 90 - foreignAllianceBitmap.getWidth(), bitmapY + 10, null);
								}
							}
						}
					}
				}
			}
			// Restored before the arrow so the arrow is drawn in plain screen pixels.
			c.restore();
			this.drawArrow(c, world);
		}

		/**
		 * Draws the political overview under politicalMatrix, where one unit is one tile. It draws
		 * layout bitmaps for the visible range, circles for the snapshot points, the selected
		 * point and the current habitat, and then a hexagonal range ring with labels for each grid
		 * level around the current habitat.
		 */
		private void drawPoliticalMap(Canvas c)
		{
			Matrix world = gridState.politicalWorld;
			world.reset();
			world.set(politicalMatrix);
			world.preConcat(politicalTileMatrix);
			c.concat(politicalMatrix);
			Matrix inverseMatrix = gridState.politicalInverse;
			inverseMatrix.reset();
			world.invert(inverseMatrix);
			gridState.screenMin[1] = gridState.screenMin[0] = 0;
			gridState.screenMax[1] = gridState.screenMax[0] = 0;
			gridState.tileMin[1] = gridState.tileMin[0] = 0;
			gridState.tileMax[1] = gridState.tileMax[0] = 0;
			gridState.screenMax[0] = viewWidth;
			gridState.screenMax[1] = viewHeight;
			inverseMatrix.mapPoints(gridState.tileMin, gridState.screenMin);
			inverseMatrix.mapPoints(gridState.tileMax, gridState.screenMax);

			c.save();
			// Layout bitmaps are placed at 64-unit steps inside this half-scale block; circles and
			// rings after the restore use tile units directly.
			c.scale(0.5f, 0.5f);
			int minX = (int) (gridState.tileMin[0]);
			int maxX = Math.round(gridState.tileMax[0]);
			int minY = (int) (gridState.tileMin[1]);
			int maxY = Math.round(gridState.tileMax[1]);

			for (int j = minY; j <= maxY; j++)
			{
				for (int i = minX; i <= maxX; i++)
				{
					Bitmap layout = groundTiles.createLayout(i, j, minX, maxX, minY, maxY).bitmap;
					c.drawBitmap(layout, i * 64, j * 64, null);
				}
			}
			c.restore();

			for (Iterator iter = pointsSnapshot.iterator(); iter.hasNext();)
			{
				int[] point = (int[]) iter.next();
				float halfTile = 0;
				if ((point[1] & 1) != 0)
				{
					halfTile = 0.5f;
				}
				// Circles are drawn at the tile plus a quarter, with odd rows shifted by half a
				// tile as on the normal map.
				float tileX = point[0] + 0.25f + halfTile;
				float tileY = point[1] + 0.25f;
				c.drawCircle(tileX, tileY, 0.5f, gridPaint);
			}
			Point myPoint = mapUpdates.selectedPoint;
			if (myPoint != null)
			{
				float halfTile = 0;
				if ((myPoint.y & 1) != 0)
				{
					halfTile = 0.5f;
				}
				float x = myPoint.x + 0.25f + halfTile;
				float y = myPoint.y + 0.25f;
				c.drawCircle(x, y, 0.5f, gridPaint);
			}
			myPoint = new Point(view.getMapController().getBkContext().session.getCurrentHabitat().getMapX(), view.getMapController().getBkContext().session.getCurrentHabitat().getMapY());
			float halfTile = 0;
			if ((myPoint.y & 1) != 0)
			{
				halfTile = 0.5f;
			}
			float cy = myPoint.y + 0.25f;
			float cx = myPoint.x + 0.25f + halfTile;
			c.drawCircle(cx, cy, 0.5f, gridPaint);
			// For level L each ring has the six vertices (cx±L/2, cy−L), (cx±L, cy) and (cx±L/2,
			// cy+L). Example: center (100,50) and L = 10 give (105,40), (110,50), (105,60),
			// (95,60), (90,50), (95,40). The level is written next to each vertex, nudged outward.
			for (int level : gridLevels)
			{
				// level / 2 is integer division, so odd levels lose the half: 15 gives 7.
				float subLevel = level / 2;
				float leftX = cx - level;
				float rightX = cx + level;
				float topY = cy - level;
				float bottomY = cy + level;
				float subLeftX = cx - subLevel;
				float subRightX = cx + subLevel;
				float[] verticesFlat = gridState.gridLines;
				verticesFlat[0] = subRightX;
				verticesFlat[1] = topY;
				verticesFlat[2] = rightX;
				verticesFlat[3] = cy;
				verticesFlat[4] = rightX;
				verticesFlat[5] = cy;
				verticesFlat[6] = subRightX;
				verticesFlat[7] = bottomY;
				verticesFlat[8] = subRightX;
				verticesFlat[9] = bottomY;
				verticesFlat[10] = subLeftX;
				verticesFlat[11] = bottomY;
				verticesFlat[12] = subLeftX;
				verticesFlat[13] = bottomY;
				verticesFlat[14] = leftX;
				verticesFlat[15] = cy;
				verticesFlat[16] = leftX;
				verticesFlat[17] = cy;
				verticesFlat[18] = subLeftX;
				verticesFlat[19] = topY;
				verticesFlat[20] = subLeftX;
				verticesFlat[21] = topY;
				verticesFlat[22] = subRightX;
				verticesFlat[23] = topY;
				c.drawLines(verticesFlat, 0, 24, strokePaint);
				c.drawText(String.valueOf(level), subRightX + 1, topY - 2 + 1, gridLabelPaint);
				c.drawText(String.valueOf(level), rightX + 2, cy + 1, gridLabelPaint);
				c.drawText(String.valueOf(level), subRightX + 1, bottomY + 2 + 1, gridLabelPaint);
				c.drawText(String.valueOf(level), subLeftX - 1, bottomY + 2 + 1, gridLabelPaint);
				c.drawText(String.valueOf(level), leftX - 2, cy + 1, gridLabelPaint);
				c.drawText(String.valueOf(level), subLeftX - 1, topY - 2 + 1, gridLabelPaint);
			}
		}

		/**
		 * Labels with CustomTypefaceSpan runs are drawn piece by piece, left-aligned from
		 * labelLeft, switching typeface per run and advancing by each piece's measured width.
		 * Anything else is drawn as one centered string. Example: "abcde" with a span over 2..4
		 * draws "ab" in the default font, "cd" in the span's font, then "e" in the default font.
		 */
		private void drawSpannedText(Canvas c, CharSequence labelText, float bitmapX, float bitmapY, Paint labelTextPaint, float labelLeft)
		{
			if (labelText instanceof Spanned)
			{
				Spanned st = (Spanned) labelText;
				CustomTypefaceSpan[] spans = st.getSpans(0, labelText.length(), CustomTypefaceSpan.class);
				if (spans != null && spans.length > 0)
				{
					labelTextPaint.setTextAlign(Paint.Align.LEFT);
					int pos = 0;
					int sp = 0;
					float centerX = labelLeft;
					Typeface defaultFont = labelTextPaint.getTypeface();
					while (pos < labelText.length())
					{
						int nextSp = sp < spans.length ? st.getSpanStart(spans[sp]) : st.length();
						if (nextSp > pos)
						{
							labelTextPaint.setTypeface(defaultFont);
							c.drawText(st, pos, nextSp, centerX, bitmapY, labelTextPaint);
							float l = labelTextPaint.measureText(st.subSequence(pos, nextSp).toString());
							centerX += l;
							pos = nextSp;
						}
						int end = sp < spans.length ? st.getSpanEnd(spans[sp]) : 0;
						if (end != 0)
						{
							labelTextPaint.setTypeface(spans[sp].getTypeface());
							c.drawText(st, pos, end, centerX, bitmapY, labelTextPaint);
							float l = labelTextPaint.measureText(st.subSequence(pos, end).toString());
							centerX += l;
							pos = end;
							sp++;
						}
					}
					// Restores the centered alignment and default font that every other label draw
					// expects from the shared paint.
					labelTextPaint.setTextAlign(Paint.Align.CENTER);
					labelTextPaint.setTypeface(defaultFont);
					return;
				}
			}
			c.drawText(labelText, 0, labelText.length(), bitmapX, bitmapY, labelTextPaint);
		}

		/**
		 * Element 0 is the x scale. It serves as the zoom because these matrices are only
		 * translated and uniformly scaled in this class.
		 */
		private float getNormalScale()
		{
			float[] floats = new float[9];
			normalMatrix.getValues(floats);
			return floats[0];
		}

		private float getPoliticalScale()
		{
			float[] floats = new float[9];
			politicalMatrix.getValues(floats);
			return floats[0];
		}

		/**
		 * A step that would leave the allowed range is dropped rather than clamped. Example:
		 * normal scale 0.9 with zoom 1.2 would give 1.08, above the 1.0 maximum, so nothing
		 * changes. Accepted scales are written to preferences so applyDefaultScale can restore
		 * them.
		 */
		public void zoomBy(float zoom, float x, float y)
		{
			SharedPreferences prefs = this.appContext.getPreferences();
			switch (view.getMapController().mapState)
			{
				case NORMAL_MAP:
					float factor = (getNormalScale() * zoom);
					if (factor > normalMaxScale || factor < normalMinScale)
					{
						return;
					}
					normalMatrix.postScale(zoom, zoom, x, y);
					prefs.edit().putFloat("KEY_MAP_SCALE", factor).apply();
					break;
				case POLITICAL_MAP:
					float polFactor = (getPoliticalScale() * zoom);
					if (polFactor > politicalMaxScale || polFactor < politicalMinScale)
					{
						return;
					}
					politicalMatrix.postScale(zoom, zoom, x, y);
					prefs.edit().putFloat("KEY_POL_MAP_SCALE", polFactor).apply();
					break;
			}
			redrawCount += 1;
		}

		public void setRunning(boolean running)
		{
			this.running.set(running);
		}

		/**
		 * Inverts the normal world matrix to get tile coordinates, undoes the odd-row shift, then
		 * searches the block for a habitat at exactly that tile. Example: a tap mapping to (4.3,
		 * 7.6) has odd row 7, so x becomes 3.8 and the habitat at (3,7) is looked for. It returns
		 * null when the block is not loaded or the tile is empty.
		 */
		public PublicHabitat getHabitatAt(float screenX, float screenY)
		{
			Matrix fullProjection = new Matrix();
			fullProjection.set(normalMatrix);
			fullProjection.preConcat(normalTileMatrix);
			Matrix inverseProjection = new Matrix();
			fullProjection.invert(inverseProjection);
			float[] screenPosition = new float[] { screenX, screenY };
			float[] tilePosition = new float[] { 0, 0 };
			inverseProjection.mapPoints(tilePosition, screenPosition);
			int ty = (int) tilePosition[1];
			float tx = tilePosition[0];
			if ((ty & 1) != 0)
			{
				tx = (float) (tx - 0.5);
			}
			int finalX = (int) tx;
			HabitatBlock h = habitatCache.getBlock(finalX, ty);
			if (h != null && h.getHabitats() != null)
			{
				for (PublicHabitat[] habitats : h.getHabitats())
				{
					for (PublicHabitat ph : habitats)
					{
						if (ph != null && ph.getMapX() == finalX && ph.getMapY() == ty)
						{
							return ph;
						}
					}
				}
			}
			return null;
		}

		/**
		 * Rings are placed every 10 up to the range derived from the habitat's points, and the
		 * last ring sits at the exact range. Example: 347 points with sizeMod 10 give 34, 3 rings,
		 * [10,20,34]; 360 points give 36, which rounds up to 4 rings, [10,20,30,36]. Below 5 there
		 * are no rings, and sizeMod 0 keeps the previous levels.
		 */
		public void updateGridLevels(Habitat rootHabitat, double sizeMod)
		{
			if (sizeMod == 0)
			{
				return;
			}
			int sizePoints = (int) (rootHabitat.getPoints() / sizeMod);
			int coarseMaxLevel = (sizePoints / 10) + ((sizePoints % 10) >= 5 ? 1 : 0);
			int[] newLevels = new int[coarseMaxLevel];
			for (int i = 0; i < coarseMaxLevel - 1; i++)
			{
				newLevels[i] = (i + 1) * 10;
			}
			if (coarseMaxLevel > 0)
			{
				newLevels[coarseMaxLevel - 1] = sizePoints;
			}
			gridLevels = newLevels;
		}

		/**
		 * The pivot passed to setScale has no effect: updateTransform reads only the scale and
		 * then rebuilds the matrix with setTranslate, centering the given tile at the mode's
		 * minimum scale.
		 */
		public void zoomAround(int iCurTileX, int iCurTileY)
		{
			switch (view.getMapController().mapState)
			{
				case NORMAL_MAP:
					normalMatrix.setScale(normalMinScale, normalMinScale, iCurTileX, iCurTileY);
					updateTransform(new Point(iCurTileX, iCurTileY));
					break;
				case POLITICAL_MAP:
					politicalMatrix.setScale(politicalMinScale, politicalMinScale, iCurTileX, iCurTileY);
					updateTransform(new Point(iCurTileX, iCurTileY));
					break;
			}
			redrawCount += 1;
		}

		/**
		 * Empties the shared point list and marks it dirty, so the political snapshot becomes
		 * empty on the next iteration. A null home keeps the controller's saved point, which must
		 * then be non-null because updateTransform dereferences it.
		 */
		public void resetView(Point home)
		{
			cachedPoints.clear();
			habitatsDirty = true;
			if (home != null)
			{
				view.getMapController().setSavedPoint(home);
			}
			updateTransform(view.getMapController().getSavedPoint());
		}

		/**
		 * Tablets start at each mode's minimum scale and other devices at the maximum, unless a
		 * stored scale exists. The scale is post-multiplied, which gives a pure scale only because
		 * initPaints calls this on matrices that have not been changed yet.
		 */
		public void applyDefaultScale()
		{
			float normalScale = (view.deviceType == IDeviceProfile.ScreenSpec.TABLET) ? normalMinScale : normalMaxScale;
			float politicalScale = (view.deviceType == IDeviceProfile.ScreenSpec.TABLET) ? politicalMinScale : politicalMaxScale;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
			if (prefs.contains("KEY_MAP_SCALE"))
			{
				normalScale = prefs.getFloat("KEY_MAP_SCALE", normalMinScale);
			}
			normalMatrix.postScale(normalScale, normalScale);
			if (prefs.contains("KEY_POL_MAP_SCALE"))
			{
				politicalScale = prefs.getFloat("KEY_POL_MAP_SCALE", politicalMinScale);
			}
			politicalMatrix.postScale(politicalScale, politicalScale);
		}

		@Override
		public void run()
		{
			// Each iteration copies pending points, resets the cached layouts when the selection
			// changed, draws one frame if frames are owed and no load is pending, then sleeps out
			// the rest of a 20 ms slot.
			while (running.get())
			{
				final long start = TimeUtils.currentTime();
				if (habitatsDirty)
				{
					pointsSnapshot.clear();
					pointsSnapshot.addAll(cachedPoints);
					habitatsDirty = false;
					redrawCount += 1;
				}
				if (mapUpdates.hasChanged())
				{
					groundTiles.reset();
					redrawCount += 1;
				}
				// Negative values left by ReloadCallback are reset to zero here once the loop sees
				// them.
				if (redrawCount < 0)
				{
					redrawCount = 0;
				}
				if (redrawCount > 0 && !loadingTiles.get())
				{
					// At most 20 frames are owed at any time, so a burst of input cannot keep the
					// thread drawing long after it stops.
					if (redrawCount > 20)
					{
						redrawCount = 20;
					}
					redrawCount -= 1;
					Canvas c = surfaceHolder.lockCanvas();
					// When no canvas is available the frame is dropped; the count was already
					// decremented.
					if (c == null)
					{
						continue;
					}
					switch (view.getMapController().mapState)
					{
						case NORMAL_MAP:
							drawNormalMap(c, start);
							break;
						case POLITICAL_MAP:
							drawPoliticalMap(c);
							break;
					}
					try
					{
						surfaceHolder.unlockCanvasAndPost(c);
					}
					catch (IllegalArgumentException e)
					{
						AppLogger.logException(getName(), e);
						// A failed post stops the loop, which then clears the bitmap caches below.
						running.set(false);
					}
				}
				long sleepTime = start + 20 - TimeUtils.currentTime();
				if (sleepTime > 0)
				{
					if (running.get())
					{
						try
						{
							sleep(sleepTime);
						}
						catch (InterruptedException e)
						{
							AppLogger.logFine(this.getClass().getName(), "Thread interrupted");
						}
					}
				}
			}
			// The bitmaps in the shared cache are released when the thread stops; drawNormalMap
			// reloads the ground bitmaps on demand.
			if (groundRenderer != null)
			{
				groundRenderer.clearHabitatBitmaps();
				groundRenderer.clearGroundBitmaps();
			}
		}

		/**
		 * Maps the view center back to a tile. In normal mode this goes through the tile matrix as
		 * well; in political mode politicalMatrix already works in tile units.
		 */
		public Point getCenterPoint()
		{

			Matrix f = new Matrix();
			Matrix i = new Matrix();
			float[] result = new float[] { viewWidth / 2, viewHeight / 2 };
			float[] mappedOutput = new float[] { 0, 0 };
			switch (view.getMapController().mapState)
			{
				case NORMAL_MAP:
					f.set(normalMatrix);
					f.preConcat(normalTileMatrix);
					f.invert(i);
					i.mapPoints(mappedOutput, result);
					return pointFromTile(mappedOutput);
				case POLITICAL_MAP:
					f.set(politicalMatrix);
					f.invert(i);
					i.mapPoints(mappedOutput, result);
					return pointFromTile(mappedOutput);
			}
			throw new IllegalStateException("this map view is in an undefined state");
		}

		/**
		 * The rectangle's top-left is the tile's position, shifted half a tile right on odd rows
		 * and half a row up, mapped through the normal world matrix. Its size is one 256 by 96
		 * tile times the current zoom. A null rect throws.
		 */
		protected void computeHabitatBounds(Rect r, PublicHabitat h)
		{
			if (r == null)
			{
				throw new RuntimeException("Attempting to get habitat bounds with null rect");
			}

			Matrix f = new Matrix();

			f.set(normalMatrix);
			f.preConcat(normalTileMatrix);

			float offsetX = h.getMapX();
			if ((h.getMapY() & 1) != 0)
			{
				offsetX += 0.5f;
			}
			float[] mappedInput = new float[] { offsetX, h.getMapY() - 0.5f };
			float[] mappedOutput = new float[2];
			f.mapPoints(mappedOutput, mappedInput);
			float scale = getNormalScale();

			float x = mappedOutput[0];
			float y = mappedOutput[1];
			r.set((int) x, (int) y, (int) (x + (256 * scale)), (int) (y + (96 * scale)));
		}

		public void initPaints()
		{
			// Normal zoom runs from 0.5 to 1.0 and political zoom from 10 to 20. These limits must
			// be set before applyDefaultScale, which reads them.
			normalMaxScale = 1.0f;
			normalMinScale = 0.5f;
			politicalMinScale = 10.0f;
			politicalMaxScale = 20f;

			normalTileMatrix.setScale(256, 96);
			politicalTileMatrix.setScale(64 / 2, 64 / 2);

			applyDefaultScale();

			labelPaint.setTextAlign(Paint.Align.CENTER);
			labelPaint.setAntiAlias(true);
			labelPaint.setSubpixelText(true);
			labelPaint.setColor(0xffffffff);
			labelPaint.setTextSize(24.0F);

			shadowPaint.setTextAlign(Paint.Align.CENTER);
			shadowPaint.setAntiAlias(true);
			shadowPaint.setSubpixelText(true);
			shadowPaint.setColor(0xff000000);
			shadowPaint.setTextSize(24.0F);

			fillPaint.setStyle(Paint.Style.FILL);
			strokePaint.setStrokeWidth(0);
			strokePaint.setColor(0xffffffff);
			strokePaint.setAntiAlias(true);
			gridPaint.setStrokeWidth(0.2f);
			gridPaint.setColor(MapSelection.HIGHLIGHT_COLOR);
			gridPaint.setAntiAlias(true);
			gridPaint.setStyle(Paint.Style.STROKE);
			// Grid label text is 2 units high because the political map draws in tile units that
			// are then enlarged 10 to 20 times.
			gridLabelPaint.setTextSize(2.0f);
			gridLabelPaint.setColor(0xffffffff);
			gridLabelPaint.setTextAlign(Paint.Align.CENTER);
			gridLabelPaint.setAntiAlias(true);

			this.textPaint.setColor(0xffffffff);
			this.textPaint.setTextSize(24.0f);
			this.textPaint.setAntiAlias(true);
		}

		/**
		 * The translation is applied after the scale, so it moves in screen pixels and scrolling
		 * speed does not depend on zoom. Each call also moves the controller's pending point to
		 * the new center tile.
		 */
		public void scrollBy(float xPixels, float yPixels)
		{
			redrawCount += 1;
			switch (view.getMapController().mapState)
			{
				case NORMAL_MAP:
					normalMatrix.postTranslate(-xPixels, -yPixels);
					break;
				case POLITICAL_MAP:
					politicalMatrix.postTranslate(-xPixels, -yPixels);
					break;
			}
			view.getMapController().setPendingPoint(getCenterPoint());
		}

		/**
		 * Uses politicalMatrix alone, matching political coordinates in tile units; it is called
		 * for political-map taps.
		 */
		public Point screenToTile(float screenPixelX, float screenPixelY)
		{
			Matrix i = new Matrix();
			Matrix f = politicalMatrix;
			f.invert(i);
			float[] in = new float[] { screenPixelX, screenPixelY };
			float[] out = new float[] { 0, 0 };
			i.mapPoints(out, in);
			return pointFromTile(out);
		}

		/**
		 * Copies the values of base into the current mode's matrix only; the other mode keeps its
		 * default.
		 */
		public void setBaseMatrix(Matrix base)
		{
			switch (view.getMapController().mapState)
			{
				case NORMAL_MAP:
					this.normalMatrix.set(base);
					break;
				case POLITICAL_MAP:
					this.politicalMatrix.set(base);
					break;
			}
		}
	}
}

/*
 * Shows a pannable, zoomable building map on a SurfaceView and routes touch input to a background
 * render thread. The constructor loads stage layouts from a binary plist asset, wires scroll, tap
 * and pinch gestures to the renderer's translate, selectAt and zoomAt, and starts the thread
 * before any surface exists. Surface callbacks later hand the holder and its size to the renderer.
 * Habitat selections reported back to this view are passed on to the listener set through
 * setOnBuildingSelectionListener.
 */
package app.mapview;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkSession;

import java.io.InputStream;
import java.util.Collection;

import app.util.AppLogger;

public class BuildingMapView extends SurfaceView implements SurfaceHolder.Callback, HabitatSelectionListener {
	private final BkContext context;
	private int surfaceHeight, surfaceWidth;
	private HabitatSelectionListener selectionListener;
	private final HabitatCanvasRenderThread renderer;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private final StageCollection stages;

	public BuildingMapView(BkContext context) {
		super(context);
		this.context = context;

		StageCollection stages = null;
		try {
			InputStream in = context.getResources().getAssets().open("BuildingStageOfExpansion.plist");
			NSObject plist = BinaryPropertyListParser.parse(in);
			stages = StageCollection.fromPlist(plist);
		} catch(Exception e) {
			AppLogger.logError(this.getClass().getName(), e.getLocalizedMessage(), e);
			// The cast is needed because null alone matches both the Collection and the
			// BuildingStage[] constructors.
			stages = new StageCollection((Collection) null);
		}
		this.stages = stages;

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the deltas since the previous scroll event, so the
				// map moves in step with the finger.
				BuildingMapView.getRenderer(BuildingMapView.this).translate(distanceX, distanceY);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				BuildingMapView.getRenderer(BuildingMapView.this).selectAt(e.getX(), e.getY());
				return true;
			}
		});
		this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = detector.getScaleFactor();
				float x = detector.getFocusX();
				float y = detector.getFocusY();
				BuildingMapView.getRenderer(BuildingMapView.this).zoomAt(scale, x, y);
				return true;
			}
		});
		// Each event goes to the scale detector first, then to the gesture detector. Only the
		// gesture detector's result is returned.
		OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				BuildingMapView.getScaleDetector(BuildingMapView.this).onTouchEvent(event);
				boolean result = BuildingMapView.getGestureDetector(BuildingMapView.this).onTouchEvent(event);
				return result;
			}
		};
		setOnTouchListener(touchListener);
		this.renderer = new HabitatCanvasRenderThread(stages, this, context.getResourceLoader(), context.renderSettings);
		// Without a session the renderer starts with no habitat; refreshSession can supply one
		// later.
		if ((context != null) && (context.session != null)) {
			this.renderer.setHabitat(context.session.getHabitat());
		}
		// The thread runs before a surface exists; the holder arrives later through surfaceCreated
		// or surfaceChanged.
		this.renderer.start();
	}

	/**
	 * Static accessors used by the anonymous listeners above to reach this view's fields.
	 */
	static GestureDetector getGestureDetector(BuildingMapView view) {
		return view.gestureDetector;
	}

	static ScaleGestureDetector getScaleDetector(BuildingMapView view) {
		return view.scaleDetector;
	}

	static HabitatCanvasRenderThread getRenderer(BuildingMapView view) {
		return view.renderer;
	}

	@Override
	public void onHabitatSelected(String baseIdentifier) {
		this.selectionListener.onHabitatSelected(baseIdentifier);
	}

	public BuildingStage findStage(String baseIdentifier) {
		return this.stages.findByBaseIdentifier(baseIdentifier);
	}

	/**
	 * Scales the stage's plist frame by the current zoom, then maps it into view coordinates and
	 * truncates to ints. For example, x=100, y=50, w=40, h=20 at zoom 0.5 gives RectF(50, 25, 70,
	 * 35) before mapToView.
	 */
	public Rect stageToRect(BuildingStage stage) {
		float z = this.renderer.computeZoom();
		float x1 = (float)stage.x * z;
		float y1 = (float)stage.y * z;
		float x2 = x1 + (float)stage.width * z;
		float y2 = y1 + (float)stage.height * z;
		RectF rect = new RectF(x1, y1, x2, y2);
		this.renderer.mapToView(rect);
		return new Rect((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
	}

	/**
	 * The stage rect is measured before the 0.9 zoom about the surface centre. The map is then
	 * shifted vertically by the gap between the two centres. With habitat centre 500 and target
	 * centre 200, translate(0, 300) is called.
	 */
	public void scrollToStage(BuildingStage stage, Rect target) {
		final Rect panelRect = stageToRect(stage);
		this.renderer.zoomAt((float)0.9, this.surfaceWidth / 2, this.surfaceHeight / 2);
		// The half height uses integer division: top 100, bottom 301 gives 100 + 100 = 200.
		float targetCenter = target.top + (target.bottom - target.top) / 2;
		float habitatCenter = panelRect.top + (panelRect.bottom - panelRect.top) / 2;
		this.renderer.translate(0, habitatCenter - targetCenter);
	}

	public void notifySelected(String baseIdentifier) {
		if (this.selectionListener != null) {
			this.selectionListener.onHabitatSelected(baseIdentifier);
		}
	}

	/**
	 * Clears the habitat before interrupting, so the thread has nothing left to draw while it
	 * stops.
	 */
	public void stopRenderer() {
		this.renderer.clearHabitat();
		this.renderer.interrupt();
	}
	
	public void pauseRenderer() {
		this.renderer.stopAnimations();
	}
	
	public void resumeRenderer() {
		this.renderer.resumeRendering();
	}

	public void destroyRenderer() {
		this.renderer.releaseBitmap();
	}
	
	public void refreshSession() {
		if ((context != null) && (context.session != null)) {
			renderer.setHabitat(context.session.getHabitat());
		}
	}
	
	/**
	 * Gestures are handled by the OnTouchListener, which Android calls before this method.
	 * Returning true marks any event that reaches here as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void setOnBuildingSelectionListener(HabitatSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * The stored width and height give scrollToStage its zoom centre.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		this.renderer.setSurface(holder);
		this.renderer.setViewSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.renderer.setSurface(holder);
	}

	/**
	 * Only the renderer's bitmap is released here; the thread itself is stopped through
	 * stopRenderer.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		destroyRenderer();
	}

}

package com.dorrefen.bk.ui.view.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.map.data.MapColors;
import com.dorrefen.bk.map.data.MapTile;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.map.controller.MapCallbacks;
import com.dorrefen.bk.ui.map.controller.MapController;
import com.dorrefen.bk.ui.map.controller.OnHabitatSelectionListener;

import java.util.ArrayList;
import java.util.List;

import app.habitat.HabitatBlock;
import app.habitat.HabitatBlockCache;

/**
 * The game map: 64 x 64 field tiles from the callbacks drawn at the current zoom, dragged and
 * pinched by touch. The normal map also draws the known habitats; the political map shows the
 * tiles alone and marks the chosen player's or alliance's habitats. A tap on a habitat goes to
 * the selection listener.
 */
public class MapView extends View {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 32f;
    private static final float NORMAL_SCALE = 16f;
    private static final float POLITICAL_SCALE = 2f;

    private final MapController controller;
    private final MapCallbacks callbacks;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Paint tilePaint = new Paint();
    private final Paint habitatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect src = new Rect(0, 0, MapTile.SIZE, MapTile.SIZE);
    private final Rect dst = new Rect();
    private final List<MapTile> drawnTiles = new ArrayList<>();

    private OnHabitatSelectionListener selectionListener;
    private DeviceProfile.ScreenSpec deviceType = DeviceProfile.ScreenSpec.MOBILE;
    private boolean night;
    private boolean political;
    /** Map field in the view's centre. */
    private float centerX;
    private float centerY;
    /** Pixels per field. */
    private float scale = NORMAL_SCALE;
    private int selectedHabitatId = -1;
    private int selectedPlayerId = -1;
    private int selectedAllianceId = -1;

    public MapView(MapController controller, MapCallbacks callbacks) {
        super(controller.getActivity());
        this.controller = controller;
        this.callbacks = callbacks;
        tilePaint.setFilterBitmap(false);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panBy((int) distanceX, (int) distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                PublicHabitat habitat = findHabitat(toFieldX(e.getX()), toFieldY(e.getY()));
                if (habitat != null && selectionListener != null) {
                    selectedHabitatId = habitat.getId();
                    invalidate();
                    selectionListener.openHabitatDetail(habitat);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    private BkSession getSession() {
        BkContext context = controller.getContext();
        return context != null ? context.session : null;
    }

    public void setIsNight(boolean night) {
        this.night = night;
        invalidate();
    }

    public void setDeviceType(DeviceProfile.ScreenSpec deviceType) {
        this.deviceType = deviceType;
    }

    public void setOnHabitatSelectionListener(OnHabitatSelectionListener listener) {
        this.selectionListener = listener;
    }

    /** Starts at the position kept from the last visit, else at the current habitat. */
    public void loadMap() {
        Point saved = controller.getSavedPosition();
        if (saved != null) {
            centerOn(saved.x, saved.y);
        } else {
            centerOnHome();
        }
    }

    public void clearCaches() {
        drawnTiles.clear();
    }

    public void centerOn(int x, int y) {
        centerX = x + 0.5f;
        centerY = y + 0.5f;
        positionChanged();
    }

    public void centerOnHome() {
        BkSession session = getSession();
        PublicHabitat home = session != null ? session.getCurrentHabitat() : null;
        if (home != null) {
            political = false;
            setScale(NORMAL_SCALE);
            centerOn(home.getMapX(), home.getMapY());
        }
    }

    public void showHabitat(PublicHabitat habitat) {
        selectedHabitatId = habitat.getId();
        centerOn(habitat.getMapX(), habitat.getMapY());
    }

    /** Political map with the player's habitats marked, centred on the first one known. */
    public void showPlayer(PublicPlayer player) {
        selectedPlayerId = player.getId();
        selectedAllianceId = -1;
        setPolitical(true);
        BkSession session = getSession();
        int[] ids = player.getHabitatIds();
        if (session != null && ids != null) {
            for (int id : ids) {
                PublicHabitat habitat = session.database.getHabitat(id);
                if (habitat != null) {
                    centerOn(habitat.getMapX(), habitat.getMapY());
                    break;
                }
            }
        }
        invalidate();
    }

    /** Political map with the alliance's habitats marked. */
    public void showAlliance(PublicAlliance alliance) {
        selectedAllianceId = alliance.getId();
        selectedPlayerId = -1;
        setPolitical(true);
        invalidate();
    }

    public void togglePoliticalMap() {
        setPolitical(!political);
        if (!political) {
            selectedPlayerId = -1;
            selectedAllianceId = -1;
        }
    }

    private void setPolitical(boolean political) {
        if (this.political != political) {
            this.political = political;
            setScale(political ? POLITICAL_SCALE : NORMAL_SCALE);
        }
    }

    public void redraw() {
        invalidate();
    }

    /** Tiles redrawn with the current relations. */
    public void refresh() {
        callbacks.updateRelations();
        invalidate();
    }

    /** The on-view bounds of the habitat's field. */
    public void getHabitatRect(Rect rect, PublicHabitat habitat) {
        float left = toViewX(habitat.getMapX());
        float top = toViewY(habitat.getMapY());
        rect.set((int) left, (int) top, (int) (left + scale), (int) (top + scale));
        if (!rect.intersect(0, 0, getWidth(), getHeight())) {
            rect.setEmpty();
        }
    }

    /** Halves the zoom and centres the field (x, y). */
    public void zoomOutAt(int x, int y) {
        setScale(scale / 2f);
        centerOn(x, y);
    }

    /** Moves the map by the given pixels. */
    public void panBy(int dx, int dy) {
        centerX += dx / scale;
        centerY += dy / scale;
        positionChanged();
    }

    private void setScale(float newScale) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        invalidate();
    }

    private void positionChanged() {
        controller.setPendingPosition(new Point((int) Math.floor(centerX), (int) Math.floor(centerY)));
        invalidate();
    }

    private float toViewX(float fieldX) {
        return (fieldX - centerX) * scale + getWidth() / 2f;
    }

    private float toViewY(float fieldY) {
        return (fieldY - centerY) * scale + getHeight() / 2f;
    }

    private int toFieldX(float viewX) {
        return (int) Math.floor((viewX - getWidth() / 2f) / scale + centerX);
    }

    private int toFieldY(float viewY) {
        return (int) Math.floor((viewY - getHeight() / 2f) / scale + centerY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event) || handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(MapColors.BLANK_TILE_COLOR);
        int x1 = toFieldX(0);
        int y1 = toFieldY(0);
        int x2 = toFieldX(getWidth());
        int y2 = toFieldY(getHeight());
        drawnTiles.clear();
        for (int ty = Math.floorDiv(y1, MapTile.SIZE); ty <= Math.floorDiv(y2, MapTile.SIZE); ty++) {
            for (int tx = Math.floorDiv(x1, MapTile.SIZE); tx <= Math.floorDiv(x2, MapTile.SIZE); tx++) {
                MapTile tile = callbacks.getTile(tx, ty, x1, y1, x2, y2);
                if (tile != null && tile.bitmap != null) {
                    dst.set((int) toViewX(tx * MapTile.SIZE), (int) toViewY(ty * MapTile.SIZE),
                            (int) toViewX((tx + 1) * MapTile.SIZE), (int) toViewY((ty + 1) * MapTile.SIZE));
                    canvas.drawBitmap(tile.bitmap, src, dst, tilePaint);
                    drawnTiles.add(tile);
                }
            }
        }
        drawHabitats(canvas, x1, y1, x2, y2);
        if (night) {
            canvas.drawColor(Color.argb(96, 0, 0, 40));
        }
    }

    /** Known habitats in view: all of them on the normal map, the marked ones on the political map. */
    private void drawHabitats(Canvas canvas, int x1, int y1, int x2, int y2) {
        BkSession session = getSession();
        HabitatBlockCache blocks = session != null && session.database != null ? session.database.getMapTileIndex() : null;
        if (blocks == null) {
            return;
        }
        float radius = Math.max(1f, scale * (deviceType == DeviceProfile.ScreenSpec.TABLET ? 0.45f : 0.4f));
        for (HabitatBlock block : blocks.getBlocks()) {
            Rect bounds = block.getBounds();
            PublicHabitat[][] habitats = block.getHabitats();
            if (habitats == null || bounds.right < x1 || bounds.left > x2 + 1 || bounds.bottom < y1 || bounds.top > y2 + 1) {
                continue;
            }
            for (PublicHabitat[] row : habitats) {
                for (PublicHabitat habitat : row) {
                    if (habitat == null) {
                        continue;
                    }
                    boolean marked = habitat.getId() == selectedHabitatId || isMarked(habitat);
                    if (political && !marked) {
                        continue;
                    }
                    habitatPaint.setColor(marked ? MapColors.HIGHLIGHTED_HABITAT_COLOR
                            : habitat.isFree() ? MapColors.FREE_HABITAT_COLOR : MapColors.PLAYER_HABITAT_COLOR);
                    canvas.drawCircle(toViewX(habitat.getMapX() + 0.5f), toViewY(habitat.getMapY() + 0.5f), radius, habitatPaint);
                }
            }
        }
    }

    private boolean isMarked(PublicHabitat habitat) {
        PublicPlayer owner = habitat.getPlayer();
        return (selectedPlayerId != -1 && owner != null && owner.getId() == selectedPlayerId)
                || (selectedAllianceId != -1 && habitat.getAllianceId() == selectedAllianceId);
    }

    /** The known habitat on the field (x, y), or null. */
    private PublicHabitat findHabitat(int x, int y) {
        BkSession session = getSession();
        HabitatBlockCache blocks = session != null && session.database != null ? session.database.getMapTileIndex() : null;
        HabitatBlock block = blocks != null ? blocks.getBlock(x, y, HabitatBlock.SIZE, HabitatBlock.SIZE) : null;
        PublicHabitat[][] habitats = block != null ? block.getHabitats() : null;
        if (habitats == null) {
            return null;
        }
        for (PublicHabitat[] row : habitats) {
            for (PublicHabitat habitat : row) {
                if (habitat != null && habitat.getMapX() == x && habitat.getMapY() == y) {
                    return habitat;
                }
            }
        }
        return null;
    }
}

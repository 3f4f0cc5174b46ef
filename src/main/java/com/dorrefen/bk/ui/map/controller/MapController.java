/*
 * Hosts the map view, feeds it tiles from the model's tile cache and loads missing tiles one at a
 * time through a queue of tile keys. getTile creates cache entries on demand, moves a not-loaded
 * tile (state 10) to queued (state 12) and enqueues its key. loadTile starts a network task only
 * for the queue head, and each finished task removes its key and starts the next. onStop returns
 * all queued tiles to state 10 and empties the queue. The alliance chat bar is attached on resume
 * while chat is enabled and the player is in an alliance, and detached otherwise. The map view is
 * built in setupViews and rebuilt on every later resume.
 */
package com.dorrefen.bk.ui.map.controller;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.map.HabitatDistance;
import com.dorrefen.bk.map.data.HabitatTile;
import com.dorrefen.bk.map.data.MapColors;
import com.dorrefen.bk.map.data.MapTile;
import com.dorrefen.bk.map.data.TileCache;
import com.dorrefen.bk.map.data.TileGrid;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.service.chat.ChatManager;
import chat.ChatInputView;
import com.dorrefen.bk.ui.alliance.controller.AllianceUtils;
import com.dorrefen.bk.ui.map.controller.MapCallbacks;
import com.dorrefen.bk.ui.view.map.MapView;
import com.dorrefen.bk.util.BkLogger;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * Shows the game map, loads its tiles one after another and attaches the alliance chat.
 * Tile bitmaps are 64x64 pixels.
 */
public class MapController extends Controller implements OnHabitatSelectionListener, MapCallbacks {

    /**
     * Replaced by a new instance on each resume after the first, so callers should not hold on to
     * it.
     */
    MapView mapView;

    /**
     * Solid 64x64 fill-in returned by getTile for a tile whose bitmap is still null.
     */
    private MapTile blankTile;

    /**
     * Solid 64x64 fill-in returned by getTile while a tile is in state 12.
     */
    private MapTile loadingTile;

    private FrameLayout mapContainer;

    /**
     * Non-null only between attachChatLoader and detachChatLoader; onMenuPressed also checks it.
     */
    ChatLoader chatLoader;

    private ChatInputView chatSession;

    /**
     * showPlayer and showAlliance set POLITICAL_MAP and centerOnPoint sets NORMAL_MAP; the
     * political-map toggle button does not change it here.
     */
    public MapState mapState = MapState.NORMAL_MAP;

    public Matrix transformMatrix = null;

    public Matrix overlayMatrix = null;

    /**
     * FIFO queue of tile keys such as "3_7"; its first element is the tile being loaded.
     */
    final Vector<String> loadingTileKeys = new Vector<String>();

    /** Skips rebuilding the map view on the first resume. */
    private boolean firstResume = true;

    private IDatabase.IOnEventListener playerAllianceListener = null;

    private Point savedPosition;
    /**
     * Set from outside through setPendingPosition and copied into savedPosition on pause.
     */
    private Point pendingPosition;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.controller_map, parent);
    }

    @Override
    public void setupViews() {
        mapContainer = (FrameLayout) findView(R.id.view_frame);
        createMapView();

        // prepare tile to be drawn
        Bitmap.Config config = Bitmap.Config.RGB_565;

        blankTile = new MapTile();
        blankTile.bitmap = Bitmap.createBitmap(
                64, 64, config);
        blankTile.bitmap.eraseColor(MapColors.BLANK_TILE_COLOR);

        loadingTile = new MapTile();
        loadingTile.bitmap = Bitmap.createBitmap(
                64, 64, config);
        loadingTile.bitmap.eraseColor(MapColors.LOADING_TILE_COLOR);
    }

    @Override
    public void onMenuPressed() {
        // only passed on while the chat is not open
        if (chatLoader == null || !chatLoader.isOpen()) {
            super.onMenuPressed();
        }
    }

    /**
     * Creates the map view and adds it to the map container.
     */
    public void createMapView() {
        mapView = new MapView(this, this);
        mapView.setIsNight(getModel().isNight());
        mapView.setDeviceType(getContext().deviceProfile.getDeviceType());
        mapView.setOnHabitatSelectionListener(this);
        mapContainer.addView(mapView);
        // load the map and draw it
        mapView.loadMap();
    }

    /**
     * Trim the memory space of map view by removing its caches, and further caches on devices
     * with normal memory.
     */
    public void trimMemory() {
        if (mapView != null) {
            mapView.clearCaches();
        }

        // Map view caches are always cleared; the shared resource cache is cleared and trimmed
        // only on devices with the NORMAL memory spec.
        if (getContext().deviceProfile.hasMemorySpec(DeviceProfile.MemorySpec.NORMAL)) {
            getContext().resourceCache.clear();
            getContext().resourceCache.trim();
        }
    }


    @Override
    public void centerOnPoint(Point p) {
        mapState = MapState.NORMAL_MAP;
        mapView.centerOn(p.x, p.y);
    }

    /**
     * Switches into political map and shows the player's map.
     *
     * @param player player entry
     */
    @Override
    public void showPlayer(PublicPlayer player) {
        mapState = MapState.POLITICAL_MAP;
        mapView.showPlayer(player);
    }

    @Override
    public void showHabitat(PublicHabitat habitat) {
        mapView.showHabitat(habitat);
    }

    /**
     * Redraws the current play map.
     */
    public void redrawMap() {
        mapView.redraw();
    }

    @Override
    public void showAlliance(PublicAlliance alliance) {
        mapState = MapState.POLITICAL_MAP;
        mapView.showAlliance(alliance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this controller as the MAP observer.
        super.registerObserver(Controller.OBSERVER_TYPE.MAP);

        // zoom to home button
        setFirstButton(R.drawable.center_habitat_white,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mapView.centerOnHome();
                    }
                });

        setSecondButton(R.drawable.button_political_map,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mapView.togglePoliticalMap();
                    }
                });
    }

    private void attachChatLoader() {
        // The null check keeps a second loader and a second alliance listener from being created.
        if (chatLoader == null) {
            chatLoader = new ChatLoader(this, ChatManager.getInstance(),
                    chatSession);
            chatLoader.show(getRootView());

            // Listener that allows to hide the chat bar as soon as the player has left the alliance
            playerAllianceListener = new IDatabase.IOnEventListener() {
                @Override
                public void onEvent() {
                    // The work is posted to the UI thread because it hides and re-shows views.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field once, so a detach that nulls chatLoader cannot
                            // change it between the check and the calls.
                            final ChatLoader loader = chatLoader;
                            if ((null != getContext().gameModel) && (null != loader) && isChatAvailable()) {
                                loader.hide();
                                loader.show(getRootView());
                            }
                        }
                    });
                }

                @Override
                public IDatabase.IOnEventListener.Event getEvent() {
                    return IDatabase.IOnEventListener.Event.PLAYER_HAS_CHANGED_ALLIANCE;
                }
            };
            getContext().gameModel.database.addListener(playerAllianceListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map updater is attached to the model again on every resume.
        getModel().mapUpdater.attach(getModel());

        // load chat
        if (isChatAvailable()) {
            attachChatLoader();

            // The chat bar is attached whenever chat is available, but the chat connection opens
            // only with chat access.
            if (getContext().gameModel.player.hasChatAccess()) {
                ChatManager.getInstance().connect(getContext());
            }
        } else {
            detachChatLoader();
        }

        // The first resume reuses the view from setupViews; each later one removes it and builds a
        // new one.
        if (firstResume) {
            // the map view was already created in setupViews()
            firstResume = false;
        } else {
            // rebuild the map view on every later resume
            mapContainer.removeAllViews();
            createMapView();
        }
    }

    private void detachChatLoader() {
        if (chatLoader != null) {
            chatLoader.hide();

            // Without a game model the listener cannot be removed, but both fields are cleared
            // either way.
            GameModel model = getContext().gameModel;
            if (model != null) {
                model.database.removeListener(playerAllianceListener);
            }

            playerAllianceListener = null;
            chatLoader = null;
        }
    }

    @Override
    public void onPause() {
        trimMemory();
        // Keeps the last pending position as the saved one.
        savedPosition = pendingPosition;
        BkLogger.info(MapController.class.getName(), "MapController onPause:" + savedPosition);
        super.onPause();
    }

    /**
     * Cancels all tiles that are still waiting in the loading queue.
     *
     * @see MapController#loadTile(String)
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!loadingTileKeys.isEmpty()) {
            BkLogger.debug(MapController.class.getSimpleName(),
                    "Cancelling all loading tiles, size: " + loadingTileKeys.size());
            final TileCache tileCache = getModel().database.getTileCache();
            // Each cached tile for a queued key goes back to state 10, so the next getTile for it
            // queues it again.
            for (int i = loadingTileKeys.size() - 1; i >=0; i--) {
                String tilekey = loadingTileKeys.elementAt(i);
                MapTile mapTile = tileCache.get(tilekey);
                if (mapTile != null) {
                    // back to state 10 (not loaded)
                    mapTile.setState(10);
                }
                BkLogger.debug(MapController.class.getSimpleName(), tilekey + " cancelled");
            }
            loadingTileKeys.clear();
        }
    }

    /**
     * Requires both the chat flag in the config and alliance membership.
     */
    final boolean isChatAvailable() {
        return getContext().gameModel.config.chatEnabled && AllianceUtils.isInAlliance(getContext());
    }

    @Override
    public void onRefresh() {
        getModel().mapUpdater.update();
        if (mapView != null) {
            mapView.setIsNight(getModel().isNight());
            mapView.refresh();
        }
    }

    /**
     * Opens the habitat detail controller for the selected habitat.
     *
     * @param habitat the selected habitat
     */
    @Override
    public void openHabitatDetail(PublicHabitat habitat) {
        Bundle bundle = new Bundle(1);
        // The habitat id reaches HabitatDetailController as a serializable under "map_habitat_id".
        bundle.putSerializable("map_habitat_id", habitat.getId());
        getParentController().openController(
                HabitatDetailController.class,
                bundle);
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * Adds the tile key to the loading queue and starts loading it when it is first in the queue.
     * Each loaded tile starts loading the next one.
     *
     * @param key the tile key
     */
    public void loadTile(final String key) {

        // Keys already queued are not added again, and nothing is queued while the controller is
        // inactive.
        if (isActive() && !loadingTileKeys.contains(key)) {
            BkLogger.debug(MapController.class.getSimpleName(), "Added " + key + " to loading queue, size: " + (loadingTileKeys.size() + 1));
            loadingTileKeys.add(key);
        }

        // if this is the first one load immediately
        if (isActive() && loadingTileKeys.firstElement().equals(key)) {
            BkLogger.debug(MapController.class.getSimpleName(), "Now loading " + key + ", size: " + loadingTileKeys.size());
            getActivity().executeTask(new NetworkTask() {
                @Override
                public void runInBackground() throws NetworkException {
                    TileCache tileCache = getModel().database.getTileCache();
                    // The fetch runs only while the key still has an entry in the tile cache.
                    if (tileCache.contains(key)) {
                        getModel().fetchTile(key);
                    }
                }

                @Override
                public void onFinished() {
                    // All follow-up is skipped when getModel() returns null.
                    GameModel model = getModel();
                    if (model != null) {
                        model.mapUpdater.update();
                        // While the controller is inactive the key stays queued and the next tile
                        // does not start.
                        if (isActive()) {
                            loadingTileKeys.remove(key);
                            if (loadingTileKeys.size() > 0) {
                                BkLogger.debug(MapController.class.getSimpleName(), key + " loaded, will load next, size: " + loadingTileKeys.size());
                                loadTile(loadingTileKeys.firstElement());
                            } else {
                                BkLogger.debug(MapController.class.getSimpleName(), key + " loaded, no more tiles to load");
                            }
                        }
                    }
                }
            }, false);
        }
    }

    @Override
    public MapTile getTile(int tileX, int tileY, int x1, int y1, int x2, int y2) {
        final TileCache tileCache = getModel().database.getTileCache();

        // Tile (3, 7) gives the key "3_7"; Locale.ENGLISH keeps the digits plain ASCII.
        String tileKey = String.format(Locale.ENGLISH, "%d_%d", tileX, tileY);

        if (!tileCache.contains(tileKey)) {
            tileCache.add(new MapTile(tileX, tileY));
        }

        MapTile newTile = tileCache.get(tileKey);
        // state 10: not loaded yet, state 12: queued for loading
        if (newTile.getState() == 10 && isActive()) {
            newTile.setState(12);
            loadTile(tileKey);

        } else if (newTile.getState() == 12) {
            return loadingTile;
        }

        getModel().database.setVisibleArea(x1, y1, x2, y2);


        // Tiles without a bitmap are drawn with the shared blank tile.
        if (newTile.bitmap == null) {
            newTile = blankTile;
        }

        return newTile;
    }

    /**
     * Updates every tile in the tile cache with the current model and alliance ids.
     */
    @Override
    public void updateRelations() {
        GameModel model = getModel();
        TileCache cache = model.database.getTileCache();
        // Every cached tile recomputes its relations against the model and the current alliance
        // ids.
        Set<Integer> myAllianceIds = model.getAllianceIds();

        for (Iterator<?> iterator = cache.iterator(); iterator.hasNext();) {
            MapTile mapTile = (MapTile) iterator.next();
            mapTile.updateRelations(model, myAllianceIds);
        }
    }

    public Point getSavedPosition() {
        return savedPosition;
    }

    public void setSavedPosition(Point savedPosition) {
        this.savedPosition = savedPosition;
    }

    public void setPendingPosition(Point pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    /**
     * Returns the nearest habitat to the given habitat or null, searching the habitat's tile and
     * its neighbours.
     *
     * @param habitat the habitat to start from
     * @param ignoreOwn when true, only free habitats are considered
     * @return the nearest habitat, or null if none
     */
    public PublicHabitat findNearestHabitat(PublicHabitat habitat, boolean ignoreOwn) {
        PublicHabitat foundHabitat = null;
        // With no tile at the habitat's position the result is null.
        HabitatTile homeTile = getContext().gameModel.habitatGrid.getTile(habitat.getX(),
                habitat.getY());

        if (homeTile != null) {

            // collect all nearby tiles
            List<HabitatTile> tileAll = new ArrayList<HabitatTile>(9);
            tileAll.add(homeTile);
            TileGrid t = getContext().gameModel.habitatGrid;
            // Scans the 3x3 block around the home tile, skipping the centre already added, so up
            // to 9 tiles are searched.
            for (int y = -1; y < 2; ++y) {
                for (int x = -1; x < 2; ++x) {
                    if (!(y == 0 && x == 0)) {
                        HabitatTile neighbor = t.getNeighbor(habitat.getX(), habitat.getY(),
                                x, y);
                        if (neighbor != null) {
                            tileAll.add(neighbor);
                        }
                    }
                }
            }
            float leastDistance = Float.MAX_VALUE;

            // pick the habitat with the lowest distance of all
            for (HabitatTile tile : tileAll) {
                PublicHabitat[][] habitats = tile.getHabitats();
                // Tiles without a habitat matrix are logged and skipped.
                if (habitats == null) {
                    BkLogger.debug("MapController", "habitatMatrix is null",
                            new NullPointerException("habitatMatrix is null"));
                    continue;
                }
                for (PublicHabitat[] h : habitats) {
                    for (PublicHabitat freeHabitat : h) {

                        // Empty cells and the start habitat itself are excluded.
                        if (freeHabitat != null
                                && freeHabitat.getId() != habitat.getId()) {

                            // with the flag set only free habitats count
                            if (((ignoreOwn && freeHabitat.isFree()) || !ignoreOwn)) {
                                float distance = HabitatDistance.between(habitat,
                                        freeHabitat);
                                if (distance < leastDistance) {
                                    // The restriction check runs only for a closer candidate; a
                                    // restricted one leaves leastDistance and the result
                                    // unchanged.
                                    if (habitat.isRestricted(getContext(), freeHabitat)) {
                                        // restricted habitats are skipped
                                        continue;
                                    }
                                    leastDistance = distance;
                                    foundHabitat = freeHabitat;
                                }
                            }
                        }
                    }
                }
            }
        }

        return foundHabitat;
    }

    /**
     * Moves the view so that the habitat is centered in rect.
     *
     * @param habitat target habitat
     * @param rect Rect of visible space
     */
    public void scrollToHabitat(PublicHabitat habitat, Rect rect) {
        if (mapView != null) {
            showHabitat(habitat);
            Rect h = new Rect();
            mapView.getHabitatRect(h, habitat);
            // Zooms out when twice the habitat's area exceeds the visible area, e.g. a 100x100
            // habitat gives 20000 against 150x100 = 15000, then measures the rect again.
            if (h.width() * h.height() * 2 > rect.width() * rect.height()) {
                mapView.zoomOutAt(habitat.getX(), habitat.getY());
                mapView.getHabitatRect(h, habitat);
            }
            // Pans by the offset between the centres, e.g. habitat centre (300, 200) and rect
            // centre (200, 200) give panBy(100, 0).
            final int dx = h.centerX() - rect.centerX();
            final int dy = h.centerY() - rect.centerY();
            mapView.panBy(dx, dy);
        }
    }

    /**
     * Gets the Rect of habitat on screen. Coordinates on screen.
     */
    public Rect getHabitatRect(PublicHabitat habitat) {
        Rect rect = null;
        if (mapView != null) {
            rect = new Rect();
            mapView.getHabitatRect(rect, habitat);
            int offsetXY[] = new int[2];
            // Adds the map view's screen location to turn view coordinates into screen
            // coordinates.
            mapView.getLocationOnScreen(offsetXY);
            rect.offset(offsetXY[0], offsetXY[1]);
            // A rect with zero width or height is reported as null.
            if (rect.width() == 0 || rect.height() == 0) {
                rect = null;
            }
        }
        return rect;
    }

    @Override
    public void onDestroy() {
        mapContainer = null;
        // close chat
        if (isChatAvailable() && chatLoader != null) {
            chatLoader.hide();
        }
        super.onDestroy();
    }

    /**
     * The two map modes tracked by mapState.
     */
    public enum MapState {
        NORMAL_MAP, POLITICAL_MAP
    }
}

/*
 * Hosts the habitat map view in a frame layout, supplies its tiles through createLayout, and
 * routes habitat, player, alliance and center selections to the view or to an action screen. Tiles
 * sit in the session's tile collection under "x_y" keys. createLayout moves a state 10 tile to
 * state 12 and queues its key in loadQueue. A download starts only for the key at the queue head,
 * and the request's onStart callback removes it and requests the next. onStop resets queued tiles
 * to state 10, resumes after the first rebuild the view, and the chat overlay follows the chat
 * settings.
 */
package com.dorrefen.bk.ui.map;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.habitat.HabitatBlock;
import app.habitat.HabitatTile;
import habitat.MapColors;
import app.habitat.PoliticalMapTileCollection;
import app.habitat.TileMap;

import app.mapview.HabitatMapView;

import app.util.AppLogger;

import chatui.ChatMapMessageManager;

import network.NetworkRequest;

import ui.stationed.LayoutProvider;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.TitleController;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.service.chat.ChatManager;
import com.dorrefen.bk.ui.alliance.chat.AllianceChatSettingsController;
import com.dorrefen.bk.ui.map.action.MapActionController;
import com.dorrefen.common.IDeviceProfile;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class MapController extends Controller implements
        HabitatMapView.HabitatSelectionListener, LayoutProvider {
    /**
     * NORMAL_MAP is set by onCenterSelected and POLITICAL_MAP by player or alliance selection;
     * getTitle reads it.
     */
    public enum MapState {
        NORMAL_MAP, POLITICAL_MAP
    }

    /**
     * Starts as NORMAL_MAP, so the first title reads "Map - Normal".
     */
    public MapState mapState = MapState.NORMAL_MAP;

    /**
     * Map view
     */
    private HabitatMapView mapView;

    /**
     * Frame layout for showing map view
     */
    private FrameLayout mapContainer;

    public Matrix matrix = null;

    public Matrix savedMatrix = null;

    /**
     * Chat messages shown over the map
     */
    private ChatMapMessageManager chatMessages;

    /**
     * Placeholder returned while a tile has no bitmap yet
     */
    private HabitatTile placeholderTile;

    /**
     * Set by setPendingPoint and copied into savedPoint on each pause; a pause with no pending
     * point leaves savedPoint null.
     */
    private Point pendingPoint;
    private Point savedPoint;

    public Point getSavedPoint() {
        return savedPoint;
    }

    /**
     * Holds tile keys as Strings in request order. The head is the tile being downloaded, and a
     * key appears at most once because enqueueTileLoad checks contains before adding.
     */
    private final Vector loadQueue = new Vector();

    /**
     * Lets the first onResume keep the view built in onViewCreated instead of rebuilding it.
     */
    private boolean firstResume = true;

    @Override
    public void onViewCreated() {
        // The container must be found before createMapView, which adds the new view to it.
        this.mapContainer = (FrameLayout) this.findViewById(R.id.view_frame);
        createMapView();
        // Create the placeholder
        Bitmap.Config conf = Bitmap.Config.RGB_565;
        this.placeholderTile = new HabitatTile();
        // One shared 64 by 64 RGB_565 bitmap, filled with the tile background colour, stands in
        // for every tile whose bitmap is not ready.
        this.placeholderTile.bitmap = Bitmap.createBitmap(64, 64, conf);
        this.placeholderTile.bitmap.eraseColor(MapColors.TILE_BACKGROUND);


        BkSession session = this.getContext().session;
        // Without a session the alliance-change listener is not registered, so the chat overlay is
        // not stopped on alliance changes. The error is logged with a new exception so that it
        // carries a stack trace.
        if (session != null) {
            session.database.addEventListener(
                    IDatabase.IOnEventListener.Event.OUR_PLAYER_HAS_CHANGED_ALLIANCE,
                    eventListener);
        } else {
            AppLogger.logError(
                    "MapController",
                    "Session is null, could not add alliance change listener",
                    new NullPointerException("Session is null, could not add alliance change listener"));
        }
    }

    /**
     * Releases memory on devices with the normal memory spec.
     */
    private void releaseMemory() {
    	BkContext context = this.getContext();
    	// On other memory specs, images and caches are kept.
    	if (context.deviceProfile.getMemorySpec() == IDeviceProfile.MemorySpec.NORMAL) {
    		context.memoryManager.releaseImages();
    		context.memoryManager.releaseCaches();
    	}
    }

    private void stopChatMessages() {
        if (this.chatMessages != null)
        {
            this.chatMessages.hide();
            this.chatMessages = null;
        }
    }

    private boolean isChatEnabled() {
    	// Chat over the map needs both the session's map chat setting and the alliance chat
    	// setting to be on.
    	return this.getContext().session.settings.mapChatEnabled && AllianceChatSettingsController.isMapChatEnabled(this.getContext());
    }

    private void startChatMessages() {
        // The guard stops repeated resumes from creating a second overlay on top of the first.
        if (this.chatMessages == null)
        {
            this.chatMessages = new ChatMapMessageManager(this,
                    ChatManager.getInstance(), null);
            this.chatMessages.show(this.getContentView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.controller_map, container);
    }

    @Override
    public void onDestroyView() {
        this.mapContainer = null;
        if (isChatEnabled() && this.chatMessages != null)
        {
            this.chatMessages.hide();
            this.chatMessages = null;
        }
        super.onDestroyView();
    }

    /**
     * Sets the point that becomes the saved point on the next pause
     */
    public void setPendingPoint(Point pendingPoint) {
        this.pendingPoint = pendingPoint;
    }

    /**
     * Sets the saved point
     */
    public void setSavedPoint(Point point) {
        this.savedPoint = point;
    }

    /**
     * Override from Controller.
     */
    @Override
    public void refresh() {
        this.getSession().getOwnerCache().invalidate();
        if (this.mapView != null) {
            this.mapView
                    .setIsNight(this.getSession().shouldRefresh());
            this.mapView.reloadMap();
        }
        this.addHomeButton();

        // The parent must be a TitleController; any other parent makes this cast throw
        // ClassCastException.
        TitleController titleController = (TitleController) this.getParentController();
        titleController.refreshTitle();
    }

    /**
     * Scroll the map to a given habitat
     * 
     * @param habitat
     *            The habitat to display
     */
    public void scrollToHabitat(PublicHabitat habitat, Rect screenSize) {
        if (this.mapView == null) {
            return;
        }
        this.focusHabitat(habitat);
        Rect habitatRect = new Rect();
        this.mapView.fillHabitatBounds(habitatRect, habitat);
        // Zooms only when the habitat covers more than half the screen area. On a 1000 by 800
        // screen (800000), a 700 by 600 habitat gives 420000 times 2 = 840000, so the view zooms
        // around it and the bounds are measured again.
        if (habitatRect.width() * habitatRect.height() * 2 > screenSize.width()
                * screenSize.height()) {
            this.mapView.zoomAround(habitat.getMapX(), habitat.getMapY());
            this.mapView.fillHabitatBounds(habitatRect, habitat);
        }
        // The scroll offset is the distance from the screen centre to the habitat centre. A
        // habitat centred at x 600 on a screen centred at x 500 scrolls by 100.
        int deltaX = habitatRect.centerX() - screenSize.centerX();
        int deltaY = habitatRect.centerY() - screenSize.centerY();
        this.mapView.scrollMap(deltaX, deltaY);
    }

    /**
     * Loads the tiles of the session's tile collection.
     */
    @Override
    public void reset() {
        BkSession session = this.getSession();
        // Tiles load at the detail level taken from the context's map settings.
        session.database.getTileCollection().loadTiles(session, this.getContext().mapSettings.getDetailLevel());
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public String getControllerName() {
        return "MapController";
    }

    /**
     * Creates the map view this controller uses
     */
    public void createMapView() {
        // mapContainer must be non-null here, so this runs only after onViewCreated has found it
        // or on a later resume.
        this.mapView = new HabitatMapView(this, this);
        this.mapView
                .setIsNight(this.getSession().shouldRefresh());
        this.mapView.setDeviceType(this.getContext().deviceProfile.getScreenSpec());
        this.mapView.setOnHabitatSelectionListener(this);
        this.mapContainer.addView(this.mapView);
        this.mapView.refreshIfChanged();
    }

    public void stopMap() {
        if (this.mapView != null) {
            this.mapView.stopRendering();
        }

        // Memory is released even when no map view exists.
        releaseMemory();
    }

    /**
     * Called when back button is pressed
     */
    @Override
    public void onBackPressed() {
        // The back press is consumed when the chat overlay exists and tryStart returns true;
        // otherwise the default back handling runs.
        if (this.chatMessages == null || !this.chatMessages.tryStart()) {
            super.onBackPressed();
        }
    }

    /**
     * Find the nearest Habitat to the given habitat.
     *
     * @param habitat The Habitat to search for neighbours of.
     * @return The nearest Habitat or null if none was found.
     */
    public PublicHabitat findNearestHabitat(PublicHabitat habitat, boolean excludeDummyHabitats) {
        PublicHabitat neighbour = null;
        List<HabitatBlock> mapBlocks = null;
        // With no cached block at the habitat's position, mapBlocks stays null and the method
        // returns null without searching.
        HabitatBlock currentBlock = getContext().session.getMapCache()
                .getBlock(habitat.getMapX(), habitat.getMapY());
        if (currentBlock != null) {
            mapBlocks = new ArrayList<HabitatBlock>(9);
            mapBlocks.add(currentBlock);
            TileMap tileMap = getContext().session.getMapCache();
            // Visits the 3 by 3 grid of block offsets around the habitat, so at most nine blocks
            // are scanned; offsets with no neighbour block are skipped.
            for (int dy = -1; dy < 2; dy++) {
                for (int dx = -1; dx < 2; dx++) {
                    if(dy == 0 && dx == 0) {
                        // Do not add current tile again
                        continue;
                    }
                    HabitatBlock tmpCurrentBlock = tileMap.getNeighbourBlock(habitat.getMapX(), habitat.getMapY(), dx, dy);
                    if (tmpCurrentBlock != null) {
                        mapBlocks.add(tmpCurrentBlock);
                    }
                }
            }
        }

        if (mapBlocks != null) {
            float minDistance = Float.MAX_VALUE;
            for (HabitatBlock tmpCurrent : mapBlocks) {
                PublicHabitat[][] habitatMatrix = tmpCurrent.getHabitats();
                if (habitatMatrix == null) {
                    AppLogger.logWarning("MapController", "habitatMatrix is null", new NullPointerException("habitatMatrix is null"));
                    continue;
                }
                int l = habitatMatrix.length;
                for (int i1 = 0; i1 < l; i1++) {
                    PublicHabitat[] row = habitatMatrix[i1];
                    for (PublicHabitat tmpHabitat : row) {
                        if (tmpHabitat != null) {
                            // The habitat itself is skipped by comparing ids.
                            if (tmpHabitat.getId() == habitat.getId()) {
                                continue;
                            }
                            if (excludeDummyHabitats && !tmpHabitat.isSelectable()) {
                                continue;
                            }
                            float distance = habitat.distanceTo(tmpHabitat);
                            // Only a strictly smaller distance replaces the current best, so on a
                            // tie the habitat found first in block order is kept. isIgnored is
                            // checked only for candidates that are closer.
                            if (distance < minDistance) {
                                if (!habitat.isIgnored(getContext(), tmpHabitat)) {
                                    neighbour = tmpHabitat;
                                    minDistance = distance;
                                }
                            }
                        }
                    }
                }
            }
        }

        return neighbour;
    }

    /**
     * Enqueue a tile for loading.
     * 
     * @param tileKey
     *            The id of the tile
     */
    public void enqueueTileLoad(final String tileKey) {
        // Does nothing while the controller is not running, and a key already queued is not added
        // again.
        if (this.isRunning() && !this.loadQueue.contains(tileKey)) {
            AppLogger.logVerbose(MapController.class.getSimpleName(),
                    "Added " + tileKey + " to loading queue, size: "
                            + (this.loadQueue.size() + 1));
            this.loadQueue.add(tileKey);
        }
        // The queue cannot be empty here, because the key was just added or was already in it, so
        // firstElement does not throw. A request starts only when this key is at the head.
        if (this.isRunning() && ((String) this.loadQueue.firstElement()).equals(tileKey)) {
        /*Start loading the tile if we aren't already loading another tile*/
            AppLogger.logVerbose(MapController.class.getSimpleName(),
                    "Now loading " + tileKey + ", size: " + this.loadQueue.size());
            this.getActivity().runRequest(new NetworkRequest() {
                @Override
                public void execute()
                        throws NetworkException {
                    // A key that is no longer in the tile collection is not downloaded.
                    if (getSession().database.getTileCollection().contains(tileKey)) {
                        getSession().downloadTile(tileKey);
                    }
                }

                @Override
                public void onStart() {
                    // With no session, the queue is left untouched and no further tile is
                    // requested.
                    if (getSession() != null) {
                        getSession().getOwnerCache().invalidate();
                        if (isRunning()) {
                            // Removing the finished key moves the next key to the head, so the
                            // call below starts its request because that key is now the first
                            // element.
                            loadQueue.remove(tileKey);
                            if (loadQueue.size() > 0) {
                                AppLogger.logVerbose(MapController.class.getSimpleName(),
                                        tileKey + " loaded, will load next, size: " + loadQueue.size());
                                enqueueTileLoad((String) loadQueue.firstElement());
                            } else {
                                AppLogger.logVerbose(MapController.class.getSimpleName(),
                                        tileKey + " loaded, no more tiles to load");
                            }
                        }
                    }
                }
            }, false);
        }
    }

    public void clearMapSelection() {
        this.mapView.clearSelection();
    }

    /**
     * Override from Controller.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Queued tiles go back to state 10, so the next createLayout for them queues them again.
        // Otherwise they would stay in state 12, where createLayout returns the placeholder
        // without queuing.
        if (!this.loadQueue.isEmpty()) {
            AppLogger.logVerbose(MapController.class.getSimpleName(),
                    "Cancelling all loading tiles, size: " + this.loadQueue.size());
            PoliticalMapTileCollection collections = this.getSession().database.getTileCollection();
            for (int i = this.loadQueue.size() - 1; i >= 0; i--) {
                String tileId = (String) this.loadQueue.elementAt(i);
                HabitatTile tile = collections.get(tileId);
                if (tile != null) {
                    tile.setState(10);
                }
                AppLogger.logVerbose(MapController.class.getSimpleName(),
                        tileId + " cancelled");
            }
            this.loadQueue.clear();
        }
    }

    /**
     * Override from Controller.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.getSession().getOwnerCache().update(this.getSession());
        if (this.firstResume) {
            this.firstResume = false;
        } else {
            // onPause stopped rendering on the old view, so later resumes drop it and build a new
            // one.
            this.mapContainer.removeAllViews();
            this.createMapView();
        }
        if (this.isChatEnabled())
        {
            this.startChatMessages();
            // Messages are loaded only for a player in an alliance, but the overlay is started
            // either way.
            if (this.getContext().session.player.isInAlliance()) {
                ChatManager.getInstance().loadMessages(this.getContext());
            }
        }
        else
        {
            this.stopChatMessages();
        }
    }
    
    /**
     * Override from Controller.
     */
    @Override
	public void onPause() {
        this.stopMap();
        // Overwrites savedPoint even when no pending point was set; the log line shows the value
        // after the copy.
        this.savedPoint = this.pendingPoint;
        
		AppLogger.logTrace(MapController.class.getName(), "MapController onPause:" + this.savedPoint);
		
		super.onPause();
    }

    /**
     * Override from Controller.
     */
    @Override
    public void onStart() {
        super.onStart();
        super.setObserverType("ObType_MAP");

        this.addHomeButton();
        this.addPoliticalMapButton();
    }

    /**
     * Return the screen bounds of a habitat, or null if they are empty
     * 
     * @param h
     *            The habitat.
     */
    public Rect getHabitatScreenRect(PublicHabitat h) {
        if (this.mapView != null) {
            Rect r1 = new Rect();
            this.mapView.fillHabitatBounds(r1, h);
            int[] location = new int[2];
            this.mapView.getLocationOnScreen(location);
            // Converts view-local bounds to screen coordinates. For example, bounds at (10, 20) in
            // a view placed at (0, 100) become (10, 120).
            r1.offset(location[0], location[1]);
            // An empty rect yields null, so callers must handle null both here and when no map
            // view exists.
            if (r1.width() == 0 || r1.height() == 0) {
                return null;
            }
            return r1;
        }
        return null;
    }

    /**
     * Opens the action screen for the selected habitat.
     * 
     * @param h
     *            The selected habitat.
     */
    @Override
    public void onHabitatSelected(PublicHabitat h) {
        Bundle b = new Bundle(1);
        // The action screen receives only the habitat id, under "map_habitat_id".
        b.putSerializable("map_habitat_id", h.getId());
        this.getParentController().openController(MapActionController.class, b);
    }

    /**
     * Centers the normal map on the given point
     */
    @Override
    public void onCenterSelected(Point p) {
        this.mapState = MapState.NORMAL_MAP;
        this.mapView.centerOn(p.x, p.y);
    }

    /**
     * Adds a map button for returning to our home
     */
    private void addHomeButton() {
        // The button is built for the first habitat in the session's habitat list, and clicking it
        // resets the view to home.
        this.addHabitatButton(this.getContext().session.getHabitat().getList().getFirst(), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mapView.resetToHome();
            }
        });
    }

    private void addPoliticalMapButton() {
        this.addButton(R.drawable.button_political_map, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.toggleMapMode();
                updateTitle(getTitle());
            }
        });
    }

    /**
     * This function get called whenever the selected Player changes
     */
    @Override
    public void onPlayerSelected(PublicPlayer player) {
        this.mapState = MapState.POLITICAL_MAP;
        this.mapView.selectPlayer(player);
    }

    /**
     * This function get called whenever the selected Alliance changes
     */
    @Override
    public void onAllianceSelected(PublicAlliance alliance) {
        this.mapState = MapState.POLITICAL_MAP;
        this.mapView.selectAlliance(alliance);
    }

    /**
     * This function get called whenever the selected Habitat changes
     */
    @Override
    public void focusHabitat(PublicHabitat habitat) {
        this.mapView.selectHabitat(habitat);
    }

    @Override
    public HabitatTile createLayout(int screenTileX, int screenTileY,
                                    int screenWidth, int screenHeight, int mapX,
                                    int mapY) {

        BkSession session1 = this.getSession();
        PoliticalMapTileCollection collection1 = session1.database.getTileCollection();

        // Key of the tile at (screenTileX, screenTileY)
        String tileKey = String.format(Locale.ENGLISH, "%d_%d", screenTileX, screenTileY);

        // A tile at screen tile (3, 5) has key "3_5"; Locale.ENGLISH keeps the digits ASCII. A
        // missing tile is created and stored first, so the get below finds one.
        if (!collection1.contains(tileKey)) {
            HabitatTile neu = new HabitatTile(screenTileX, screenTileY);
            collection1.add(neu);
        }

        HabitatTile tile1 = collection1.get(tileKey);
        // State 10 becomes 12 and the key is queued, and this call still goes on to update the
        // visible area and return the tile or the placeholder. State 12 returns the placeholder at
        // once and skips the visible-area update.
        if (tile1.getState() == 10 && this.isRunning()) {
            tile1.setState(12);
            this.enqueueTileLoad(tileKey);
        } else if (tile1.getState() == 12) {
            return this.placeholderTile;
        }
        session1.database.updateVisibleArea(this.getContext(),
                screenWidth, screenHeight, mapX, mapY);

        // The tile itself is returned only once its bitmap is set.
        if(tile1.bitmap != null) {
            return tile1;
        }
        else {
            //Bitmap not yet available
            return this.placeholderTile;
        }
    }

    @Override
    public String getTitle() {
        return "Map - " + (this.mapState == MapState.NORMAL_MAP ? "Normal" : "Political");
    }

    /**
     * Registered in onViewCreated for OUR_PLAYER_HAS_CHANGED_ALLIANCE. Field initialisers run at
     * construction, so it exists before that call even though it is declared last.
     */
    private final IDatabase.IOnEventListener eventListener = new IDatabase.IOnEventListener() {
        @Override
        public void onEvent() {
            // The player changed the alliance, so the chat overlay is stopped
            stopChatMessages();
        }
    };
}

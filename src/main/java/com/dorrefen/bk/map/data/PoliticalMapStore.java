/*
 * Loads map colours into shared static fields, starts a download thread with a PoliticalMapLoader
 * and hands out 64 by 64 tile bitmaps by key. getTile starts downloads lazily through tile status
 * codes, and loadTiles must run first to fill the key list. The selection methods record one
 * alliance or one player and queue a re-render. All loading and rendering runs on the download
 * thread in the order the messages are sent.
 */
package com.dorrefen.bk.map.data;

import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Message;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.Player;

import java.net.URL;

public class PoliticalMapStore {
	// constants
	public static final int P_SIZE = 64;
	
	// tiles
	public static int LOADED;
	public static int NOT_LOADED;
	public static int SELECTED;
	// colors
	public static int OWN;
	public static int DIRECT_ALLIANCE;
	public static int FRIENDLY_ALLIANCE;
	public static int ENEMY;
	public static int NAP;
	public static int NEUTRAL;
	public static int FREE;
	public static int VASALL;
	public static int PINK_MARGIN;

	private final PoliticalMapTiles tiles = new PoliticalMapTiles();
	private final PoliticalMapLoader downloader;
	
	// Control flags to cancel processing of loading
	private boolean isCanceled;
	
	/**
	 * Placeholders: emptyTile is filled with the LOADED colour and loadingTile with NOT_LOADED.
	 */
	private final Bitmap emptyTile, loadingTile;
	
	/**
	 * -1 means nothing is selected; the select methods set at most one of the two.
	 */
	public int selectedAlliance = -1;
	public int selectedPlayer = -1;
	
	public PoliticalMapStore(BkContext context, URL mapURL) {
		// The static colours are overwritten by every new store, so all instances share the latest
		// values.
		OWN = context.getResources().getColor(R.color.pol_map_own);
		DIRECT_ALLIANCE = context.getResources().getColor(R.color.pol_map_direct_alliance);
		FRIENDLY_ALLIANCE = context.getResources().getColor(R.color.pol_map_allied_alliance);
		ENEMY = context.getResources().getColor(R.color.pol_map_enemy);
		NAP = context.getResources().getColor(R.color.pol_map_nap);
		NEUTRAL = context.getResources().getColor(R.color.pol_map_neutral);
		FREE = context.getResources().getColor(R.color.pol_map_free);
		VASALL = context.getResources().getColor(R.color.pol_map_vasall);
		LOADED = context.getResources().getColor(R.color.pol_map_bg_loaded);
		NOT_LOADED = context.getResources().getColor(R.color.pol_map_bg_not_loaded);
		SELECTED = context.getResources().getColor(R.color.map_diplomatic_selected);
		PINK_MARGIN = context.getResources().getColor(R.color.pol_map_pink_margin);
				
		// initialize bitmap download thread
		HandlerThread thread = new HandlerThread("Political Map Download Thread");
		// The thread must be running before its looper can back the loader.
		thread.start();
		this.downloader = new PoliticalMapLoader(thread.getLooper(), mapURL, tiles, this, context);

		Bitmap.Config conf = Bitmap.Config.RGB_565;
		emptyTile = Bitmap.createBitmap(P_SIZE, P_SIZE, conf);
		emptyTile.eraseColor(LOADED);
		loadingTile = Bitmap.createBitmap(P_SIZE, P_SIZE, conf);
		loadingTile.eraseColor(NOT_LOADED);

	}

    // async methods
    public void loadTiles() {
        Message msg = downloader.obtainMessage();
        msg.what = PoliticalMapLoader.OVERVIEW_REQUEST;
        downloader.sendMessage(msg);
    }
    public Bitmap getTile(String key) {
    	Bitmap result;
        // An empty map means the key list isn't loaded yet, so every key gets the empty bitmap.
        if (tiles.isEmpty()) {
            result = emptyTile;
        } else {
            if (tiles.containsKey(key)) {
                final PoliticalMapTile tile = tiles.get(key);
                // Status 10 means not yet requested: it becomes 12 and a tile request is queued,
                // but this call still returns the current bitmap or the empty one.
                if (tile.getStatus() == 10) {
                    tile.setStatus(12);
                    Message message = new Message();
                    message.what = PoliticalMapLoader.TILE_REQUEST;
                    message.obj = key;
                    downloader.sendMessage(message);
                } else if (tile.getStatus() == 12) {
                	return loadingTile;
                }
                if (tile.bitmap != null) {
                    result = tile.bitmap;
                } else {
                    result = emptyTile;
                }
            } else {
                result = emptyTile;
            }
        }
        return result;
    }

	public void close() {
		downloader.stop();
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public void setIsCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

    public void select(Alliance alliance) {
        // Selecting an alliance clears any selected player, and a null alliance clears the
        // alliance selection too.
        this.selectedPlayer = -1;
        if (alliance != null) {
            this.selectedAlliance = alliance.getId();
        } else {
            this.selectedAlliance = -1;
        }
        update();
    }

    public void select(Player player) {
        this.selectedAlliance = -1;
        if (player != null) {
            this.selectedPlayer = player.id;
        } else {
            this.selectedPlayer = -1;
        }
        update();
    }

    public void resetSelection() {
        // Queues a re-render only when something was actually selected.
        if (this.selectedAlliance != -1 || this.selectedPlayer != -1) {
            this.selectedAlliance = -1;
            this.selectedPlayer = -1;
            update();
        }
    }

    public void update() {
        // Re-rendering happens on the download thread, after any requests queued before it.
        Message message = new Message();
        message.what = PoliticalMapLoader.UPDATE_REQUEST;
        downloader.sendMessage(message);
    }

}

/*
 * Runs on a background looper and serves three kinds of message. An overview request downloads the
 * list of tile keys and registers an empty tile for each. A tile request downloads one tile's
 * habitats, renders its bitmap and marks it loaded. An update request re-renders every tile with
 * the current highlighted habitats. A tile's status becomes 11 on success and returns to 10 when
 * the store is cancelled or loading fails, so the store requests it again later.
 */
package com.dorrefen.bk.map.data;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.net.BkConnection;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;

/**
 * loads data and processes the map into a bitmap
 *
 */
class PoliticalMapLoader extends Handler {
	public static final String TAG = PoliticalMapLoader.class.toString();
	
	public static final int OVERVIEW_REQUEST = 0;
	public static final int TILE_REQUEST = 1;
	public static final int UPDATE_REQUEST = 2;

	private final BkContext context;
	private final PoliticalMapStore bkMapStore;
	private final PoliticalMapTiles tiles;
	
	private final BkConnection connection;
	/**
	 * Refreshed from the account manager before each render, so highlights follow the latest list.
	 */
	private Collection<Integer> highlighted;

	private final Gson gson;
	
	public PoliticalMapLoader(Looper looper, URL hostPath, PoliticalMapTiles tiles, PoliticalMapStore bkMapStore, BkContext context) {
		super(looper);
		this.bkMapStore = bkMapStore;
		this.context = context;
		this.tiles = tiles;
		
		this.connection = new BkConnection(
				hostPath, 
				context.getResources().getString(R.string.user_agent_client), 
				context.getAppVersion());

		// Custom adapters control how Rect and tile objects are read from JSON.
		this.gson = new GsonBuilder()
			.registerTypeAdapter(Rect.class, new RectDeserializer())
			.registerTypeAdapter(PoliticalMapTile.class, new PoliticalMapTileDeserializer())
			.create();
	}
	
	public void stop() {
		connection.close();
	}
	
    @Override
    public void handleMessage(Message msg) {
		switch (msg.what) {
			case OVERVIEW_REQUEST:
				try {
					JsonReader reader = new JsonReader(new JsonpReader(connection.request("/tiles.jsonp", new HashMap<String, String>())));
					reader.beginArray();
					while (reader.hasNext()) {
						// Each entry is a key such as 3_7, split on the underscore into x and y.
						String tString = reader.nextString();
						String [] coordsStrings = tString.split("_");
						Point p = new Point(0,0);
						// A key that doesn't parse is logged, and its tile is still registered at
						// 0,0.
						try {
							p = new Point(Integer.valueOf(coordsStrings[0]), Integer.valueOf(coordsStrings[1]));
						} catch (Exception e) {
							e.printStackTrace();
						} 
						tiles.putMapTile(new PoliticalMapTile(p.x, p.y));
					}
					reader.endArray();
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TILE_REQUEST:
				try {
					/**
					 * request tile data
					 */			
					String key = String.valueOf(msg.obj);
					// Cancellation is checked only before the download starts.
					if (!bkMapStore.isCanceled()) {
						final String url = String.format("/%s.jtile", key);
						JsonReader reader = new JsonReader(new JsonpReader(connection.request(url, new HashMap<String, String>())));
						PoliticalMapTile tile = gson.fromJson(reader, PoliticalMapTile.class);
						// The parsed tile is temporary; its habitats go into the tile already
						// registered under the same key.
						PoliticalMapTile mt = tiles.get(key);
						mt.setHabitats(tile.getHabitats());
						
						highlighted = context.accountManager.getHighlightedHabitats();
						mt.updateBitmap(context.session, highlighted);
						// 11 marks the tile loaded, so PoliticalMapStore.getTile neither shows the
						// loading bitmap nor requests the tile again.
						mt.setStatus(11);
						reader.close();
					} else {
						if (tiles.containsKey(key)) {
							// Back to 10, so the next getTile call queues a new request.
							tiles.get(key).setStatus(10);
						}
						Log.i(TAG, "mapstore is canceled for loading for tile:" + key);					
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download or parse also resets the tile to 10, allowing a retry.
					if (tiles.containsKey(String.valueOf(msg.obj))) {
						tiles.get(String.valueOf(msg.obj)).setStatus(10);
					}					
				}
				break;
			case UPDATE_REQUEST:
				highlighted = context.accountManager.getHighlightedHabitats();
				tiles.update(context.session, highlighted);
				break;
		}
	}

	private class RectDeserializer implements JsonDeserializer<Rect> {

		@Override
		public Rect deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) throws JsonParseException {
			// Ignores the JSON and yields an empty Rect for every Rect value.
			return new Rect();
		}

	}

	private class PoliticalMapTileDeserializer implements JsonDeserializer<PoliticalMapTile> {

		@Override
		public PoliticalMapTile deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) throws JsonParseException {

			PoliticalMapTile tmpTile = new PoliticalMapTile();
			// get the mapHabitats
			JsonArray hArray = json.getAsJsonObject().getAsJsonArray("habitatArray");
			// Each entry needs id, mapx, mapy, points, playerid and allianceid; a missing key or a
			// non-number throws and ends in the tile request's catch.
			for (int i=0; i<hArray.size(); i++) {
				JsonObject object = hArray.get(i).getAsJsonObject();
				PmapHabitat pHabitat = new PmapHabitat();
				pHabitat.id = object.get("id").getAsInt();
				pHabitat.mapX = object.get("mapx").getAsInt();
				pHabitat.mapY = object.get("mapy").getAsInt();
				pHabitat.points = object.get("points").getAsInt();
				String pPlayerID = object.get("playerid").getAsString();
				// An empty id string means no owner or no alliance and is stored as -1.
				if (pPlayerID.length() > 0) {
					pHabitat.playerId = Integer.valueOf(pPlayerID);
				} else {
					pHabitat.playerId = -1;
				}
				String pAllianceID = object.get("allianceid").getAsString();
				if (pAllianceID.length() > 0) {
					pHabitat.allianceId = Integer.valueOf(pAllianceID);
				} else {
					pHabitat.allianceId = -1;
				}
				tmpTile.addHabitat(pHabitat);
			}

			return tmpTile;
		}

	}

}

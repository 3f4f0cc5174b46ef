/*
 * Builds a Tile from a JSON object. Its pixel frame becomes a Rect, and its text map becomes an
 * 8x8 grid of MapHabitat entries looked up in the tile's habitat dictionary.
 */
package com.dorrefen.bk.ext;

import android.graphics.Rect;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dorrefen.bk.map.data.MapHabitat;
import com.dorrefen.bk.map.data.Tile;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TileDeserializer implements JsonDeserializer<Tile> {
	
	@Override
	public Tile deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		Tile tile = new Tile();
		JsonObject jsonTile = json.getAsJsonObject();
		
		JsonObject frame = jsonTile.get("frame").getAsJsonObject();
		JsonObject origin = frame.get("origin").getAsJsonObject();
		JsonObject size = frame.get("size").getAsJsonObject();
		
		int left = origin.get("x").getAsInt();
		int top = origin.get("y").getAsInt();
		// Rect takes right and bottom edges, so the size is added to the origin: origin (16, 32)
		// with size 64 by 64 gives Rect(16, 32, 80, 96).
		int right = left + size.get("width").getAsInt();
		int bottom = top + size.get("height").getAsInt();
				
		tile.frame = new Rect(left, top, right, bottom);
		

		Map<Integer, MapHabitat> habitats = context.deserialize(jsonTile.get("habitatDictionary"), new TypeToken<HashMap<Integer, MapHabitat>>(){}.getType());

		// the map is an 8x8 grid of comma separated habitat ids, one row per line; 0 means no habitat
		String mapString = jsonTile.get("map").getAsString();
		String[] lines = mapString.split("\n");
		
		int dimensions[] = new int[]{8,8};
		tile.map = (MapHabitat[][]) Array.newInstance(MapHabitat.class, dimensions);
		
		// The text must hold at least 8 lines of at least 8 comma-separated integers with no
		// spaces; fewer throw ArrayIndexOutOfBoundsException, other text throws
		// NumberFormatException, and extra lines or columns are ignored.
		for (int row = 0; row < 8; row++) {
			String[] line = lines[row].split(",");
			for (int col = 0; col < 8; col++) {
				int id = Integer.valueOf(line[col]);
				if (id == 0) {
					tile.map[row][col] = null;
				} else {
					// An id missing from the dictionary also yields null, the same as 0.
					tile.map[row][col] = habitats.get(id);
				}
			}
		}
		
		return tile;
	}
}

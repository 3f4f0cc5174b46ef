/*
 * Caches map tiles fetched through the current session and fills in derived display fields for
 * each habitat. pollFor loads the tiles around a point and calls update, which gathers transits
 * and external units from own habitats, refreshes own cells, then recomputes relationship, npc
 * flag, level, name and blink for every habitat in every tile. The rename methods patch cached
 * cells in place without refetching. setRelationship relies on the highlighted set that update
 * loads first.
 */
package com.dorrefen.bk.map.data;

import com.dorrefen.bk.model.Session;
import android.graphics.Rect;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.map.MapUtil;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatUnit;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Transit;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapStore {
	public static final int TILE_WIDTH = 8;
	public static final int TILE_HEIGHT = 8;
	
	private final BkContext context;
	
	/**
	 * Transits and external units of all own habitats, rebuilt by each update and read by
	 * setBlink.
	 */
	private final List<Transit> transits = new ArrayList<>();
	private final List<HabitatUnit> external = new ArrayList<>();
	private final Set<Tile> tiles = new HashSet<>();
	private final String freeHabitat;
	/**
	 * Ids of highlighted habitats; null until the first update, and setRelationship reads it
	 * without a null check.
	 */
	private Set<Integer> highlighted;

	/**
	 * Point thresholds from resources, one array for npc habitats and one for players; setLevel
	 * scans them.
	 */
	private final int[] points2levelNpc;
	private final int[] points2levelPlayer;
	
	public MapStore(BkContext context) {
		this.context = context;
		points2levelNpc = this.context.getResources().getIntArray(R.array.level2pointsNpc);
		points2levelPlayer = this.context.getResources().getIntArray(R.array.level2pointsPlayer);
		// Format for unnamed habitats: the renegade text followed by the habitat id, used by
		// setName.
		freeHabitat = new StringBuilder(context.getString(R.string.renegade)).append(" %d").toString();
	}

	public void pollFor(int x, int y) throws NetworkException, NetworkError {
		final int REQUEST_RADIUS = 16;
		// Requests a 32 by 32 square centred on the point, e.g. x=100, y=50 gives left 84, top 34,
		// right 116, bottom 66.
		Rect rect = new Rect(x - REQUEST_RADIUS, y - REQUEST_RADIUS, x + REQUEST_RADIUS, y + REQUEST_RADIUS);
		Tiles newTiles = Session.current.getMap(rect);
        tiles.addAll(newTiles);
        update();
	}
    
	public Tile tile(int mapX, int mapY) {
		// Returns the first tile whose frame holds the point, or null when no cached tile covers
		// it.
		for (Tile t : tiles) {
			if (t.frame.contains(mapX, mapY)) {
				return t;
			}
		}
		return null;
	}
	
	public void update() {
        this.highlighted = Session.current.getHighlightedHabitats();

        Player localPlayer = Session.current.player;
       	transits.clear();
		external.clear();
        // The lists are cleared first so repeated updates don't pile up duplicates.
        for (int i=0; i<Session.current.habitats.size(); i++) {
            Habitat h = Session.current.habitats.valueAt(i);
            transits.addAll(h.transits);
            external.addAll(h.externalHabitatUnits);
            updateOwnHabitats(h);
        }
		
		// Runs after the loop so setBlink sees the complete transit and unit lists.
		for (Tile t : tiles) {
			updateTile(t);
		}
	}
	
	public void updateOwnHabitats(Habitat ownHabitat) {
		for (Tile t : tiles) {
			MapHabitat[][] map = t.map;
			for (int i=0; i<map.length; i++) {
				for (int j=0; j<map[i].length; j++) {
					if ( (map[i][j] != null) &&
					   (map[i][j].id == ownHabitat.id)) {
						// Replaces the cell's owner with a fresh record of the local player, so
						// the relationship becomes 5 unless the id is highlighted.
						map[i][j].player = mapPlayer(Session.current.player);
						setRelationship(map[i][j]);
					}
				}	
			}	
		}
	}
	
	public void updateOnHabitatNameChange(int habitatId, String habitatName) {
		for (Tile t : tiles) {
			MapHabitat[][] map = t.map;
			for (int i=0; i<map.length; i++) {
				for (int j=0; j<map[i].length; j++) {
					if ( (map[i][j] != null) &&
					   (map[i][j].id == habitatId) ) {
						map[i][j].name = habitatName;
					}
				}	
			}	
		}
	}
	
	public void updateOnPlayerNameChange(String playerName, List<Habitat> ownHabitats) {
		for (Tile t : tiles) {
			MapHabitat[][] map = t.map;
			for (Habitat h : ownHabitats) {
				for (int i=0; i<map.length; i++) {
					for (int j=0; j<map[i].length; j++) {
						if ( (map[i][j] != null) &&			
							(map[i][j].id == h.id) ) {
							// Own cells get a player record in updateOwnHabitats, which runs on
							// every update, so player is expected to be non-null here.
							map[i][j].player.nick = playerName;
						}
					}
				}
			}
		}
	}

	private void updateTile(Tile tile) {
		for (int i = 0; i < tile.map.length; i++) { 
			MapHabitat[] row = tile.map[i];
			for (MapHabitat h : row) {
				if (h != null) {
					setRelationship(h);
					// setNpc must run before setLevel, which picks the threshold array by the npc
					// flag.
					setNpc(h);
					setLevel(h);
					setName(h);
					setBlink(h);
				}
			}
		}
	}
	
	/** The player as the map shows it. */
	private static MapPlayer mapPlayer(Player player) {
		MapPlayer mapPlayer = new MapPlayer();
		mapPlayer.id = player.id;
		mapPlayer.nick = player.nick;
		mapPlayer.points = player.points;
		mapPlayer.rank = player.rank;
		mapPlayer.alliancePermission = player.alliancePermission;
		// The alliance stays null for ids of 0 or below, and MapUtil.relationship turns a null
		// alliance into 0.
		if (player.getAlliance().getId() > 0) {
			mapPlayer.alliance = new MapAlliance();
			mapPlayer.alliance.id = player.getAlliance().getId();
			mapPlayer.alliance.name = player.getAlliance().getName();
			mapPlayer.alliance.points = player.getAlliance().getPoints();
			mapPlayer.alliance.rank = player.getAlliance().getRank();
		}
		return mapPlayer;
	}

	private void setName(MapHabitat h) {
		if (h.name == null) {
			h.name = String.format(freeHabitat, h.id);
		}
	}
	
	private synchronized void setBlink(MapHabitat h) {
		Player localPlayer = Session.current.player;
		// Each matching check overwrites the previous one, so a future battle outranks an external
		// attacker, which outranks an incoming type 2 transit (MapUtil.TRANSIT_TYPE_ATTACK).
		h.blink = -1;
		
		// Transits
		for (Transit t : transits) {
			if (t.destination.id.intValue() == h.id &&
					t.type.intValue() == 2) {
				if (h.player != null &&
						h.player.id == localPlayer.id) {
					h.blink = 0xFFFF00FF;
				} else {
					h.blink = 0xFF00FFFF;
				}
			}
		}

		// External Units
		for (HabitatUnit unit : external){
			// Attacker units at this habitat; a unit whose habitat belongs to the local player
			// gets a colour of its own.
			if (unit.habitat.id.intValue() == h.id &&
					unit.battleType.equals(BattleType.ATTACKER)){
				if (	unit.habitat.player != null &&
						unit.habitat.player.id >= 0 &&
						unit.habitat.player.id == localPlayer.id){
					h.blink = 0xFFFF0000;
				} else {
					h.blink = 0xFF00FFFF;
				}
			}
		}
		
		// Battle
		Habitat ownHabitat = Session.current.habitats.get(h.id);
		if (ownHabitat != null) {

			if (ownHabitat.nextBattleDate != null && ownHabitat.nextBattleDate.after(new Date())) {
				h.blink = 0xFFFF00FF;
			}

		}
	}

	private void setNpc(MapHabitat h) {
		if (h.player == null) {
			h.npc = true;
		} else {
			h.npc = false;
		}
	}

	private void setLevel(MapHabitat h) {
		if (h.npc) {
			// The level is one below the index of the first threshold above the points. With
			// thresholds {0,100,500}, 50 points gives 0, 600 points runs past all of them and
			// gives 2, and points below the first threshold give -1.
			for (int i = 0; i < points2levelNpc.length; i++) {
				if (h.points < points2levelNpc[i]) {					
					h.level = i - 1;
					return;
				}
			}
			h.level = points2levelNpc.length - 1;
		} else {
			for (int i = 0; i < points2levelPlayer.length; i++) {
				if (h.points < points2levelPlayer[i]) {
					h.level = i - 1;
					return;
				}
			}
			h.level = points2levelPlayer.length - 1;
		}
	}

	private void setRelationship(MapHabitat h) {
		Alliance myAlliance = Session.current.player.getAlliance();

		// Highlighting wins over everything with 7; then no owner gives 0, the local player gives
		// 5, and anyone else gets the alliance diplomacy code.
		if (highlighted.contains(h.id)) {
			h.relationship = 7;
		} else if (h.player == null) {
			h.relationship = 0;
		} else if (h.player.id == Session.current.player.id) {
			h.relationship = 5; 
		} else {
			final MapAlliance otherAlliance = h.player.alliance;
			h.relationship = MapUtil.relationship(myAlliance, otherAlliance);
		}
	}
}

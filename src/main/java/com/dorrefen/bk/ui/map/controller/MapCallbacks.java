package com.dorrefen.bk.ui.map.controller;

import android.graphics.Point;

import com.dorrefen.bk.map.data.MapTile;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;

/**
 * What the map view asks of its screen (tiles, relations) and what other screens ask of the map
 * (show a place, a player, a habitat or an alliance).
 */
public interface MapCallbacks {

    /** The tile (tileX, tileY) to draw; the fields x1,y1 to x2,y2 are in view. */
    MapTile getTile(int tileX, int tileY, int x1, int y1, int x2, int y2);

    /** Redraws the tiles with the player's current alliances. */
    void updateRelations();

    void centerOnPoint(Point p);

    void showPlayer(PublicPlayer player);

    void showHabitat(PublicHabitat habitat);

    void showAlliance(PublicAlliance alliance);
}

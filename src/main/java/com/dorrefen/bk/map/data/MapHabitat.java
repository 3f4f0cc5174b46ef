/*
 * Serializable record of one habitat on the map, with display fields for relationship, level and a
 * blink colour, plus a text form and a link to its coordinates.
 */
package com.dorrefen.bk.map.data;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.World;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

public class MapHabitat implements Serializable {

    public Date creationDate;
    public int id;
    public MapPlayer player;
    public String name;
    public int mapX;
    public int mapY;
    public int points;
    public int level;
    /**
     * The relationship to the local player.
     */
    public int relationship;
    /**
     * -1 means no blink colour; MapStore resets it to -1 before each check.
     */
    public int blink = -1;

	public boolean npc;


    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "[<%s> (%d,%d)]", this.name, this.mapX, this.mapY);
    }

	public boolean isFree() { return npc; }
    
	public String getLink(World world, BkContext context) {
		// Builds the prefix from resources, then coordinates?mapX,mapY&worldId, e.g.
		// coordinates?12,34&5.
		return new StringBuilder(context.getString(R.string.link_prefix)).append("://coordinates?")
                .append(this.mapX).append(",").append(this.mapY).append("&")
                .append(world.id).toString();
	}
}

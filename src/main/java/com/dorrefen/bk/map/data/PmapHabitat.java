/*
 * Plain habitat record read from political map tile JSON.
 */
package com.dorrefen.bk.map.data;

public class PmapHabitat {
    public int id;
    public int mapX;
    public int mapY;
    public int points;
    public int playerId; /* =-1 for NPC*/
    public int allianceId;
}

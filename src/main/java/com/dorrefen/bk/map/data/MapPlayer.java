/*
 * Serializable map record of a player and the alliance shown with them.
 */
package com.dorrefen.bk.map.data;

public class MapPlayer implements java.io.Serializable {
    public MapAlliance alliance;
    public int alliancePermission;
    public int id;
    public boolean isOnVacation;
    public String nick;
    public int points;
    public int rank;
}

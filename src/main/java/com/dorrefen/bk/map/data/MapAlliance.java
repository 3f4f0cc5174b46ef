package com.dorrefen.bk.map.data;

/**
 * Plain data holder filled from map data; all fields are public and set directly.
 */
public class MapAlliance implements java.io.Serializable {
    public int id;                        //the alliance id
    public String name;                //name of the alliance
    public int points;                    //points of the alliance
    public int pointsAverage;            //average points per player
    public int rank;                    //rank of the alliance
    public int rankAverage;            //average rank of each player
}

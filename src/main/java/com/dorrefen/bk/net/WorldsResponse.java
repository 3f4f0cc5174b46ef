package com.dorrefen.bk.net;

import com.dorrefen.bk.model.World;

import java.util.ArrayList;
import java.util.List;

/**
 * a response from login service about availalble worlds.
 */
public class WorldsResponse extends Response {
    
    /** list of worlds, user is connected to. */
    public List<World> loginConnectedWorlds = new ArrayList<World>();
    
    /** list of all available worlds. */
    public List<World> allAvailableWorlds =   new ArrayList<World>();
    
    /** the server version string. */
    public String serverVersion;
}

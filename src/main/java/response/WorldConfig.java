/*
 * Copies a chosen PlayerProfile into final fields, storing the string id twice and the name twice
 * under different field names. The numeric id comes from numericId when it is set and otherwise
 * from parsing the string id.
 */
package response;

import app.pelnefen.PlayerProfile;

/**
 * The world the session connects to, taken from the world list entry the player chose: its id
 * (as sent to the server and as a number), its name, and the URLs of its game and map servers.
 */
public class WorldConfig {
    public final String worldId;
    public final int id;
    public final String identifier;
    public final String name;
    public final String worldName;
    public final String url;
    public final String mapUrl;

    public WorldConfig(PlayerProfile profile) {
        this.worldId = profile.id;
        this.identifier = profile.id;
        this.id = profile.numericId != null ? profile.numericId : parseId(profile.id);
        this.name = profile.name;
        this.worldName = profile.name;
        this.url = profile.url;
        this.mapUrl = profile.mapUrl;
    }

    /**
     * Trims before parsing and maps both null and non-numeric text to -1. For example, " 12 "
     * gives 12 and "w12" gives -1.
     */
    private static int parseId(String id) {
        try {
            return id == null ? -1 : Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

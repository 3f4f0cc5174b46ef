/*
 * Part of the game-server stand-in (see GameServer): what the map screens ask of a world beyond
 * MapAction/map: a castle's information, claiming a free castle, and the political map's tiles
 * (<mapURL>/<x>_<y>.jtile, JSONP), each the castles on a square of 64 by 64 fields, with their
 * type (castle or fortress, see UpgradeActions).
 */
package gameserver;

import java.util.ArrayList;
import java.util.List;

class MapActions {

    /** Fields on a side of a political map tile. */
    static final int TILE = 64;

    static void register(GameServer server) {
        server.onWorld("HabitatAction/habitatInformation", request -> request.world.answer(request.player));
        server.onWorld("HabitatAction/buyFreeHabitat", request -> {
            World world = request.world;
            World.Habitat habitat = world.habitats.get(request.getInt("habitatID"));
            if (habitat == null || habitat.owner != null) {
                throw new GameServer.Refusal("No such habitat.");
            }
            int price = Catalogue.intOf((com.dd.plist.NSDictionary) world.catalogue.plist("settings"), "freeHabitatPrice");
            if (request.player.gold < price) {
                throw new GameServer.Refusal("Not enough gold");
            }
            request.player.gold -= price;
            habitat.owner = request.player;
            request.player.habitats.add(habitat);
            return world.answer(request.player);
        });
    }

    /** The world's day: the next time (UTC) the hour of day begins, e.g. dawn at 6 and dusk at 22. */
    static long next(long now, int hour) {
        long day = 24 * 3600000L;
        long at = now - now % day + hour * 3600000L;
        return at > now ? at : at + day;
    }

    static List<World.Habitat> snapshot(World world) {
        synchronized (world) {
            return new ArrayList<>(world.habitats.values());
        }
    }

    /** The political map tile named "x_y" (its JSONP answer), or null for another name. */
    static String tile(World world, String name) {
        String[] xy = name.replace(".jtile", "").split("_");
        if (world == null || xy.length != 2) {
            return null;
        }
        int x = Integer.parseInt(xy[0]) * TILE;
        int y = Integer.parseInt(xy[1]) * TILE;
        List<String> habitats = new ArrayList<>();
        for (World.Habitat h : snapshot(world)) {
            if (h.mapX >= x && h.mapX < x + TILE && h.mapY >= y && h.mapY < y + TILE) {
                habitats.add(String.format("{\"id\":%d,\"mapx\":%d,\"mapy\":%d,\"points\":%d,\"habitattype\":%d,"
                                + "\"playerid\":\"%s\",\"allianceid\":\"%s\"}", h.id, h.mapX, h.mapY, h.points(),
                        UpgradeActions.fortresses(world).type(h),
                        h.owner == null ? "" : h.owner.id,
                        h.owner == null || h.owner.alliance == null ? "" : h.owner.alliance.id));
            }
        }
        return "tile({\"habitatArray\":[" + String.join(",", habitats) + "]});";
    }
}

/*
 * Part of the game-server stand-in (see GameServer): a world's login and session update, the map,
 * the texts, the store's products and the nickname of a new player.
 */
package gameserver;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static gameserver.GameServer.dict;

class SessionActions {

    static void register(GameServer server) {
        server.onWorld("LoginAction/login", request -> {
            World world = request.world;
            NSDictionary answer = world.answer(request.player);
            answer.put("sessionTimeout", 600.0);
            answer.put("serverName", world.name);
            answer.put("worldDawn", new Date(MapActions.next(world.now(), 6)));
            answer.put("worldDusk", new Date(MapActions.next(world.now(), 22)));
            NSDictionary settings = (NSDictionary) world.catalogue.plist("settings");
            settings.put("forumUrl", server.url("/forum"));
            settings.put("globalForum", server.url("/forum"));
            settings.putAll(server.settings);
            answer.put("defaultValues", settings);
            if (!world.catalogue.serverVersion.equals(request.get("clientCacheVersion"))) {
                answer.putAll(world.catalogue.lists);
            }
            return answer;
        });
        server.onWorld("SessionAction/update",
                request -> HelpActions.of(request.world).offer(request.player, request.world.answer(request.player)));
        server.onWorld("MapAction/map", request -> {
            World world = request.world;
            int x = request.getInt("mapX");
            int y = request.getInt("mapY");
            int width = request.getInt("mapWidth");
            int height = request.getInt("mapHeight");
            // the map goes out in blocks of 8 by 8 fields, each with the castles on it
            List<NSDictionary> tiles = new ArrayList<>();
            for (int bx = Math.floorDiv(x, 8) * 8; bx <= x + width; bx += 8) {
                for (int by = Math.floorDiv(y, 8) * 8; by <= y + height; by += 8) {
                    List<Integer> ids = new ArrayList<>();
                    for (World.Habitat habitat : world.habitats.values()) {
                        if (habitat.mapX >= bx && habitat.mapX < bx + 8 && habitat.mapY >= by && habitat.mapY < by + 8) {
                            ids.add(habitat.id);
                        }
                    }
                    tiles.add(dict("id", bx + "_" + by, "habitatArray", ids, "frame", frame(bx, by, 8, 8)));
                }
            }
            NSDictionary answer = world.answer(request.player);
            answer.put("map", dict("frame", frame(x, y, width, height), "tileArray", tiles));
            return answer;
        });
        server.onWorld("TranslationAction/translationFile", request -> {
            // an Apple strings file in UTF-16: "key" = "value";
            StringBuilder text = new StringBuilder();
            Map<String, String> texts = request.world.catalogue.texts(request.get("type"));
            if (texts == null) {
                throw new GameServer.Refusal("Insufficient parameters.");
            }
            for (Map.Entry<String, String> e : texts.entrySet()) {
                text.append('"').append(e.getKey()).append("\" = \"").append(e.getValue()).append("\";\n");
            }
            return dict(request.get("type"), new NSData(text.toString().getBytes(StandardCharsets.UTF_16)));
        });
        server.onWorld("StoreAction/productArray", request -> dict("productArray", request.world.catalogue.plist("products")));
        server.onWorld("ProfileAction/changeNickname", request -> {
            String nick = request.get("nick") == null ? "" : request.get("nick").trim();
            if (nick.isEmpty()) {
                throw new GameServer.Refusal("Insufficient parameters.");
            }
            for (World.Player other : request.world.players.values()) {
                if (other != request.player && other.nick.equalsIgnoreCase(nick)) {
                    throw new GameServer.Refusal("The nickname already exists.");
                }
            }
            request.player.nick = nick;
            return request.world.answer(request.player);
        });
    }

    static NSDictionary frame(int x, int y, int width, int height) {
        return dict("origin", dict("x", x, "y", y), "size", dict("width", width, "height", height));
    }
}

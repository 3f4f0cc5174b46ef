/*
 * Part of the game-server stand-in (see GameServer): the players' profiles. Another player's
 * profile, and the vacation mode: each player has vacation hours to spend, fewer by each hour of
 * world time spent in vacation; a vacation starts some hours after it is asked for (the world
 * setting vacationDelayHours), and the world sends the player a system message about it.
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

public class ProfileActions {

    /** The vacation hours each player has to spend. */
    static final int VACATION_HOURS = 21 * 24;

    /** When each player's vacation starts. */
    static final Map<World.Player, Long> VACATIONS = new WeakHashMap<>();

    static void register(GameServer server) {
        for (World world : server.worlds.values()) {
            world.dataParts.add((viewer, data) -> {
                for (NSObject entry : ((NSArray) data.get("Player")).getArray()) {
                    World.Player player = world.players.get(Catalogue.intOf((NSDictionary) entry, "id"));
                    Long start = VACATIONS.get(player);
                    if (start != null) {
                        ((NSDictionary) entry).put("vacationStartDate", new Date(start));
                    }
                    if (player == viewer) {
                        ((NSDictionary) entry).put("remainingVacationHours", remainingHours(world, player));
                    }
                }
            });
            world.answerParts.add((player, answer) -> {
                Long start = VACATIONS.get(player);
                if (start != null) {
                    answer.put("vacationStartDate", new Date(start));
                }
            });
        }
        server.onWorld("ProfileAction/playerInformation", request -> {
            if (!request.world.players.containsKey(request.getInt("id"))) {
                throw new GameServer.Refusal("Insufficient parameters.");
            }
            return request.world.answer(request.player);
        });
        server.onWorld("ProfileAction/startVacationMode", request -> {
            World world = request.world;
            if (VACATIONS.containsKey(request.player)) {
                throw new GameServer.Refusal("Vacation mode is already active");
            }
            long start = world.now() + Catalogue.intOf((NSDictionary) world.catalogue.plist("settings"), "vacationDelayHours") * 3600000L;
            VACATIONS.put(request.player, start);
            MessageActions.system(request.player, "Vacation mode", "Your vacation mode starts on " + new Date(start) + ".");
            return world.answer(request.player);
        });
    }

    /** The vacation hours the player has left: the whole hours of world time since its vacation started are spent. */
    static int remainingHours(World world, World.Player player) {
        Long start = VACATIONS.get(player);
        long spent = start == null ? 0 : Math.max(0, world.now() - start) / 3600000L;
        return (int) Math.max(0, VACATION_HOURS - spent);
    }
}

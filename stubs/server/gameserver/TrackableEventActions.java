/*
 * Part of the game-server stand-in (see GameServer): the players' quests (trackable events). Each
 * player has the catalogue's quests ("events"); a quest is complete once its condition holds for
 * the player (castles owned, points), and its reward (gold) is given when the player acknowledges
 * it. Quests can be skipped (where the catalogue allows it), abandoned, acknowledged or started
 * one by one or in a batch; a batch answers the ids it could not act on.
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static gameserver.GameServer.dict;

public class TrackableEventActions {

    /** One player's quest. */
    public static class Quest {
        public final String id;
        public final NSDictionary definition;
        public Long completedAt;

        Quest(String id, NSDictionary definition) {
            this.id = id;
            this.definition = definition;
        }
    }

    /** The open quests of each player, by quest id. */
    public final Map<World.Player, Map<String, Quest>> quests = new LinkedHashMap<>();

    static TrackableEventActions register(GameServer server) {
        TrackableEventActions events = new TrackableEventActions();
        for (World world : server.worlds.values()) {
            world.dataParts.add((viewer, data) -> data.put("TrackingEvent", events.view(world, viewer)));
        }
        server.onWorld("TrackableEventAction/acknowledge", request -> events.single(request, "acknowledge"));
        server.onWorld("TrackableEventAction/skip", request -> events.single(request, "skip"));
        server.onWorld("TrackableEventAction/abandon", request -> events.single(request, "abandon"));
        server.onWorld("TrackableEventAction/batch", request -> {
            NSDictionary failed = new NSDictionary();
            for (String action : new String[] {"acknowledge", "skip", "abandon", "start"}) {
                List<String> refused = new ArrayList<>();
                if (request.get(action) != null) {
                    for (NSObject id : ((NSArray) request.getPlist(action)).getArray()) {
                        if (!events.act(request.world, request.player, action, id.toString())) {
                            refused.add(id.toString());
                        }
                    }
                }
                if (!refused.isEmpty()) {
                    failed.put(action, GameServer.array(refused));
                }
            }
            NSDictionary answer = request.world.answer(request.player);
            if (failed.count() > 0) {
                answer.put("trackableEventFailedBatchActions", failed);
            }
            return answer;
        });
        return events;
    }

    private NSDictionary single(GameServer.Request request, String action) throws GameServer.Refusal {
        if (!act(request.world, request.player, action, request.get("id"))) {
            throw new GameServer.Refusal("The event could not be accepted.");
        }
        return request.world.answer(request.player);
    }

    /** The player's open quests, each given (once) from the catalogue's quests when first asked for. */
    public Map<String, Quest> of(World world, World.Player player) {
        return quests.computeIfAbsent(player, p -> {
            Map<String, Quest> open = new LinkedHashMap<>();
            for (NSObject o : ((NSArray) world.catalogue.plist("events")).getArray()) {
                Quest quest = new Quest(p.id + "-" + ((NSDictionary) o).get("eventName"), (NSDictionary) o);
                open.put(quest.id, quest);
            }
            return open;
        });
    }

    /** Does the action on the player's quest; false where the quest or its state does not allow it. */
    boolean act(World world, World.Player player, String action, String id) {
        Map<String, Quest> open = of(world, player);
        if (action.equals("start")) {
            return false; // every quest of the catalogue is given at once: there is none to start
        }
        Quest quest = open.get(id);
        if (quest == null) {
            return false;
        }
        update(world, player, quest);
        switch (action) {
            case "acknowledge":
                if (quest.completedAt == null) {
                    return false;
                }
                NSDictionary rewards = (NSDictionary) quest.definition.get("rewards");
                player.gold += rewards == null ? 0 : Catalogue.intOf(rewards, "Gold");
                break;
            case "skip":
                if (!Boolean.TRUE.equals(quest.definition.get("canSkip").toJavaObject())) {
                    return false;
                }
                break;
            default:
                break;
        }
        open.remove(id);
        return true;
    }

    /** The player's value that a condition names. */
    static int value(World.Player player, String identifier) {
        return identifier.equals("Player.habitats") ? player.habitats.size() : player.points();
    }

    private static NSDictionary condition(Quest quest) {
        return (NSDictionary) ((NSArray) quest.definition.get("conditions")).objectAtIndex(0);
    }

    private static void update(World world, World.Player player, Quest quest) {
        NSDictionary condition = condition(quest);
        if (quest.completedAt == null && value(player, condition.get("identifier").toString()) >= Catalogue.intOf(condition, "value")) {
            quest.completedAt = world.now();
        }
    }

    private List<NSDictionary> view(World world, World.Player player) {
        List<NSDictionary> out = new ArrayList<>();
        for (Quest quest : of(world, player).values()) {
            update(world, player, quest);
            String identifier = condition(quest).get("identifier").toString();
            NSDictionary entry = new NSDictionary();
            entry.putAll(quest.definition);
            entry.put("id", quest.id);
            entry.put("remainingConditions", dict(identifier, value(player, identifier)));
            entry.put("success", quest.completedAt != null);
            if (quest.completedAt != null) {
                entry.put("completedAt", new Date(quest.completedAt));
            }
            out.add(entry);
        }
        return out;
    }
}

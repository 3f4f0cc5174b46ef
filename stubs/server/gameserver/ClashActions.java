/*
 * Part of the game-server stand-in (see GameServer): an alliance's clashes and support bridges.
 * A member posts a battle at a castle, a transit (at its destination), or publishes the support
 * bridge of a castle, to the alliance's clashes. A castle's support bridge lists its coming battle rounds (one an hour), each
 * safe while the castle has units at home and in danger otherwise; the members mark rounds, the
 * owner publishes the bridge under a key that others use to view it. Leaving a bridge calls the
 * member's alliance to help the castle; the alliance's data lists the castles it was called to. The
 * bridge settings saved (a diplomacy filter and a unit offset) go back in the player's data. A
 * member's alliance entry lists the clashes still to come: those of the coming day, of the coming
 * week and later ones.
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static gameserver.GameServer.dict;

public class ClashActions {

    static final int ROUNDS = 3;
    static final long HOUR = 3600 * 1000L;

    /** A castle's support bridge: its rounds' states by round and its key. */
    public static class Bridge {
        final World.Habitat habitat;
        final String key = UUID.randomUUID().toString();
        boolean published;
        long calculated;
        public final Map<Integer, Integer> rounds = new LinkedHashMap<>();

        Bridge(World.Habitat habitat) {
            this.habitat = habitat;
        }
    }

    private static final Map<World, ClashActions> WORLDS = new java.util.WeakHashMap<>();

    final World world;
    /** Each alliance's clashes, as the client reads them, under their Data key. */
    final Map<World.Alliance, List<NSDictionary[]>> clashes = new HashMap<>();
    public final Map<World.Habitat, Bridge> bridges = new HashMap<>();
    /** The castles whose bridges each alliance was called to. */
    final Map<World.Alliance, Set<World.Habitat>> helpCalls = new HashMap<>();
    /** Each player's bridge settings: the diplomacy filter and the unit offset. */
    final Map<World.Player, List<Integer>> filters = new HashMap<>();
    final Map<World.Player, Integer> unitOffsets = new HashMap<>();

    ClashActions(World world) {
        this.world = world;
    }

    public static synchronized ClashActions of(World world) {
        return WORLDS.computeIfAbsent(world, w -> {
            ClashActions clashes = new ClashActions(w);
            w.dataParts.add(clashes::addTo);
            return clashes;
        });
    }

    static void register(GameServer server) {
        for (World world : server.worlds.values()) {
            of(world);
        }
        server.onWorld("AllianceAction/clashes", request -> of(request.world).answer(request.player));
        server.onWorld("AllianceAction/postBattleClash", request -> {
            ClashActions clashes = of(request.world);
            clashes.post(request.player, "AllianceClashBattle", clashes.habitat(request.getInt("habitatID")), null);
            return clashes.answer(request.player);
        });
        server.onWorld("AllianceAction/postTransitClash", request -> {
            ClashActions clashes = of(request.world);
            for (TransitActions.Transit transit : TransitActions.of(request.world).transits) {
                if (transit.id.equals(request.get("transitID"))) {
                    NSDictionary clash = clashes.post(request.player, "AllianceClashTransit", transit.destination, null);
                    clash.put("date", new Date(transit.end));
                    clash.put("transit", transit.id);
                    clash.put("sourceHabitat", transit.source.id);
                    clash.put("transitType", transit.type);
                    return clashes.answer(request.player);
                }
            }
            throw new GameServer.Refusal("Insufficient parameters.");
        });
        server.onWorld("WelveRaAction/publishClash", request -> {
            ClashActions clashes = of(request.world);
            World.Habitat habitat = clashes.habitat(request.getInt("habitatID"));
            clashes.post(request.player, "AllianceClashWelveRa", habitat, clashes.bridge(habitat).key);
            return clashes.answer(request.player);
        });
        server.onWorld("WelveRaAction/view", request -> of(request.world).view(request, false));
        server.onWorld("WelveRaAction/calculateFromTransits", request -> of(request.world).view(request, true));
        server.onWorld("WelveRaAction/save", request -> {
            Bridge bridge = of(request.world).visible(request);
            for (Map.Entry<Integer, Integer> change : request.getIntMap("changes").entrySet()) {
                if (bridge.rounds.containsKey(change.getKey())) {
                    bridge.rounds.put(change.getKey(), change.getValue());
                }
            }
            return of(request.world).bridgeData(bridge);
        });
        server.onWorld("WelveRaAction/publish", request -> {
            Bridge bridge = of(request.world).own(request);
            bridge.published = true;
            return dict("key", bridge.key);
        });
        server.onWorld("WelveRaAction/unpublish", request -> {
            of(request.world).own(request).published = false;
            return dict("published", false);
        });
        server.onWorld("WelveRaAction/leave", request -> {
            World.Habitat habitat = of(request.world).visible(request).habitat;
            if (request.player.alliance == null) {
                throw new GameServer.Refusal("Player is not a member of this alliance.");
            }
            of(request.world).helpCalls.computeIfAbsent(request.player.alliance, a -> new LinkedHashSet<>()).add(habitat);
            return request.world.answer(request.player);
        });
        server.onWorld("WelveRaAction/saveSettings", request -> {
            of(request.world).filters.put(request.player, request.getIntList("diplomacyFilterArray"));
            of(request.world).unitOffsets.put(request.player, request.getInt("requiredUnitAmountOffset"));
            return request.world.answer(request.player);
        });
    }

    /** The viewer's bridge settings, and for the viewer's alliance the castles it was called to and its coming clashes by when they come. */
    void addTo(World.Player viewer, NSDictionary data) {
        NSDictionary player = (NSDictionary) ((NSArray) data.get("Player")).objectAtIndex(0);
        player.put("diplomacyFilterArray", GameServer.array(filters.getOrDefault(viewer, List.of())));
        player.put("requiredUnitAmountOffset", unitOffsets.getOrDefault(viewer, 0));
        NSDictionary own = World.ownAlliance(viewer, data);
        if (own == null) {
            return;
        }
        List<String> called = new ArrayList<>();
        for (World.Habitat habitat : helpCalls.getOrDefault(viewer.alliance, Set.of())) {
            called.add(String.valueOf(habitat.id));
        }
        own.put("helpRequestHabitatArray", GameServer.array(called));
        Map<String, List<NSDictionary>> coming = new LinkedHashMap<>();
        for (String key : List.of("dailyClashArray", "weeklyClashArray", "periodClashArray")) {
            coming.put(key, new ArrayList<>());
        }
        for (NSDictionary[] clash : clashes.getOrDefault(viewer.alliance, List.of())) {
            long left = ((Date) clash[1].get("date").toJavaObject()).getTime() - world.now();
            if (left > 0) {
                coming.get(left <= 24 * HOUR ? "dailyClashArray" : left <= 7 * 24 * HOUR ? "weeklyClashArray" : "periodClashArray").add(clash[1]);
            }
        }
        for (Map.Entry<String, List<NSDictionary>> e : coming.entrySet()) {
            own.put(e.getKey(), GameServer.array(e.getValue()));
        }
    }

    World.Habitat habitat(int id) throws GameServer.Refusal {
        World.Habitat habitat = world.habitats.get(id);
        if (habitat == null) {
            throw new GameServer.Refusal("No such habitat.");
        }
        return habitat;
    }

    /** A member posts a clash of the kind at the castle to the alliance's clashes; it lasts the coming rounds. */
    public NSDictionary post(World.Player player, String kind, World.Habitat habitat, String key) throws GameServer.Refusal {
        if (player.alliance == null) {
            throw new GameServer.Refusal("Player is not a member of this alliance.");
        }
        NSDictionary clash = dict("id", world.newId(), "habitat", habitat.id, "date", new Date(world.now() + ROUNDS * HOUR), "key", key);
        clashes.computeIfAbsent(player.alliance, a -> new ArrayList<>()).add(new NSDictionary[] {dict("kind", kind), clash});
        return clash;
    }

    NSDictionary answer(World.Player player) {
        NSDictionary answer = world.answer(player);
        NSDictionary data = (NSDictionary) answer.get("Data");
        for (String kind : List.of("AllianceClashBattle", "AllianceClashTransit", "AllianceClashWelveRa")) {
            List<NSDictionary> list = new ArrayList<>();
            for (NSDictionary[] clash : clashes.getOrDefault(player.alliance, List.of())) {
                if (clash[0].get("kind").toString().equals(kind)) {
                    list.add(clash[1]);
                }
            }
            data.put(kind, GameServer.array(list));
        }
        return answer;
    }

    Bridge bridge(World.Habitat habitat) {
        return bridges.computeIfAbsent(habitat, Bridge::new);
    }

    /** The bridge of the request's castle, for its owner's alliance, or for anyone with its published key. */
    Bridge visible(GameServer.Request request) throws GameServer.Refusal {
        World.Habitat habitat = habitat(request.getInt("habitatID"));
        Bridge bridge = bridge(habitat);
        boolean member = request.player.alliance != null && habitat.owner != null && habitat.owner.alliance == request.player.alliance;
        if (!member && !(bridge.published && bridge.key.equals(request.get("key")))) {
            throw new GameServer.Refusal("No permission.");
        }
        return bridge;
    }

    Bridge own(GameServer.Request request) throws GameServer.Refusal {
        return bridge(request.ownHabitat("habitatID"));
    }

    NSDictionary view(GameServer.Request request, boolean calculate) throws GameServer.Refusal {
        Bridge bridge = visible(request);
        if (calculate || bridge.rounds.isEmpty()) {
            bridge.rounds.clear();
            bridge.calculated = world.now();
            int state = bridge.habitat.units.isEmpty() ? 1 : 0;
            for (int round = 1; round <= ROUNDS; round++) {
                bridge.rounds.put(round, state);
            }
        }
        return bridgeData(bridge);
    }

    NSDictionary bridgeData(Bridge bridge) {
        List<NSDictionary> entries = new ArrayList<>();
        for (Map.Entry<Integer, Integer> round : bridge.rounds.entrySet()) {
            entries.add(dict("id", round.getKey(), "state", round.getValue(), "date",
                    new Date(bridge.calculated + round.getKey() * HOUR)));
        }
        return dict("key", bridge.key, "published", bridge.published, "nextAllowedCalculationTime",
                new Date(bridge.calculated + HOUR), "entries", entries);
    }
}

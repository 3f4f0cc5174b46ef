/*
 * Part of the game-server stand-in (see GameServer): troops on the move and troops standing away
 * from home. Transits (support, attack, transport, spy and the ways back) are kept per world. Data
 * leaves them out (omittedEntityArray) and gives each own castle their ids, count and next arrival;
 * HabitatAction/transits and allVisibleTransits send them ("Transit"). They arrive as the world's
 * time passes: support stations its units (HabitatUnit groups, in the castles' local and remote arrays),
 * a transport delivers its resources and returns, an attack fights a simple battle from the
 * catalogue's battle values, a spy looks at the castle, and the ways back bring the units home.
 * Arrivals, battles and spies leave reports (see Reports), which the report actions list.
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static gameserver.GameServer.dict;
import static gameserver.GameServer.intMap;

public class TransitActions {

    public static final int DEFENSE = 0;
    public static final int ATTACK = 2;
    public static final int TRANSPORT = 4;
    public static final int SPY = 6;
    /** Arrived transits are sent this long after their arrival, so that clients drop them. */
    static final long GONE = 3600000L;

    /** Units (and resources) on the way from one castle to another. */
    public static class Transit {
        public final String id;
        public final int type;
        public final World.Habitat source;
        public final World.Habitat destination;
        public final Map<Integer, Integer> units;
        public final Map<Integer, Integer> resources;
        public long end;

        Transit(String id, int type, World.Habitat source, World.Habitat destination,
                Map<Integer, Integer> units, Map<Integer, Integer> resources, long end) {
            this.id = id;
            this.type = type;
            this.source = source;
            this.destination = destination;
            this.units = units;
            this.resources = resources;
            this.end = end;
        }
    }

    /** Units standing in a castle that is not their home: support (battle type 1). */
    public static class Group {
        public final String id;
        public final World.Habitat at;
        public final World.Habitat home;
        public final int battleType;
        public final Map<Integer, Integer> units = new HashMap<>();

        Group(String id, World.Habitat at, World.Habitat home, int battleType) {
            this.id = id;
            this.at = at;
            this.home = home;
            this.battleType = battleType;
        }
    }

    private static final Map<World, TransitActions> WORLDS = new HashMap<>();

    public final World world;
    public final List<Transit> transits = new ArrayList<>();
    public final List<Transit> arrived = new ArrayList<>();
    public final List<Group> groups = new ArrayList<>();

    TransitActions(World world) {
        this.world = world;
    }

    public static synchronized TransitActions of(World world) {
        return WORLDS.get(world);
    }

    static void register(GameServer server) {
        for (World world : server.worlds.values()) {
            TransitActions state = new TransitActions(world);
            synchronized (TransitActions.class) {
                WORLDS.put(world, state);
            }
            world.onAdvance.add(state::arrive);
            world.dataParts.add(state::data);
            world.habitatParts.add(state::habitat);
            world.answerParts.add((player, answer) -> answer.put("omittedEntityArray", GameServer.array(List.of("Transit"))));
        }
        server.onWorld("TransitAction/startTransit", request -> of(request.world).start(request));
        server.onWorld("TransitAction/synchronizeTransit", request -> of(request.world).start(request));
        server.onWorld("SpyAction/startSpyingTransit", request -> {
            TransitActions state = of(request.world);
            World.Habitat source = request.ownHabitat("sourceHabitatID");
            World.Habitat destination = state.habitat(request, "destinationHabitatID");
            int copper = request.getInt("copperAmount", 0);
            if (copper <= 0) {
                throw new GameServer.Refusal("You need copper to send a spy!");
            }
            source.pay(Map.of(MarketActions.COPPER, copper));
            long seconds = (long) Catalogue.intOf((NSDictionary) request.world.catalogue.plist("settings"), "spySecondsPerField")
                    * distance(source, destination);
            state.add(SPY, source, destination, new HashMap<>(), new HashMap<>(Map.of(MarketActions.COPPER, copper)),
                    arrival(request, seconds));
            return request.world.answer(request.player);
        });
        server.onWorld("TransitAction/recallUnitsOfTypesFromHabitat", request -> {
            int at = request.getInt("sourceHabitatID");
            return of(request.world).recall(request, group -> group.at.id == at && group.home.owner == request.player);
        });
        server.onWorld("TransitAction/recallDefendingUnitsOfTypesToHabitat", request -> {
            World.Habitat home = request.ownHabitat("destinationHabitatID");
            return of(request.world).recall(request, group -> group.home == home && group.battleType == 1);
        });
        server.onWorld("TransitAction/recallAttackingUnitsOfTypesToHabitat", request -> {
            World.Habitat home = request.ownHabitat("destinationHabitatID");
            return of(request.world).recall(request, group -> group.home == home && group.battleType == 2);
        });
        server.onWorld("TransitAction/returnUnitsOfTypesFromHabitat", request -> {
            World.Habitat at = request.ownHabitat("sourceHabitatID");
            return of(request.world).recall(request, group -> group.at == at);
        });
        server.onWorld("TransitAction/finishTransits", request -> of(request.world).finish(request));
        // Data leaves the transits out; the client asks for a castle's, or for all it sees
        server.onWorld("HabitatAction/transits", request -> {
            int habitat = request.getInt("habitatID");
            return of(request.world).withTransits(request,
                    transit -> transit.source.id == habitat || transit.destination.id == habitat);
        });
        server.onWorld("HabitatAction/allVisibleTransits", request -> of(request.world).withTransits(request, transit -> true));
    }

    // ------------------------------------------------------------------ actions

    World.Habitat habitat(GameServer.Request request, String name) throws GameServer.Refusal {
        World.Habitat habitat = world.habitats.get(request.getInt(name));
        if (habitat == null) {
            throw new GameServer.Refusal("No such habitat.");
        }
        return habitat;
    }

    /** Fields between two castles, as the client counts them. */
    static int distance(World.Habitat a, World.Habitat b) {
        return Math.max(1, Math.max(Math.abs(a.mapX - b.mapX), Math.abs(a.mapY - b.mapY)));
    }

    /** Seconds per field of the slowest of the units. */
    int slowest(Map<Integer, Integer> units) {
        int seconds = 0;
        for (Map.Entry<Integer, Integer> e : units.entrySet()) {
            if (e.getValue() > 0) {
                seconds = Math.max(seconds, Catalogue.intOf(world.catalogue.get("Unit", e.getKey()), "secondsPerField"));
            }
        }
        return seconds;
    }

    /** The arrival after the given travel time, or later when the player asked for a later arrival. */
    static long arrival(GameServer.Request request, long seconds) {
        long end = request.world.now() + seconds * 1000;
        String earliest = request.get("earliestArrivalTime");
        return earliest == null || earliest.isEmpty() ? end : Math.max(end, Long.parseLong(earliest.trim()));
    }

    NSDictionary start(GameServer.Request request) throws GameServer.Refusal {
        World.Habitat source = habitat(request, "sourceHabitatID");
        World.Habitat destination = habitat(request, "destinationHabitatID");
        Map<Integer, Integer> units = request.getIntMap("unitDictionary");
        Map<Integer, Integer> resources = request.getIntMap("resourceDictionary");
        units.values().removeIf(count -> count <= 0);
        resources.values().removeIf(amount -> amount <= 0);
        Transit joined = null;
        if (request.get("transitID") != null) {
            for (Transit transit : transits) {
                if (transit.id.equals(request.get("transitID"))) {
                    joined = transit;
                }
            }
            if (joined == null) {
                throw new GameServer.Refusal("Insufficient parameters.");
            }
        }
        int type = joined != null ? joined.type : request.getInt("transitType");
        if (units.isEmpty()) {
            throw new GameServer.Refusal("No untis were assigned.");
        }
        if (type % 2 == 1) {
            // the way back of units standing in the source castle, whose home is the destination
            Group group = group(source, destination, type == ATTACK + 1 ? 2 : 1);
            if (group == null || destination.owner != request.player) {
                throw new GameServer.Refusal("You can not send these troops.");
            }
            take(group.units, units);
            dropEmpty();
            add(type, source, destination, units, new HashMap<>(), arrival(request, slowest(units) * (long) distance(source, destination)));
            return world.answer(request.player);
        }
        Group support = group(destination, source, 1);
        if (type == DEFENSE && source.owner != request.player && destination.owner == request.player && support != null) {
            // the castle's owner sends the support standing there home
            take(support.units, units);
            dropEmpty();
            add(DEFENSE + 1, destination, source, units, new HashMap<>(), arrival(request, slowest(units) * (long) distance(destination, source)));
            return world.answer(request.player);
        }
        if (source.owner != request.player) {
            throw new GameServer.Refusal("You can not send enemy troops.");
        }
        if (type == DEFENSE && destination.owner == null) {
            throw new GameServer.Refusal("Cannot defend renegade habitat");
        }
        int capacity = 0;
        int load = 0;
        for (Map.Entry<Integer, Integer> e : units.entrySet()) {
            if (world.catalogue.get("Unit", e.getKey()) == null) {
                throw new GameServer.Refusal("No such unit.");
            }
            capacity += e.getValue() * Catalogue.intOf(world.catalogue.get("Unit", e.getKey()), "storeAmount");
        }
        for (int amount : resources.values()) {
            load += amount;
        }
        if (load > capacity) {
            throw new GameServer.Refusal("Please assign more transport units or reduce the amount of resources.");
        }
        if (!source.has(resources)) {
            throw new GameServer.Refusal("Not enough resources available.");
        }
        take(source.units, units);
        source.pay(resources);
        long end = arrival(request, slowest(units) * (long) distance(source, destination));
        if (joined != null) {
            if (end > joined.end) {
                source.addUnits(units);
                source.add(resources);
                throw new GameServer.Refusal("You can not send these troops.");
            }
            end = joined.end;
        }
        add(type, source, destination, units, resources, end);
        return world.answer(request.player);
    }

    /** Takes the units from the counts, refusing a negative count or more than there are. */
    static void take(Map<Integer, Integer> from, Map<Integer, Integer> units) throws GameServer.Refusal {
        for (Map.Entry<Integer, Integer> e : units.entrySet()) {
            if (e.getValue() < 0 || from.getOrDefault(e.getKey(), 0) < e.getValue()) {
                throw new GameServer.Refusal("Not enough units.");
            }
        }
        for (Map.Entry<Integer, Integer> e : units.entrySet()) {
            from.merge(e.getKey(), -e.getValue(), Integer::sum);
            from.remove(e.getKey(), 0);
        }
    }

    /** Starts a transit; its units and resources have left the source. */
    public Transit add(int type, World.Habitat source, World.Habitat destination, Map<Integer, Integer> units,
             Map<Integer, Integer> resources, long end) {
        Transit transit = new Transit(world.newId(), type, source, destination, units, resources, end);
        transits.add(transit);
        return transit;
    }

    /** Sends the chosen unit types of the matching groups home. */
    NSDictionary recall(GameServer.Request request, Predicate<Group> which) throws GameServer.Refusal {
        Set<Integer> types = new HashSet<>(request.getIntList("unitIDArray"));
        for (Group group : new ArrayList<>(groups)) {
            if (which.test(group)) {
                Map<Integer, Integer> units = new HashMap<>();
                for (int type : types) {
                    Integer count = group.units.remove(type);
                    if (count != null && count > 0) {
                        units.put(type, count);
                    }
                }
                if (!units.isEmpty()) {
                    add(group.battleType == 2 ? ATTACK + 1 : DEFENSE + 1, group.at, group.home, units, new HashMap<>(),
                            world.now() + slowest(units) * (long) distance(group.at, group.home) * 1000);
                }
            }
        }
        dropEmpty();
        return world.answer(request.player);
    }

    /** Lets the player's transits arrive now, for the world's gold price per started hour left. */
    NSDictionary finish(GameServer.Request request) throws GameServer.Refusal {
        List<Transit> chosen = new ArrayList<>();
        int cost = 0;
        int perHour = Catalogue.intOf((NSDictionary) world.catalogue.plist("settings"), "transitSpeedupCostPerHour");
        NSObject ids = request.getPlist("transitIDs");
        for (NSObject id : ids instanceof NSArray ? ((NSArray) ids).getArray() : new NSObject[] {ids}) {
            for (Transit transit : transits) {
                if (transit.id.equals(id.toJavaObject().toString())
                        && (transit.type % 2 == 1 ? transit.destination : transit.source).owner == request.player) {
                    chosen.add(transit);
                    cost += (int) ((Math.max(0, transit.end - world.now()) + 3599999L) / 3600000L) * perHour;
                }
            }
        }
        if (request.player.gold < cost) {
            throw new GameServer.Refusal("Not enough gold");
        }
        request.player.gold -= cost;
        for (Transit transit : chosen) {
            transit.end = world.now();
        }
        arrive();
        return world.answer(request.player);
    }

    // ------------------------------------------------------------------ time

    /** Lets the transits whose time has come arrive, in the order they arrive. */
    void arrive() {
        long now = world.now();
        while (true) {
            Transit next = null;
            for (Transit transit : transits) {
                if (transit.end <= now && (next == null || transit.end < next.end)) {
                    next = transit;
                }
            }
            if (next == null) {
                break;
            }
            transits.remove(next);
            arrived.add(next);
            effect(next);
        }
        arrived.removeIf(transit -> transit.end < now - GONE);
    }

    void effect(Transit transit) {
        World.Habitat to = transit.destination;
        switch (transit.type) {
            case DEFENSE:
                station(to, transit.source, transit.units);
                Reports.transitArrived(DEFENSE, transit.source, to, transit.units, transit.resources);
                break;
            case TRANSPORT:
                to.add(transit.resources);
                Reports.transitArrived(TRANSPORT, transit.source, to, transit.units, transit.resources);
                add(TRANSPORT + 1, to, transit.source, transit.units, new HashMap<>(),
                        transit.end + slowest(transit.units) * (long) distance(to, transit.source) * 1000);
                break;
            case ATTACK:
                battle(transit);
                break;
            case SPY:
                spy(transit);
                break;
            default:
                // a way back: the units are home again
                to.addUnits(transit.units);
                to.add(transit.resources);
                break;
        }
    }

    /** Stations the units of the home castle in the other castle, as support. */
    public Group station(World.Habitat at, World.Habitat home, Map<Integer, Integer> units) {
        Group group = group(at, home, 1);
        if (group == null) {
            group = new Group(world.newId(), at, home, 1);
            groups.add(group);
        }
        group.units.putAll(sum(group.units, units));
        return group;
    }

    Group group(World.Habitat at, World.Habitat home, int battleType) {
        for (Group group : groups) {
            if (group.at == at && group.home == home && group.battleType == battleType) {
                return group;
            }
        }
        return null;
    }

    void dropEmpty() {
        groups.removeIf(group -> group.units.isEmpty());
    }

    static Map<Integer, Integer> sum(Map<Integer, Integer> a, Map<Integer, Integer> b) {
        Map<Integer, Integer> out = new HashMap<>(a);
        b.forEach((key, value) -> out.merge(key, value, Integer::sum));
        return out;
    }

    /** The mean of the units' battle values of the kind ("offense" or "defense") over the corps. */
    double strength(Map<Integer, Integer> units, String kind) {
        double total = 0;
        for (Map.Entry<Integer, Integer> e : units.entrySet()) {
            NSDictionary values = (NSDictionary) world.catalogue.get("Unit", e.getKey()).get("battleValueDictionary");
            double sum = 0;
            for (String corps : values.allKeys()) {
                sum += Catalogue.intOf((NSDictionary) values.get(corps), kind);
            }
            total += e.getValue() * (values.count() == 0 ? 0 : sum / values.count());
        }
        return total;
    }

    /** What the units lose: all when beaten, else the share of the beaten side's strength. */
    static Map<Integer, Integer> losses(Map<Integer, Integer> units, double own, double other) {
        Map<Integer, Integer> lost = new HashMap<>();
        for (Map.Entry<Integer, Integer> e : units.entrySet()) {
            lost.put(e.getKey(), own <= other ? e.getValue() : (int) Math.round(e.getValue() * other / own));
        }
        return lost;
    }

    /** The attack meets the castle's garrison and its support; the stronger side wins. */
    void battle(Transit transit) {
        World.Habitat to = transit.destination;
        List<Map<Integer, Integer>> defenders = new ArrayList<>();
        List<World.Habitat> homes = new ArrayList<>();
        defenders.add(to.units);
        homes.add(to);
        for (Group group : groups) {
            if (group.at == to) {
                defenders.add(group.units);
                homes.add(group.home);
            }
        }
        double offense = strength(transit.units, "offense");
        double defense = 0;
        for (Map<Integer, Integer> units : defenders) {
            defense += strength(units, "defense");
        }
        boolean won = offense > defense;
        Map<Integer, Integer> attackerLosses = losses(transit.units, offense, defense);
        NSDictionary defenderParties = new NSDictionary();
        for (int i = 0; i < defenders.size(); i++) {
            Map<Integer, Integer> units = defenders.get(i);
            Map<Integer, Integer> lost = losses(units, defense, offense);
            defenderParties.put(String.valueOf(homes.get(i).id), party(homes.get(i), units, lost, i == 0 ? 0 : 1));
            units.putAll(sum(units, negative(lost)));
            units.values().removeIf(count -> count <= 0);
        }
        dropEmpty();
        NSDictionary offender = party(transit.source, transit.units, attackerLosses, 2);
        Map<Integer, Integer> survivors = survivors(transit.units, attackerLosses);
        if (!survivors.isEmpty()) {
            add(ATTACK + 1, to, transit.source, survivors, new HashMap<>(),
                    transit.end + slowest(survivors) * (long) distance(to, transit.source) * 1000);
        }
        NSDictionary parties = new NSDictionary();
        parties.putAll(defenderParties);
        parties.put(String.valueOf(transit.source.id), offender);
        for (boolean attacker : new boolean[] {true, false}) {
            NSDictionary content = dict("transitType", ATTACK, "battleType", attacker ? 2 : 0,
                    "successful", attacker == won, "sourceHabitat", Reports.habitat(transit.source),
                    "destinationHabitat", Reports.habitat(to), "offenderUnitDictionary", offender,
                    "ownOffenderUnitDictionary", attacker ? dict(String.valueOf(transit.source.id), offender) : null,
                    "defenderUnitDictionary", defenderParties, "battlePartyDictionary", parties);
            Reports.add(world, attacker ? transit.source.owner : to.owner, to, Reports.BATTLE_ROUND_FINISHED, content);
        }
    }

    static Map<Integer, Integer> negative(Map<Integer, Integer> units) {
        Map<Integer, Integer> out = new HashMap<>();
        units.forEach((key, value) -> out.put(key, -value));
        return out;
    }

    /** The units left after the losses. */
    static Map<Integer, Integer> survivors(Map<Integer, Integer> units, Map<Integer, Integer> losses) {
        Map<Integer, Integer> left = sum(units, negative(losses));
        left.values().removeIf(count -> count <= 0);
        return left;
    }

    /** A battle's party as the client reads it: the survivors (unitDictionary) and the losses. */
    NSDictionary party(World.Habitat habitat, Map<Integer, Integer> units, Map<Integer, Integer> losses, int battleType) {
        return dict("habitatDictionary", Reports.habitat(habitat), "unitDictionary", intMap(survivors(units, losses)),
                "lossDictionary", intMap(losses), "battleType", battleType);
    }

    /** A spy sees the castle when it carries more copper than the castle holds; else it is caught. */
    void spy(Transit transit) {
        World.Habitat to = transit.destination;
        int copper = transit.resources.getOrDefault(MarketActions.COPPER, 0);
        boolean seen = copper > to.amount(MarketActions.COPPER);
        NSDictionary content = dict("transitType", SPY, "successful", seen, "copperAmount", copper,
                "sourceHabitat", Reports.habitat(transit.source), "destinationHabitat", Reports.habitat(to));
        if (seen) {
            Map<Integer, Integer> units = new HashMap<>(to.units);
            Map<Integer, Integer> resources = new HashMap<>();
            Map<Integer, Integer> buildings = new HashMap<>();
            for (Group group : groups) {
                if (group.at == to) {
                    units = sum(units, group.units);
                }
            }
            for (int resource : to.resources.keySet()) {
                resources.put(resource, to.amount(resource));
            }
            for (int building : to.buildings) {
                buildings.put(building, Catalogue.intOf(world.catalogue.get("Building", building), "level"));
            }
            content.put("unitDictionary", intMap(units));
            content.put("resourceDictionary", intMap(resources));
            content.put("buildings", intMap(buildings));
        } else {
            Reports.add(world, to.owner, to, Reports.SPY_CAPTURED, content);
        }
        Reports.add(world, transit.source.owner, to, Reports.SPY_FINISHED, content);
    }

    // ------------------------------------------------------------------ what players see

    boolean sees(World.Player viewer, Transit transit) {
        return transit.source.owner == viewer || transit.destination.owner == viewer;
    }

    /** The answer with the transits (on the way or just arrived) the player sees and the filter takes. */
    NSDictionary withTransits(GameServer.Request request, Predicate<Transit> which) {
        List<NSDictionary> list = new ArrayList<>();
        for (List<Transit> from : List.of(transits, arrived)) {
            for (Transit transit : from) {
                if (sees(request.player, transit) && which.test(transit)) {
                    list.add(dict("id", transit.id, "sourceHabitat", transit.source.id,
                            "destinationHabitat", transit.destination.id, "destinationETA", new Date(transit.end),
                            "transitType", transit.type, "unitDictionary", intMap(transit.units),
                            "resourceDictionary", intMap(transit.resources), "slowestUnitId", slowestUnit(transit.units)));
                }
            }
        }
        NSDictionary answer = world.answer(request.player);
        ((NSDictionary) answer.get("Data")).put("Transit", GameServer.array(list));
        return answer;
    }

    /** The groups standing away from home that the player sees, beside the units at home. */
    void data(World.Player viewer, NSDictionary data) {
        List<NSObject> units = new ArrayList<>(List.of(((NSArray) data.get("HabitatUnit")).getArray()));
        for (Group group : groups) {
            if (group.home.owner == viewer || group.at.owner == viewer) {
                units.add(dict("id", group.id, "habitat", group.at.id, "sourceHabitat", group.home.id,
                        "battleType", group.battleType, "habitatUnitDictionary", intMap(group.units)));
            }
        }
        data.put("HabitatUnit", GameServer.array(units));
    }

    int slowestUnit(Map<Integer, Integer> units) {
        int slowest = -1;
        for (int unit : units.keySet()) {
            int seconds = Catalogue.intOf(world.catalogue.get("Unit", unit), "secondsPerField");
            if (slowest < 0 || seconds > Catalogue.intOf(world.catalogue.get("Unit", slowest), "secondsPerField")) {
                slowest = unit;
            }
        }
        return slowest;
    }

    void habitat(World.Habitat habitat, NSDictionary dict) {
        List<String> transitIds = new ArrayList<>();
        Date next = null;
        for (Transit transit : transits) {
            if (transit.source == habitat || transit.destination == habitat) {
                transitIds.add(transit.id);
                next = next == null || transit.end < next.getTime() ? new Date(transit.end) : next;
            }
        }
        dict.put("transitCount", transitIds.size());
        if (next != null) {
            dict.put("nextTransitArrivalDate", next);
        }
        List<String> local = new ArrayList<>(List.of("home-" + habitat.id));
        List<String> remote = new ArrayList<>();
        for (Group group : groups) {
            if (group.at == habitat) {
                local.add(group.id);
            }
            if (group.home == habitat) {
                remote.add(group.id);
            }
        }
        dict.put("habitatTransitArray", GameServer.array(transitIds));
        dict.put("localHabitatUnitArray", GameServer.array(local));
        dict.put("remoteHabitatUnitArray", GameServer.array(remote));
    }
}

/*
 * Part of the game-server stand-in (see GameServer): one game world kept in memory, seeded from
 * the catalogue. Each request first lets the world's time pass (advance): orders whose end has
 * come take effect in the order they end, and resources grow from the buildings that make them,
 * up to the storage. The world's clock is the machine's, plus what a test lets pass.
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import static gameserver.GameServer.array;
import static gameserver.GameServer.dict;
import static gameserver.GameServer.intMap;

public class World {

    public static final int PEOPLE = 4;
    /** The conquest resource: a castle's conquest points. */
    public static final int CONQUEST_POINTS = 7;

    public class Player {
        public final int id;
        public String nick;
        public Accounts.Account account;
        public int gold;
        public Alliance alliance;
        public int alliancePermission;
        public final List<Habitat> habitats = new ArrayList<>();
        final World world = World.this;

        Player(int id, String nick) {
            this.id = id;
            this.nick = nick;
        }

        public int points() {
            int points = 0;
            for (Habitat habitat : habitats) {
                points += habitat.points();
            }
            return points;
        }

        public int conquestPoints() {
            int points = 0;
            for (Habitat habitat : habitats) {
                points += habitat.amount(CONQUEST_POINTS);
            }
            return points;
        }

        /** The days of newbie protection left since the player's first castle was founded. */
        public int protectionDays() {
            long founded = now();
            for (Habitat habitat : habitats) {
                founded = Math.min(founded, habitat.created);
            }
            int days = Catalogue.intOf((NSDictionary) catalogue.plist("settings"), "newbieProtectionDays");
            return habitats.isEmpty() ? 0 : Math.max(0, days - (int) ((now() - founded) / (24 * 3600 * 1000L)));
        }
    }

    public class Alliance {
        public final int id;
        public String name;
        public String description;

        Alliance(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public List<Player> members() {
            List<Player> out = new ArrayList<>();
            for (Player player : players.values()) {
                if (player.alliance == this) {
                    out.add(player);
                }
            }
            return out;
        }

        public int points() {
            int points = 0;
            for (Player member : members()) {
                points += member.points();
            }
            return points;
        }
    }

    public class Habitat {
        public final int id;
        public String name;
        public final int mapX;
        public final int mapY;
        public Player owner;
        /** The building of each family, by primary key. */
        public final List<Integer> buildings = new ArrayList<>();
        /** The units at home. */
        public final Map<Integer, Integer> units = new HashMap<>();
        public final Set<Integer> knowledge = new LinkedHashSet<>();
        /** Each resource's amount at the last count. */
        public final Map<Integer, Double> resources = new HashMap<>();
        long counted = now();
        final long created = now();

        Habitat(int id, String name, int mapX, int mapY) {
            this.id = id;
            this.name = name;
            this.mapX = mapX;
            this.mapY = mapY;
        }

        public int points() {
            int points = 0;
            for (int building : buildings) {
                points += Catalogue.intOf(catalogue.get("Building", building), "level") * 10;
            }
            return points;
        }

        /** Per hour, from the buildings. */
        public int production(int resource) {
            int amount = 0;
            for (int building : buildings) {
                Integer made = Catalogue.intMap(catalogue.get("Building", building), "generateResourceDictionary").get(resource);
                amount += made == null ? 0 : made;
            }
            return amount;
        }

        public int storage(int resource) {
            int amount = 0;
            for (int building : buildings) {
                NSDictionary entry = catalogue.get("Building", building);
                if (Catalogue.intList(entry, "storeResourceArray").contains(resource)) {
                    amount += Catalogue.intOf(entry, "storeAmount");
                }
            }
            return amount > 0 ? amount : DEFAULT_STORAGE;
        }

        public int amount(int resource) {
            Double amount = resources.get(resource);
            return amount == null ? 0 : (int) Math.floor(amount);
        }

        /** Counts the resources up to the given time. */
        void count(long until) {
            double hours = (until - counted) / 3600000.0;
            if (hours > 0) {
                for (Map.Entry<Integer, Double> e : resources.entrySet()) {
                    int store = storage(e.getKey());
                    if (e.getValue() < store) {
                        e.setValue(Math.min(store, e.getValue() + production(e.getKey()) * hours));
                    }
                }
            }
            counted = until;
        }

        public boolean has(Map<Integer, Integer> cost) {
            for (Map.Entry<Integer, Integer> e : cost.entrySet()) {
                if (amount(e.getKey()) < e.getValue()) {
                    return false;
                }
            }
            return true;
        }

        public void pay(Map<Integer, Integer> cost) throws GameServer.Refusal {
            if (!has(cost)) {
                throw new GameServer.Refusal("Not enough resources available.");
            }
            for (Map.Entry<Integer, Integer> e : cost.entrySet()) {
                resources.put(e.getKey(), resources.getOrDefault(e.getKey(), 0.0) - e.getValue());
            }
        }

        public void add(Map<Integer, Integer> gain) {
            for (Map.Entry<Integer, Integer> e : gain.entrySet()) {
                int store = storage(e.getKey());
                resources.put(e.getKey(), Math.min(store, resources.getOrDefault(e.getKey(), 0.0) + e.getValue()));
            }
        }

        public void addUnits(Map<Integer, Integer> gain) {
            for (Map.Entry<Integer, Integer> e : gain.entrySet()) {
                int count = units.getOrDefault(e.getKey(), 0) + e.getValue();
                if (count > 0) {
                    units.put(e.getKey(), count);
                } else {
                    units.remove(e.getKey());
                }
            }
        }

        public List<Order> orders(String kind) {
            List<Order> out = new ArrayList<>();
            for (Order order : orders) {
                if (order.habitat == this && order.kind.equals(kind)) {
                    out.add(order);
                }
            }
            return out;
        }
    }

    /** Something timed in a habitat: a building upgrade, a unit order, a research or a mission. */
    public static class Order {
        public final String id;
        public final String kind;
        public final Habitat habitat;
        /** What the order makes: the building's target key, the unit, the knowledge or the mission. */
        public final int subject;
        public final int amount;
        public long start;
        public long end;
        /** Below 1 once the order has been sped up (the client then offers to finish it). */
        public double durationFactor = 1.0;
        /** What happens when it ends. */
        public final Runnable effect;

        Order(String id, String kind, Habitat habitat, int subject, int amount, long start, long end, Runnable effect) {
            this.id = id;
            this.kind = kind;
            this.habitat = habitat;
            this.subject = subject;
            this.amount = amount;
            this.start = start;
            this.end = end;
            this.effect = effect;
        }
    }

    static final int DEFAULT_STORAGE = 1000;
    static final String BUILDING = "building";
    static final String UNIT = "unit";
    static final String KNOWLEDGE = "knowledge";
    static final String MISSION = "mission";

    public final int id;
    public final String name;
    final Catalogue.WorldEntry entry;
    public final Catalogue catalogue;
    public final Map<Integer, Player> players = new LinkedHashMap<>();
    public final Map<Integer, Habitat> habitats = new LinkedHashMap<>();
    public final Map<Integer, Alliance> alliances = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    /** What other parts of the stand-in let happen as time passes (transits, ...). */
    public final List<Runnable> onAdvance = new ArrayList<>();
    /** What other parts of the stand-in add to a player's view of the world (Data's other arrays). */
    public final List<BiConsumer<Player, NSDictionary>> dataParts = new ArrayList<>();
    /** What other parts add to a castle's entry for its owner (its buffs, transits, ...). */
    public final List<BiConsumer<Habitat, NSDictionary>> habitatParts = new ArrayList<>();
    /** What other parts add to the top of a player's answer (counters, dates, ...). */
    public final List<BiConsumer<Player, NSDictionary>> answerParts = new ArrayList<>();
    private long offset;
    private int nextId = 1000;
    public final int size;

    World(Catalogue.WorldEntry entry, Catalogue catalogue, GameServer server) {
        this.id = entry.id;
        this.name = entry.name;
        this.entry = entry;
        this.catalogue = catalogue;
        NSDictionary seed = (NSDictionary) catalogue.plist("seed");
        size = Catalogue.intOf(seed, "worldSize");
        for (NSObject o : ((NSArray) seed.get("alliances")).getArray()) {
            NSDictionary a = (NSDictionary) o;
            Alliance alliance = new Alliance(Catalogue.intOf(a, "id"), a.get("name").toString());
            alliance.description = a.get("descriptionText").toString();
            alliances.put(alliance.id, alliance);
        }
        for (NSObject o : ((NSArray) seed.get("players")).getArray()) {
            NSDictionary p = (NSDictionary) o;
            Player player = new Player(Catalogue.intOf(p, "id"), p.get("nick").toString());
            player.gold = Catalogue.intOf(p, "gold");
            player.alliance = alliances.get(Catalogue.intOf(p, "alliance"));
            player.alliancePermission = Catalogue.intOf(p, "alliancePermission");
            if (p.get("account") != null) {
                Accounts.Account account = server.accounts.byLogin(p.get("account").toString());
                account.players.put(id, player.id);
                player.account = account;
            }
            players.put(player.id, player);
            for (NSObject h : ((NSArray) p.get("habitats")).getArray()) {
                NSDictionary hd = (NSDictionary) h;
                Habitat habitat = seedHabitat(hd);
                habitat.owner = player;
                player.habitats.add(habitat);
                habitat.buildings.addAll(Catalogue.intList(hd, "buildings"));
                habitat.knowledge.addAll(Catalogue.intList(hd, "knowledge"));
                habitat.units.putAll(Catalogue.intMap(hd, "units"));
                for (Map.Entry<Integer, Integer> r : Catalogue.intMap(hd, "resources").entrySet()) {
                    habitat.resources.put(r.getKey(), (double) r.getValue());
                }
            }
        }
        for (NSObject o : ((NSArray) seed.get("freeHabitats")).getArray()) {
            seedHabitat((NSDictionary) o).buildings.add(1);
        }
    }

    private Habitat seedHabitat(NSDictionary hd) {
        Habitat habitat = new Habitat(Catalogue.intOf(hd, "id"), hd.get("name").toString(),
                Catalogue.intOf(hd, "mapX"), Catalogue.intOf(hd, "mapY"));
        habitats.put(habitat.id, habitat);
        return habitat;
    }

    // ------------------------------------------------------------------ time

    public long now() {
        return System.currentTimeMillis() + offset;
    }

    /** Lets time pass in this world (for tests): what ends in that time ends at the next request. */
    public synchronized void passTime(long millis) {
        offset += millis;
    }

    /** Lets every order whose end has come take effect, in the order they end. */
    void advance() {
        long now = now();
        while (true) {
            Order next = null;
            for (Order order : orders) {
                if (order.end <= now && (next == null || order.end < next.end)) {
                    next = order;
                }
            }
            if (next == null) {
                break;
            }
            orders.remove(next);
            for (Habitat habitat : habitats.values()) {
                habitat.count(next.end);
            }
            next.effect.run();
        }
        for (Habitat habitat : habitats.values()) {
            habitat.count(now);
        }
        for (Runnable step : onAdvance) {
            step.run();
        }
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public int newIntId() {
        return nextId++;
    }

    /** Queues an order after the habitat's others of its kind. */
    public Order queue(String kind, Habitat habitat, int subject, int amount, long seconds, Runnable effect) {
        long start = now();
        for (Order order : habitat.orders(kind)) {
            start = Math.max(start, order.end);
        }
        Order order = new Order(newId(), kind, habitat, subject, amount, start, start + seconds * 1000, effect);
        orders.add(order);
        return order;
    }

    // ------------------------------------------------------------------ players

    /** The account's player in this world; an account new to the world gets one, still unnamed, with a castle. */
    Player playerOf(Accounts.Account account) {
        Integer known = account.players.get(id);
        if (known != null) {
            return players.get(known);
        }
        Player player = new Player(newIntId(), "");
        player.account = account;
        players.put(player.id, player);
        account.players.put(id, player.id);
        int habitatId = newIntId();
        Habitat habitat = new Habitat(habitatId, "Castle " + habitatId, freeSpot(), size / 2);
        habitats.put(habitat.id, habitat);
        habitat.owner = player;
        habitat.buildings.addAll(List.of(1, 101, 201, 301, 401, 501, 601, 801));
        for (int resource = 1; resource <= 6; resource++) {
            habitat.resources.put(resource, resource == PEOPLE ? 20.0 : 200.0);
        }
        player.habitats.add(habitat);
        return player;
    }

    private int freeSpot() {
        int x = 4;
        for (Habitat habitat : habitats.values()) {
            x = Math.max(x, habitat.mapX + 3);
        }
        return x % size;
    }

    // ------------------------------------------------------------------ answers

    /**
     * The answer to a player's request: the server time and what the player sees of the world,
     * under the keys the client reads.
     */
    public NSDictionary answer(Player player) {
        NSDictionary answer = dict("time", new Date(now()), "serverVersion", catalogue.serverVersion, "selectedPlayer", player.id,
                "Data", data(player));
        for (BiConsumer<Player, NSDictionary> part : answerParts) {
            part.accept(player, answer);
        }
        return answer;
    }

    /** The player's view of the world: its player and castles in full, the others' in public. */
    public NSDictionary data(Player viewer) {
        // the own player first: the client takes the first player for its own
        List<NSDictionary> playerList = new ArrayList<>();
        playerList.add(playerData(viewer, viewer));
        for (Player player : players.values()) {
            if (player != viewer) {
                playerList.add(playerData(player, viewer));
            }
        }
        List<NSDictionary> habitatList = new ArrayList<>();
        List<NSDictionary> unitList = new ArrayList<>();
        for (Habitat habitat : habitats.values()) {
            habitatList.add(habitatData(habitat, viewer));
            if (habitat.owner == viewer) {
                unitList.add(dict("id", "home-" + habitat.id, "habitat", habitat.id, "sourceHabitat", habitat.id,
                        "battleType", 0, "habitatUnitDictionary", intMap(habitat.units)));
            }
        }
        List<NSDictionary> allianceList = new ArrayList<>();
        for (Alliance alliance : alliances.values()) {
            allianceList.add(allianceData(alliance));
        }
        NSDictionary data = dict("Player", playerList, "Habitat", habitatList, "HabitatUnit", unitList,
                "Alliance", allianceList);
        Map<String, String> keys = Map.of(BUILDING, "HabitatBuildingUpgrade", UNIT, "HabitatUnitOrder",
                KNOWLEDGE, "HabitatKnowledgeOrder", MISSION, "HabitatMission");
        for (Map.Entry<String, String> key : keys.entrySet()) {
            List<NSDictionary> list = new ArrayList<>();
            for (Order order : orders) {
                if (order.kind.equals(key.getKey()) && order.habitat.owner == viewer) {
                    list.add(orderData(order));
                }
            }
            data.put(key.getValue(), array(list));
        }
        for (BiConsumer<Player, NSDictionary> part : dataParts) {
            part.accept(viewer, data);
        }
        return data;
    }

    NSDictionary playerData(Player player, Player viewer) {
        List<Integer> habitatIds = new ArrayList<>();
        for (Habitat habitat : player.habitats) {
            habitatIds.add(habitat.id);
        }
        NSDictionary dict = dict("id", player.id, "nick", player.nick, "points", player.points(), "rank", rank(player),
                "alliance", player.alliance == null ? null : player.alliance.id,
                "alliancePermission", player.alliance == null ? null : player.alliancePermission,
                "habitatArray", habitatIds, "gold", player == viewer ? player.gold : null);
        if (player == viewer) {
            NSDictionary settings = (NSDictionary) catalogue.plist("settings");
            dict.putAll(dict("conquestPoints", player.conquestPoints(), "tradeBonus", Catalogue.intOf(settings, "tradeBonus"),
                    "attackLimit", Catalogue.intOf(settings, "attackLimit"), "protectionDays", player.protectionDays()));
        }
        return dict;
    }

    /** The viewer's alliance's entry in the viewer's Data, or null. */
    static NSDictionary ownAlliance(Player viewer, NSDictionary data) {
        for (NSObject o : ((NSArray) data.get("Alliance")).getArray()) {
            if (viewer.alliance != null && Catalogue.intOf((NSDictionary) o, "id") == viewer.alliance.id) {
                return (NSDictionary) o;
            }
        }
        return null;
    }

    int rank(Player player) {
        List<Player> ranked = new ArrayList<>(players.values());
        ranked.sort(Comparator.comparingInt(Player::points).reversed());
        return ranked.indexOf(player) + 1;
    }

    NSDictionary allianceData(Alliance alliance) {
        List<String> members = new ArrayList<>();
        for (Player member : alliance.members()) {
            members.add(String.valueOf(member.id));
        }
        return dict("id", alliance.id, "name", alliance.name, "descriptionText", alliance.description,
                "points", alliance.points(), "memberCount", members.size(), "playerArray", members);
    }

    NSDictionary habitatData(Habitat habitat, Player viewer) {
        NSDictionary dict = dict("id", habitat.id, "name", habitat.name, "mapX", habitat.mapX, "mapY", habitat.mapY,
                "points", habitat.points(), "player", habitat.owner == null ? null : habitat.owner.id,
                "allianceId", habitat.owner == null || habitat.owner.alliance == null ? null : habitat.owner.alliance.id,
                "creationDate", new Date(habitat.created), "habitatType", 0, "publicHabitatType", 0);
        if (habitat.owner == viewer) {
            NSDictionary resources = new NSDictionary();
            for (int resource : habitat.resources.keySet()) {
                resources.put(String.valueOf(resource), dict("resourceId", resource, "amount", habitat.amount(resource),
                        "storeAmount", habitat.storage(resource), "generateAmount", habitat.production(resource),
                        "lastUpdate", new Date(habitat.counted)));
            }
            dict.put("habitatResourceDictionary", resources);
            dict.put("habitatBuildingKeyArray", array(habitat.buildings));
            dict.put("habitatKnowledgeIdArray", array(new ArrayList<>(habitat.knowledge)));
            dict.put("localHabitatUnitArray", array(List.of("home-" + habitat.id)));
            Map<String, String> keys = Map.of(BUILDING, "habitatBuildingUpgradeArray", UNIT, "habitatUnitOrderArray",
                    KNOWLEDGE, "habitatKnowledgeOrderArray", MISSION, "habitatMissionArray");
            for (Map.Entry<String, String> key : keys.entrySet()) {
                List<String> ids = new ArrayList<>();
                for (Order order : habitat.orders(key.getKey())) {
                    ids.add(order.id);
                }
                dict.put(key.getValue(), array(ids));
            }
            for (BiConsumer<Habitat, NSDictionary> part : habitatParts) {
                part.accept(habitat, dict);
            }
        }
        return dict;
    }

    NSDictionary orderData(Order order) {
        NSDictionary dict = dict("id", order.id, "habitat", order.habitat.id, "complete", new Date(order.end),
                "durationInSeconds", (int) ((order.end - order.start) / 1000), "durationFactor", order.durationFactor);
        switch (order.kind) {
            case BUILDING:
                dict.put("buildingTargetID", order.subject);
                break;
            case UNIT:
                dict.put("unitId", order.subject);
                dict.put("orderAmount", order.amount);
                dict.put("durationPerUnitInSeconds", (int) ((order.end - order.start) / 1000 / Math.max(1, order.amount)));
                break;
            case KNOWLEDGE:
                dict.put("knowledgeId", order.subject);
                break;
            default:
                dict.put("missionId", order.subject);
                break;
        }
        return dict;
    }
}

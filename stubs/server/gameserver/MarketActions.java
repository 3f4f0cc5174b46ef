/*
 * Part of the game-server stand-in (see GameServer): the castle's market. Resources are exchanged
 * for another one at the rates of the castle's market ("1 : rate": rate offered for one wanted),
 * carried by the units sent along, whose capacity must hold them; resources are traded for silver
 * at the market's conquest point rates, each silver so bought counting as a conquest point of the
 * castle (resource 7); gold buys copper or silver where the market offers that exchange (the
 * settings say how much one gold buys), up to the free storage; and for gold the storages of wood,
 * clay and ore are filled (one gold for each hundred missing, once an hour).
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static gameserver.GameServer.dict;

class MarketActions {

    static final int COPPER = 5;
    static final int SILVER = 6;
    static final long RESTOCK_COOLDOWN = 3600 * 1000L;
    static final List<Integer> RESTOCKED = List.of(1, 2, 3);

    /** Each world's castles' next restock time, by castle id. */
    private static final Map<World, Map<Integer, Long>> RESTOCKS = new WeakHashMap<>();

    private static synchronized Map<Integer, Long> restocks(World world) {
        return RESTOCKS.computeIfAbsent(world, w -> new HashMap<>());
    }

    static void register(GameServer server) {
        for (World world : server.worlds.values()) {
            Map<Integer, Long> next = restocks(world);
            world.habitatParts.add((habitat, dict) -> {
                if (next.containsKey(habitat.id)) {
                    dict.put("nextLegalRestockDate", new Date(next.get(habitat.id)));
                }
            });
        }

        server.onWorld("MarketAction/tradeResources", request -> {
            trade(request, request.ownHabitat("habitatID"), request.getInt("wantedResourceID"),
                    request.getIntMap("resourceDictionary"), request.getIntMap("unitDictionary"));
            return request.world.answer(request.player);
        });
        server.onWorld("MarketAction/tradeConquestPoints", request -> {
            tradeForSilver(request, request.ownHabitat("habitatID"), request.getIntMap("resourceDictionary"));
            return request.world.answer(request.player);
        });
        server.onWorld("MarketAction/tradeConquestPointsInHabitatArray", request -> {
            // all of each castle's resources that its market takes
            for (int id : request.getIntList("habitatIDArray")) {
                World.Habitat habitat = request.ownHabitat(id);
                Map<Integer, Integer> all = new HashMap<>();
                for (int resource : rates(request.world, habitat, "conquestPointsRateDictionary").keySet()) {
                    all.put(resource, habitat.amount(resource));
                }
                tradeForSilver(request, habitat, all);
            }
            return request.world.answer(request.player);
        });
        server.onWorld("MarketAction/buyNobleMetal", request -> {
            World.Habitat habitat = request.ownHabitat("habitatID");
            int wanted = request.getInt("wantedResourceID");
            String exchange = wanted == COPPER ? "spyItemExchange" : wanted == SILVER ? "conquerItemExchange" : null;
            if (exchange == null || !offers(request.world, habitat, exchange)) {
                throw new GameServer.Refusal("No market available.");
            }
            int gold = request.getInt("paymentAmount");
            int amount = gold * Catalogue.intOf((NSDictionary) request.world.catalogue.plist("settings"), exchange + "Value");
            if (gold < 1 || amount > habitat.storage(wanted) - habitat.amount(wanted)) {
                throw new GameServer.Refusal("Insufficient parameters.");
            }
            CastleActions.payGold(request.player, gold);
            habitat.add(Map.of(wanted, amount));
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/restockResourceStorage",
                request -> restock(request, List.of(request.ownHabitat("habitatID"))));
    }

    /** Exchanges the resources sent for the wanted one at the castle market's rates. */
    static void trade(GameServer.Request request, World.Habitat habitat, int wanted,
            Map<Integer, Integer> resources, Map<Integer, Integer> units) throws GameServer.Refusal {
        Map<Integer, Integer> rates = new HashMap<>();
        for (int building : habitat.buildings) {
            NSObject market = request.world.catalogue.get("Building", building).get("marketRateDictionary");
            if (market instanceof NSDictionary) {
                rates.putAll(Catalogue.intMap((NSDictionary) market, String.valueOf(wanted)));
            }
        }
        if (rates.isEmpty()) {
            throw new GameServer.Refusal("No market available.");
        }
        int load = 0;
        for (int amount : resources.values()) {
            load += amount;
        }
        int capacity = 0;
        for (Map.Entry<Integer, Integer> unit : units.entrySet()) {
            if (unit.getValue() <= 0) {
                continue; // carries nothing (with no unit chosen the client sends {0=0;})
            }
            if (habitat.units.getOrDefault(unit.getKey(), 0) < unit.getValue()) {
                throw new GameServer.Refusal("Not enough units.");
            }
            capacity += unit.getValue() * Catalogue.intOf(request.world.catalogue.get("Unit", unit.getKey()), "storeAmount");
        }
        if (load > capacity) {
            throw new GameServer.Refusal("Please assign more transport units or reduce the amount of resources.");
        }
        habitat.add(Map.of(wanted, exchange(habitat, resources, rates)));
    }

    private static void tradeForSilver(GameServer.Request request, World.Habitat habitat, Map<Integer, Integer> resources)
            throws GameServer.Refusal {
        Map<Integer, Integer> rates = rates(request.world, habitat, "conquestPointsRateDictionary");
        if (rates.isEmpty()) {
            throw new GameServer.Refusal("No market available.");
        }
        int bought = exchange(habitat, resources, rates);
        habitat.add(Map.of(SILVER, bought, World.CONQUEST_POINTS, bought));
    }

    /** Pays the resources offered and answers what they buy at the rates (rate offered for one). */
    private static int exchange(World.Habitat habitat, Map<Integer, Integer> offered, Map<Integer, Integer> rates)
            throws GameServer.Refusal {
        int bought = 0;
        for (Map.Entry<Integer, Integer> e : offered.entrySet()) {
            Integer rate = rates.get(e.getKey());
            if (rate == null || rate < 1 || e.getValue() < 0) {
                throw new GameServer.Refusal("Insufficient parameters.");
            }
            bought += e.getValue() / rate;
        }
        habitat.pay(offered);
        return bought;
    }

    /** The rates of the castle's buildings under the key (resource id to rate). */
    private static Map<Integer, Integer> rates(World world, World.Habitat habitat, String key) {
        Map<Integer, Integer> rates = new HashMap<>();
        for (int building : habitat.buildings) {
            rates.putAll(Catalogue.intMap(world.catalogue.get("Building", building), key));
        }
        return rates;
    }

    private static boolean offers(World world, World.Habitat habitat, String exchange) {
        for (int building : habitat.buildings) {
            NSObject list = world.catalogue.get("Building", building).get("specialExchangeArray");
            if (list instanceof NSArray && ((NSArray) list).containsObject(NSObject.wrap(exchange))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a payment the answer only tells the price (requestInformation); with it the castles'
     * storages are filled and the next restock waits an hour.
     */
    static NSDictionary restock(GameServer.Request request, List<World.Habitat> castles) throws GameServer.Refusal {
        World world = request.world;
        Map<Integer, Long> next = restocks(world);
        int missing = 0;
        for (World.Habitat habitat : castles) {
            if (next.getOrDefault(habitat.id, 0L) > world.now()) {
                throw new GameServer.Refusal("Insufficient parameters.");
            }
            for (int resource : RESTOCKED) {
                missing += Math.max(0, habitat.storage(resource) - habitat.amount(resource));
            }
        }
        int price = Math.max(1, (missing + 99) / 100);
        if (request.get("paymentAmount") == null) {
            NSDictionary answer = world.answer(request.player);
            answer.put("requestInformation", dict("paymentAmount", price, "habitatName", castles.get(0).name,
                    "habitatId", castles.get(0).id));
            return answer;
        }
        CastleActions.payGold(request.player, price);
        for (World.Habitat habitat : castles) {
            for (int resource : RESTOCKED) {
                habitat.add(Map.of(resource, habitat.storage(resource) - habitat.amount(resource)));
            }
            next.put(habitat.id, world.now() + RESTOCK_COOLDOWN);
        }
        return world.answer(request.player);
    }
}

/*
 * Part of the game-server stand-in (see GameServer): castles that grow into a fortress. A castle
 * becomes a fortress center ("FortressCenter"), the player's castles around it join it as
 * expansions ("FortressExpansion", one order each; a full upgrade list costs gold for a slot), and
 * with enough expansions the center is built into a fortress ("FortressConstruction"). Each step
 * is a timed upgrade order checked against the catalogue's Upgrade entries (knowledge, costs,
 * distance); speeding one up or finishing it costs gold.
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static gameserver.GameServer.array;
import static gameserver.GameServer.dict;

class UpgradeActions {

    static final String UPGRADE = "upgrade";
    static final int CASTLE = 0;
    static final int FORTRESS = 1;

    /** A world's fortress centers and fortresses: their type, the castles joined to them and the constructed. */
    static class Fortresses {
        final Map<Integer, Integer> types = new HashMap<>();
        final Map<Integer, List<Integer>> expansions = new HashMap<>();
        final Set<Integer> constructed = new HashSet<>();

        int type(World.Habitat habitat) {
            return types.getOrDefault(habitat.id, CASTLE);
        }
    }

    private static final Map<World, Fortresses> FORTRESSES = new WeakHashMap<>();

    /** The world's fortress centers and fortresses. */
    static synchronized Fortresses fortresses(World world) {
        return FORTRESSES.computeIfAbsent(world, w -> new Fortresses());
    }

    static void register(GameServer server) {
        for (World world : server.worlds.values()) {
            Fortresses state = fortresses(world);
            world.habitatParts.add((habitat, dict) -> {
                List<String> orders = new ArrayList<>();
                for (World.Order order : habitat.orders(UPGRADE)) {
                    orders.add(order.id);
                }
                dict.put("habitatUpgradeOrderArray", array(orders));
                dict.put("fortressExpansionArray", array(state.expansions.getOrDefault(habitat.id, List.of())));
            });
            world.dataParts.add((viewer, data) -> {
                for (NSObject o : ((NSArray) data.get("Habitat")).getArray()) {
                    NSDictionary habitat = (NSDictionary) o;
                    int type = state.types.getOrDefault(Catalogue.intOf(habitat, "id"), CASTLE);
                    habitat.put("habitatType", type);
                    habitat.put("publicHabitatType", type);
                }
                List<NSDictionary> orders = new ArrayList<>();
                for (World.Order order : world.orders) {
                    if (order.kind.equals(UPGRADE) && order.habitat.owner == viewer) {
                        NSDictionary entry = world.orderData(order);
                        entry.put("habitatUpgrade", order.subject);
                        if (order.amount != 0) {
                            entry.put("targetHabitat", order.amount);
                        }
                        orders.add(entry);
                    }
                }
                data.put("HabitatUpgradeOrder", array(orders));
            });
        }

        server.onWorld("HabitatUpgradeAction/surroundingHabitats", request -> {
            World.Habitat center = request.ownHabitat("habitatID");
            int reach = Catalogue.intOf(upgrade(request.world, "FortressExpansion"), "maximumHabitatDistance");
            NSDictionary answer = request.world.answer(request.player);
            List<NSDictionary> around = new ArrayList<>();
            for (NSObject o : ((NSArray) ((NSDictionary) answer.get("Data")).get("Habitat")).getArray()) {
                World.Habitat habitat = request.world.habitats.get(Catalogue.intOf((NSDictionary) o, "id"));
                if (habitat != center && habitat.owner == request.player && distance(center, habitat) <= reach) {
                    around.add((NSDictionary) o);
                }
            }
            ((NSDictionary) answer.get("Data")).put("Habitat", array(around));
            return answer;
        });
        server.onWorld("HabitatUpgradeAction/constructFortressCenter", request -> {
            Fortresses state = fortresses(request.world);
            World.Habitat habitat = request.ownHabitat("habitatID");
            if (state.type(habitat) != CASTLE) {
                throw new GameServer.Refusal("Could not upgrade building.");
            }
            start(request, habitat, "FortressCenter", 0, () -> state.types.put(habitat.id, FORTRESS));
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatUpgradeAction/constructFortressExpansion", request -> {
            Fortresses state = fortresses(request.world);
            World.Habitat center = request.ownHabitat("habitatID");
            World.Habitat castle = request.ownHabitat("id");
            NSDictionary expansion = upgrade(request.world, "FortressExpansion");
            if (state.type(center) != FORTRESS || state.type(castle) != CASTLE
                    || state.expansions.getOrDefault(center.id, List.of()).contains(castle.id)
                    || distance(center, castle) > Catalogue.intOf(expansion, "maximumHabitatDistance")) {
                throw new GameServer.Refusal("Could not upgrade building.");
            }
            if (center.orders(UPGRADE).size() >= Catalogue.intOf(expansion, "listBoundary")) {
                if (request.getInt("paymentAmount", 0) <= 0) {
                    throw new GameServer.Refusal("The building upgrade list boundary was reached.");
                }
                CastleActions.payGold(request.player, Catalogue.intOf(expansion, "buildSpeedupCost"));
            }
            start(request, center, "FortressExpansion", castle.id,
                    () -> state.expansions.computeIfAbsent(center.id, k -> new ArrayList<>()).add(castle.id));
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatUpgradeAction/constructFortress", request -> {
            Fortresses state = fortresses(request.world);
            World.Habitat center = request.ownHabitat("habitatID");
            if (state.type(center) != FORTRESS || state.constructed.contains(center.id)
                    || state.expansions.getOrDefault(center.id, List.of()).size()
                    < Catalogue.intOf(upgrade(request.world, "FortressConstruction"), "habitatAmount")) {
                throw new GameServer.Refusal("Could not upgrade building.");
            }
            // the castles that joined become part of the fortress
            start(request, center, "FortressConstruction", 0, () -> {
                for (int id : state.expansions.getOrDefault(center.id, List.of())) {
                    state.types.put(id, FORTRESS);
                }
            });
            state.constructed.add(center.id);
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatUpgradeAction/speedupUpgrade", request -> {
            List<World.Order> orders = new ArrayList<>();
            int cost = 0;
            for (NSObject id : ((NSArray) request.getPlist("habitatUpgradeIdArray")).getArray()) {
                World.Order order = CastleActions.order(request, UPGRADE, id.toJavaObject().toString().trim());
                orders.add(order);
                cost += order.durationFactor < 1 ? CastleActions.finishCost(request.world, "Upgrade", order)
                        : CastleActions.speedupCost(request.world, "Upgrade", order);
            }
            CastleActions.payGold(request.player, cost);
            for (World.Order order : orders) {
                if (order.durationFactor < 1) {
                    CastleActions.finish(request.world, order);
                } else {
                    CastleActions.speedup(request.world, order);
                }
            }
            return request.world.answer(request.player);
        });
    }

    /** Starts the habitat upgrade with the identifier in the habitat, after its checks and costs. */
    private static void start(GameServer.Request request, World.Habitat habitat, String identifier, int target,
            Runnable effect) throws GameServer.Refusal {
        NSDictionary upgrade = upgrade(request.world, identifier);
        if (!habitat.knowledge.containsAll(Catalogue.intList(upgrade, "requiredKnowledgeArray"))) {
            throw new GameServer.Refusal("Knowledge is missing.");
        }
        habitat.pay(Catalogue.intMap(upgrade, "buildResourceDictionary"));
        request.world.queue(UPGRADE, habitat, Catalogue.intOf(upgrade, "primaryKey"), target,
                Catalogue.intOf(upgrade, "buildDuration"), effect);
    }

    private static NSDictionary upgrade(World world, String identifier) {
        for (NSDictionary upgrade : world.catalogue.all("Upgrade")) {
            if (identifier.equals(upgrade.get("identifier").toString())) {
                return upgrade;
            }
        }
        throw new IllegalStateException("The catalogue has no upgrade " + identifier);
    }

    private static int distance(World.Habitat a, World.Habitat b) {
        return Math.max(Math.abs(a.mapX - b.mapX), Math.abs(a.mapY - b.mapY));
    }
}

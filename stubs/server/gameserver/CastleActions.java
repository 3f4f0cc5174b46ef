/*
 * Part of the game-server stand-in (see GameServer): the own castle and its buildings. Renaming a
 * castle, its buffs (bought with gold, they last their lifetime), building upgrades checked against the catalogue (the next
 * level of a building the castle has, the knowledge it needs, its costs and people, the queue's
 * boundary, which gold can pass), and speeding up or finishing upgrades for gold. The helpers for
 * timed orders and gold are shared with the other castle actions.
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static gameserver.GameServer.array;
import static gameserver.GameServer.dict;

class CastleActions {

    /** A buff that a castle has until its end. */
    static class ActiveBuff {
        final String id;
        final int buff;
        long end;

        ActiveBuff(String id, int buff, long end) {
            this.id = id;
            this.buff = buff;
            this.end = end;
        }
    }

    static void register(GameServer server) {
        // each world's castles' buffs, by castle id
        Map<World, Map<Integer, List<ActiveBuff>>> buffsByWorld = new HashMap<>();
        for (World world : server.worlds.values()) {
            Map<Integer, List<ActiveBuff>> buffs = new HashMap<>();
            buffsByWorld.put(world, buffs);
            world.onAdvance.add(() -> {
                for (List<ActiveBuff> list : buffs.values()) {
                    list.removeIf(buff -> buff.end <= world.now());
                }
            });
            world.habitatParts.add((habitat, dict) -> {
                List<String> ids = new ArrayList<>();
                for (ActiveBuff buff : buffs.getOrDefault(habitat.id, List.of())) {
                    ids.add(buff.id);
                }
                dict.put("habitatBuffArray", array(ids));
            });
            world.dataParts.add((viewer, data) -> {
                List<NSDictionary> list = new ArrayList<>();
                for (World.Habitat habitat : viewer.habitats) {
                    for (ActiveBuff buff : buffs.getOrDefault(habitat.id, List.of())) {
                        list.add(dict("id", buff.id, "buffId", buff.buff, "expirationDate", new Date(buff.end),
                                "identityName", world.catalogue.get("Buff", buff.buff).get("identifier").toString()));
                    }
                }
                data.put("HabitatBuff", array(list));
            });
        }

        server.onWorld("HabitatAction/changeHabitatName", request -> {
            World.Habitat habitat = request.ownHabitat("habitatID");
            String name = request.get("name") == null ? "" : request.get("name").trim();
            if (name.isEmpty()) {
                throw new GameServer.Refusal("Insufficient parameters.");
            }
            for (World.Habitat other : request.world.habitats.values()) {
                if (other != habitat && other.name.equalsIgnoreCase(name)) {
                    throw new GameServer.Refusal("The habitat name already exists.");
                }
            }
            habitat.name = name;
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/activateBuff", request -> {
            activateBuff(request, buffsByWorld.get(request.world), request.ownHabitat("habitatID"), request.getInt("primaryKey"));
            return request.world.answer(request.player);
        });
        // banners over several castles, each castle by the single banner's rule (see MassActions)
        server.onWorld("HabitatAction/activateBuffsInHabitatDictionary", request -> MassActions.each(request,
                "habitatIDBuffIDArrayDictionary", (habitat, buffs) -> {
                    for (NSObject buff : ((NSArray) buffs).getArray()) {
                        activateBuff(request, buffsByWorld.get(request.world), habitat, Catalogue.intOf(buff));
                    }
                }));

        server.onWorld("HabitatAction/upgradeBuilding", request -> {
            upgrade(request, request.ownHabitat("habitatID"), request.getInt("primaryKey"),
                    "true".equals(request.get("paymentGranted")));
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/speedupBuildingUpgrade", request -> {
            World.Order order = order(request, World.BUILDING, request.get("id"));
            payGold(request.player, speedupCost(request.world, "Building", order));
            speedup(request.world, order);
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/finishBuildingUpgrade", request -> {
            World.Order order = order(request, World.BUILDING, request.get("id"));
            payGold(request.player, finishCost(request.world, "Building", order));
            finish(request.world, order);
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/batchBuildingUpgrade", request -> batchFinish(request, World.BUILDING, "Building"));
        server.onWorld("HabitatAction/batchUnitOrder", request -> batchFinish(request, World.UNIT, "Unit"));
        server.onWorld("HabitatAction/speedupAllRunningBuildingUpgrades",
                request -> forAll(request, World.BUILDING, "Building", false));
        server.onWorld("HabitatAction/finishAllRunningBuildingUpgrades",
                request -> forAll(request, World.BUILDING, "Building", true));
    }

    // ------------------------------------------------------------------ buffs

    private static void activateBuff(GameServer.Request request, Map<Integer, List<ActiveBuff>> castles,
            World.Habitat habitat, int buffId) throws GameServer.Refusal {
        NSDictionary buff = request.world.catalogue.get("Buff", buffId);
        if (buff == null) {
            throw new GameServer.Refusal("Insufficient parameters.");
        }
        payGold(request.player, Catalogue.intOf(buff, "goldAmount"));
        long lifetime = Catalogue.intOf(buff, "lifetimeInSeconds") * 1000L;
        List<ActiveBuff> buffs = castles.computeIfAbsent(habitat.id, k -> new ArrayList<>());
        for (ActiveBuff active : buffs) {
            if (active.buff == buffId) {
                active.end += lifetime;
                return;
            }
        }
        buffs.add(new ActiveBuff(request.world.newId(), buffId, request.world.now() + lifetime));
    }

    // ------------------------------------------------------------------ buildings

    /** Queues the upgrade of a castle's building to the level with the primary key. */
    static void upgrade(GameServer.Request request, World.Habitat habitat, int primaryKey, boolean slotPaid)
            throws GameServer.Refusal {
        World world = request.world;
        NSDictionary target = world.catalogue.get("Building", primaryKey);
        if (target == null) {
            throw new GameServer.Refusal("No such building.");
        }
        // the level it builds on: the castle's building of that kind, or the last upgrade queued for it
        int previous = -1;
        for (int building : habitat.buildings) {
            if (building / 100 == primaryKey / 100) {
                previous = building;
            }
        }
        for (World.Order order : habitat.orders(World.BUILDING)) {
            if (order.subject / 100 == primaryKey / 100) {
                previous = order.subject;
            }
        }
        if (previous < 0 || Catalogue.intOf(target, "upgradeOf") != previous) {
            throw new GameServer.Refusal("Could not upgrade building.");
        }
        if (!habitat.knowledge.containsAll(Catalogue.intList(target, "requiredKnowledgeArray"))) {
            throw new GameServer.Refusal("Knowledge is missing.");
        }
        Map<Integer, Integer> cost = new HashMap<>(Catalogue.intMap(target, "buildResourceDictionary"));
        int volume = Catalogue.intOf(target, "volumeAmount")
                - Catalogue.intOf(world.catalogue.get("Building", previous), "volumeAmount");
        if (volume > 0) {
            cost.merge(Catalogue.intOf(target, "volumeResource"), volume, Integer::sum);
        }
        if (!habitat.has(cost)) {
            throw new GameServer.Refusal("Not enough resources available.");
        }
        int boundary = Catalogue.intOf((NSDictionary) world.catalogue.plist("settings"), "habitatBuildingUpgradeListBoundary");
        if (habitat.orders(World.BUILDING).size() >= boundary) {
            if (!slotPaid) {
                throw new GameServer.Refusal("The building upgrade list boundary was reached.");
            }
            payGold(request.player, Catalogue.intOf(target, "buildSpeedupCost"));
        }
        habitat.pay(cost);
        int from = previous;
        world.queue(World.BUILDING, habitat, primaryKey, 1, Catalogue.intOf(target, "buildDuration"), () -> {
            int index = habitat.buildings.indexOf(from);
            if (index >= 0) {
                habitat.buildings.set(index, primaryKey);
            }
        });
    }

    // ------------------------------------------------------------------ shared helpers

    static void payGold(World.Player player, int amount) throws GameServer.Refusal {
        if (player.gold < amount) {
            throw new GameServer.Refusal("Not enough gold available.");
        }
        player.gold -= amount;
    }

    /** The player's order of the kind with the id. */
    static World.Order order(GameServer.Request request, String kind, String id) throws GameServer.Refusal {
        for (World.Order order : request.world.orders) {
            if (order.kind.equals(kind) && order.id.equals(id) && order.habitat.owner == request.player) {
                return order;
            }
        }
        throw new GameServer.Refusal("Insufficient parameters.");
    }

    /** The gold that speeding up the order costs: its subject's speed-up cost, for each unit ordered. */
    static int speedupCost(World world, String list, World.Order order) {
        int cost = Catalogue.intOf(world.catalogue.get(list, order.subject), "buildSpeedupCost");
        return order.kind.equals(World.UNIT) ? cost * order.amount : cost;
    }

    /** Finishing costs as much once the order is sped up or half done, else twice as much. */
    static int finishCost(World world, String list, World.Order order) {
        boolean halfDone = order.durationFactor < 1 || order.end - world.now() <= (order.end - order.start) / 2;
        return speedupCost(world, list, order) * (halfDone ? 1 : 2);
    }

    /** Halves what is left of the order; the orders queued after it move up. */
    static void speedup(World world, World.Order order) {
        shorten(order, Math.max(0, order.end - Math.max(world.now(), order.start)) / 2);
        order.durationFactor = 0.5;
    }

    /** Ends the order now, also one queued behind another; the orders queued after it move up. */
    static void finish(World world, World.Order order) {
        shorten(order, Math.max(0, order.end - Math.max(world.now(), order.start)));
        order.end = Math.min(order.end, world.now());
        world.advance();
    }

    private static void shorten(World.Order order, long saved) {
        for (World.Order next : order.habitat.orders(order.kind)) {
            if (next != order && next.start >= order.end) {
                next.start -= saved;
                next.end -= saved;
            }
        }
        order.end -= saved;
    }

    /** Finishes the orders named in the actions ({castle=({"finish"=("id",...);});}) for the sum of their costs. */
    private static NSDictionary batchFinish(GameServer.Request request, String kind, String list) throws GameServer.Refusal {
        List<World.Order> orders = new ArrayList<>();
        int cost = 0;
        for (NSObject actions : ((NSDictionary) request.getPlist("actions")).values()) {
            for (NSObject action : ((NSArray) actions).getArray()) {
                for (NSObject id : ((NSArray) ((NSDictionary) action).get("finish")).getArray()) {
                    World.Order order = order(request, kind, id.toString());
                    orders.add(order);
                    cost += finishCost(request.world, list, order);
                }
            }
        }
        payGold(request.player, cost);
        for (World.Order order : orders) {
            finish(request.world, order);
        }
        return request.world.answer(request.player);
    }

    /** Speeds up (or finishes) all the player's orders of the kind, for the sum of their costs. */
    static NSDictionary forAll(GameServer.Request request, String kind, String list, boolean finish)
            throws GameServer.Refusal {
        List<World.Order> orders = new ArrayList<>();
        int cost = 0;
        for (World.Order order : request.world.orders) {
            if (order.kind.equals(kind) && order.habitat.owner == request.player && (finish || order.durationFactor >= 1)) {
                orders.add(order);
                cost += finish ? finishCost(request.world, list, order) : speedupCost(request.world, list, order);
            }
        }
        payGold(request.player, cost);
        for (World.Order order : orders) {
            if (finish) {
                finish(request.world, order);
            } else {
                speedup(request.world, order);
            }
        }
        return request.world.answer(request.player);
    }
}

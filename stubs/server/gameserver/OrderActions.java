/*
 * Part of the game-server stand-in (see GameServer): the castle's timed orders besides buildings.
 * Recruiting units (from a building that trains them, with the knowledge they need, for their
 * costs per unit, within the recruiting list's boundary that gold can pass) and disbanding them;
 * researching knowledge in the castle's library the same way; missions, which take units and
 * resources away for their duration and bring the units back with what the mission produces
 * (several run side by side; cancelling one brings the units back with nothing). Speeding up and
 * finishing cost gold as for buildings (see CastleActions).
 */
package gameserver;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OrderActions {

    static void register(GameServer server) {
        // units
        server.onWorld("HabitatAction/buildUnit", request -> {
            recruit(request, request.ownHabitat("habitatID"), request.getInt("primaryKey"), request.getInt("orderAmount"),
                    "true".equals(request.get("paymentGranted")));
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/speedupBuildUnit", request -> {
            World.Order order = CastleActions.order(request, World.UNIT, request.get("id"));
            CastleActions.payGold(request.player, CastleActions.speedupCost(request.world, "Unit", order));
            CastleActions.speedup(request.world, order);
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/finishBuildUnit", request -> {
            World.Order order = CastleActions.order(request, World.UNIT, request.get("id"));
            CastleActions.payGold(request.player, CastleActions.finishCost(request.world, "Unit", order));
            CastleActions.finish(request.world, order);
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/speedupBuildAllUnitsOnEveryHabitat",
                request -> CastleActions.forAll(request, World.UNIT, "Unit", false));
        server.onWorld("HabitatAction/finishBuildAllUnitsOnEveryHabitat",
                request -> CastleActions.forAll(request, World.UNIT, "Unit", true));
        server.onWorld("HabitatAction/dismissUnits", request -> {
            for (Map.Entry<String, NSObject> castle : ((NSDictionary) request.getPlist("dismissOrders")).entrySet()) {
                World.Habitat habitat = request.ownHabitat(Integer.parseInt(castle.getKey().trim()));
                Map<Integer, Integer> units = new HashMap<>();
                for (Map.Entry<String, NSObject> unit : ((NSDictionary) castle.getValue()).entrySet()) {
                    units.put(Integer.parseInt(unit.getKey().trim()), Catalogue.intOf(unit.getValue()));
                }
                TransitActions.take(habitat.units, units);
                // the people the units took are free again
                for (Map.Entry<Integer, Integer> unit : units.entrySet()) {
                    Integer people = Catalogue.intMap(request.world.catalogue.get("Unit", unit.getKey()),
                            "buildResourceDictionary").get(World.PEOPLE);
                    habitat.add(Map.of(World.PEOPLE, people == null ? 0 : people * unit.getValue()));
                }
            }
            return request.world.answer(request.player);
        });

        // knowledge
        server.onWorld("HabitatAction/researchKnowledge", request -> {
            research(request, request.ownHabitat("habitatID"), request.getInt("primaryKey"),
                    request.getInt("paymentAmount", 0) > 0);
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/speedupKnowledgeResearch", request -> {
            World.Order order = research(request);
            CastleActions.payGold(request.player, CastleActions.speedupCost(request.world, "Knowledge", order));
            CastleActions.speedup(request.world, order);
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/finishKnowledgeResearch", request -> {
            World.Order order = research(request);
            CastleActions.payGold(request.player, CastleActions.finishCost(request.world, "Knowledge", order));
            CastleActions.finish(request.world, order);
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/speedupAllRunningResearch",
                request -> CastleActions.forAll(request, World.KNOWLEDGE, "Knowledge", false));
        server.onWorld("HabitatAction/finishAllRunningResearch",
                request -> CastleActions.forAll(request, World.KNOWLEDGE, "Knowledge", true));

        // missions
        server.onWorld("HabitatAction/executeMission", request -> {
            execute(request, request.ownHabitat("habitatID"), request.getInt("primaryKey"));
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/executeMissions", request -> {
            World.Habitat habitat = request.ownHabitat("habitatID");
            for (int mission : request.getIntList("primaryKeys")) {
                execute(request, habitat, mission);
            }
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/speedupMission", request -> {
            List<World.Order> orders = missions(request, request.ownHabitat("habitatID"));
            int cost = 0;
            for (World.Order order : orders) {
                cost += CastleActions.speedupCost(request.world, "Mission", order);
            }
            CastleActions.payGold(request.player, cost);
            for (World.Order order : orders) {
                CastleActions.speedup(request.world, order);
            }
            return request.world.answer(request.player);
        });
        server.onWorld("HabitatAction/speedupMissionOnHabitat",
                request -> CastleActions.forAll(request, World.MISSION, "Mission", false));
        server.onWorld("HabitatAction/cancelMission", request -> {
            List<World.Order> orders = missions(request, request.ownHabitat("habitatID"));
            int cost = 0;
            for (World.Order order : orders) {
                cost += CastleActions.speedupCost(request.world, "Mission", order);
            }
            CastleActions.payGold(request.player, cost);
            for (World.Order order : orders) {
                request.world.orders.remove(order);
                order.habitat.addUnits(Catalogue.intMap(request.world.catalogue.get("Mission", order.subject), "unitConsumption"));
            }
            return request.world.answer(request.player);
        });
    }

    // ------------------------------------------------------------------ units

    static void recruit(GameServer.Request request, World.Habitat habitat, int unitId, int amount, boolean slotPaid)
            throws GameServer.Refusal {
        World world = request.world;
        NSDictionary unit = world.catalogue.get("Unit", unitId);
        if (unit == null || amount < 1 || !offered(world, habitat, "unitFactoryArray", unitId)) {
            throw new GameServer.Refusal("Could not recruit unit.");
        }
        if (!habitat.knowledge.containsAll(Catalogue.intList(unit, "requiredKnowledgeArray"))) {
            throw new GameServer.Refusal("Knowledge is missing.");
        }
        Map<Integer, Integer> cost = new HashMap<>();
        for (Map.Entry<Integer, Integer> e : Catalogue.intMap(unit, "buildResourceDictionary").entrySet()) {
            cost.put(e.getKey(), e.getValue() * amount);
        }
        if (!habitat.has(cost)) {
            throw new GameServer.Refusal("Not enough resources available.");
        }
        slot(request, habitat, World.UNIT, "habitatUnitRecruitingListBoundary", slotPaid,
                Catalogue.intOf(unit, "buildSpeedupCost") * amount, "Could not recruit unit.");
        habitat.pay(cost);
        world.queue(World.UNIT, habitat, unitId, amount, (long) Catalogue.intOf(unit, "buildDuration") * amount,
                () -> habitat.addUnits(Map.of(unitId, amount)));
    }

    // ------------------------------------------------------------------ knowledge

    static void research(GameServer.Request request, World.Habitat habitat, int knowledgeId, boolean slotPaid)
            throws GameServer.Refusal {
        World world = request.world;
        NSDictionary knowledge = world.catalogue.get("Knowledge", knowledgeId);
        if (knowledge == null || !offered(world, habitat, "knowledgeFactoryArray", knowledgeId)) {
            throw new GameServer.Refusal("No such knowledge.");
        }
        boolean queued = false;
        for (World.Order order : habitat.orders(World.KNOWLEDGE)) {
            queued |= order.subject == knowledgeId;
        }
        if (queued || habitat.knowledge.contains(knowledgeId)) {
            throw new GameServer.Refusal("Could not research knowledge.");
        }
        if (!habitat.knowledge.containsAll(Catalogue.intList(knowledge, "requiredKnowledgeArray"))) {
            throw new GameServer.Refusal("Knowledge is missing.");
        }
        Map<Integer, Integer> cost = Catalogue.intMap(knowledge, "buildResourceDictionary");
        if (!habitat.has(cost)) {
            throw new GameServer.Refusal("Not enough resources available.");
        }
        slot(request, habitat, World.KNOWLEDGE, "habitatKnowledgeOrderListBoundary", slotPaid,
                Catalogue.intOf(knowledge, "buildSpeedupCost"), "Could not research knowledge.");
        habitat.pay(cost);
        world.queue(World.KNOWLEDGE, habitat, knowledgeId, 1, Catalogue.intOf(knowledge, "buildDuration"),
                () -> habitat.knowledge.add(knowledgeId));
    }

    /** The research of the knowledge (primaryKey) running in the castle (habitatID). */
    private static World.Order research(GameServer.Request request) throws GameServer.Refusal {
        int knowledgeId = request.getInt("primaryKey");
        for (World.Order order : request.ownHabitat("habitatID").orders(World.KNOWLEDGE)) {
            if (order.subject == knowledgeId) {
                return order;
            }
        }
        throw new GameServer.Refusal("No such knowledge.");
    }

    // ------------------------------------------------------------------ missions

    static void execute(GameServer.Request request, World.Habitat habitat, int missionId) throws GameServer.Refusal {
        World world = request.world;
        NSDictionary mission = world.catalogue.get("Mission", missionId);
        if (mission == null || !offered(world, habitat, "missionFactoryArray", missionId)) {
            throw new GameServer.Refusal("No such mission.");
        }
        for (World.Order order : habitat.orders(World.MISSION)) {
            if (order.subject == missionId) {
                throw new GameServer.Refusal("Could not execute mission.");
            }
        }
        Map<Integer, Integer> units = Catalogue.intMap(mission, "unitConsumption");
        Map<Integer, Integer> resources = Catalogue.intMap(mission, "resourceConsumption");
        if (!habitat.has(resources)) {
            throw new GameServer.Refusal("Not enough resources available.");
        }
        TransitActions.take(habitat.units, units);
        habitat.pay(resources);
        // missions run side by side, each for its own duration
        long now = world.now();
        world.orders.add(new World.Order(world.newId(), World.MISSION, habitat, missionId, 1, now,
                now + Catalogue.intOf(mission, "duration") * 1000L, () -> {
                    habitat.addUnits(units);
                    habitat.addUnits(Catalogue.intMap(mission, "unitProduction"));
                    habitat.add(Catalogue.intMap(mission, "resourceProduction"));
                }));
    }

    /** The castle's running missions: the one named by primaryKey, or all of them. */
    private static List<World.Order> missions(GameServer.Request request, World.Habitat habitat) throws GameServer.Refusal {
        List<World.Order> orders = new ArrayList<>();
        for (World.Order order : habitat.orders(World.MISSION)) {
            if (request.get("primaryKey") == null || order.subject == request.getInt("primaryKey")) {
                orders.add(order);
            }
        }
        if (orders.isEmpty()) {
            throw new GameServer.Refusal("No such mission.");
        }
        return orders;
    }

    // ------------------------------------------------------------------ shared

    /** Whether one of the castle's buildings offers the entry in the list ("unitFactoryArray", ...). */
    private static boolean offered(World world, World.Habitat habitat, String list, int id) {
        for (int building : habitat.buildings) {
            if (Catalogue.intList(world.catalogue.get("Building", building), list).contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** A full order list (the setting names its boundary) takes an extra slot, which gold pays. */
    private static void slot(GameServer.Request request, World.Habitat habitat, String kind, String boundary,
            boolean slotPaid, int price, String refusal) throws GameServer.Refusal {
        NSDictionary settings = (NSDictionary) request.world.catalogue.plist("settings");
        if (habitat.orders(kind).size() >= Catalogue.intOf(settings, boundary)) {
            if (!slotPaid) {
                throw new GameServer.Refusal(refusal);
            }
            CastleActions.payGold(request.player, price);
        }
    }
}

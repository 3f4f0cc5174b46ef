/*
 * Part of the game-server stand-in (see GameServer): the actions over several castles at once
 * (recruiting, building, research, missions, exchange and restock), each castle taken as the
 * single action would take it: its costs paid from its stock, its order queued after its others.
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static gameserver.GameServer.dict;

class MassActions {

    /** The action in one castle, with what the request names for it. */
    interface InCastle {
        void run(World.Habitat habitat, NSObject value) throws GameServer.Refusal;
    }

    /**
     * Runs the action in each castle the dictionary names; castles where it can't run are left
     * out, and the request is refused only when it runs nowhere.
     */
    static NSDictionary each(GameServer.Request request, String name, InCastle action) throws GameServer.Refusal {
        GameServer.Refusal refusal = null;
        boolean ran = false;
        for (Map.Entry<String, NSObject> e : dictionary(request, name).entrySet()) {
            try {
                action.run(own(request, e.getKey()), e.getValue());
                ran = true;
            } catch (GameServer.Refusal r) {
                refusal = r;
            }
        }
        if (!ran && refusal != null) {
            throw refusal;
        }
        return request.world.answer(request.player);
    }

    static void register(GameServer server) {
        server.onWorld("HabitatAction/buildUnitsInHabitatDictionary", request -> each(request, "unitsOfAmountDictionary",
                (habitat, units) -> {
                    for (Map.Entry<String, NSObject> unit : ((NSDictionary) units).entrySet()) {
                        recruit(request.world, habitat, Integer.parseInt(unit.getKey()), toInt(unit.getValue()));
                    }
                }));
        server.onWorld("HabitatAction/upgradeBuildings", request -> each(request, "buildingOrderDictionary",
                (habitat, target) -> upgrade(request.world, habitat, toInt(target))));
        server.onWorld("HabitatAction/researchMultipleKnowledge", request -> each(request, "knowledgeResearchDictionary",
                (habitat, knowledge) -> research(request.world, habitat, toInt(knowledge))));
        server.onWorld("HabitatAction/executeMissionsInHabitatDictionary", request -> each(request,
                "habitatIDMissionIDArrayDictionary", (habitat, missions) -> {
                    for (NSObject mission : ((NSArray) missions).getArray()) {
                        mission(request.world, habitat, toInt(mission));
                    }
                }));
        server.onWorld("HabitatAction/restockResourceStorageInHabitatArray", request -> {
            List<Integer> ids = request.getIntList("habitatIDArray");
            int price = 0;
            for (int id : ids) {
                price += restockPrice(own(request, String.valueOf(id)));
            }
            if (request.get("paymentAmount") == null) {
                // without payment the server names the price
                NSDictionary answer = request.world.answer(request.player);
                answer.put("requestInformation", dict("paymentAmount", price));
                return answer;
            }
            if (request.player.gold < price) {
                throw new GameServer.Refusal("Not enough gold");
            }
            request.player.gold -= price;
            for (int id : ids) {
                World.Habitat habitat = request.world.habitats.get(id);
                for (int resource : habitat.resources.keySet()) {
                    habitat.resources.put(resource, (double) habitat.storage(resource));
                }
            }
            return request.world.answer(request.player);
        });
        server.onWorld("MarketAction/tradeResourcesForHabitatDictionary", request -> {
            int wanted = request.getInt("wantedResourceID");
            return each(request, "habitatIDResourceAndUnitDictionary", (habitat, trade) -> exchange(request.world,
                    habitat, wanted, Catalogue.intMap((NSDictionary) trade, "resourceDictionary")));
        });
    }

    static NSDictionary dictionary(GameServer.Request request, String name) throws GameServer.Refusal {
        NSObject plist = request.getPlist(name);
        if (!(plist instanceof NSDictionary)) {
            throw new GameServer.Refusal("Insufficient parameters.");
        }
        return (NSDictionary) plist;
    }

    static World.Habitat own(GameServer.Request request, String id) throws GameServer.Refusal {
        World.Habitat habitat = request.world.habitats.get(Integer.parseInt(id.trim()));
        if (habitat == null || habitat.owner != request.player) {
            throw new GameServer.Refusal("No such habitat.");
        }
        return habitat;
    }

    static int toInt(NSObject value) {
        return Integer.parseInt(value.toJavaObject().toString().trim());
    }

    /** Whether one of the castle's buildings lists the entry under the key (its factories). */
    static boolean makes(World world, World.Habitat habitat, String factories, int entry) {
        for (int building : habitat.buildings) {
            if (Catalogue.intList(world.catalogue.get("Building", building), factories).contains(entry)) {
                return true;
            }
        }
        return false;
    }

    static void recruit(World world, World.Habitat habitat, int unitId, int count) throws GameServer.Refusal {
        NSDictionary unit = world.catalogue.get("Unit", unitId);
        if (unit == null || count <= 0 || !makes(world, habitat, "unitFactoryArray", unitId)
                || !habitat.knowledge.containsAll(Catalogue.intList(unit, "requiredKnowledgeArray"))
                || habitat.orders(World.UNIT).size() >= boundary(world, "habitatUnitRecruitingListBoundary")) {
            throw new GameServer.Refusal("Could not recruit unit.");
        }
        habitat.pay(times(Catalogue.intMap(unit, "buildResourceDictionary"), count));
        Map<Integer, Integer> units = Map.of(unitId, count);
        world.queue(World.UNIT, habitat, unitId, count, (long) Catalogue.intOf(unit, "buildDuration") * count,
                () -> habitat.addUnits(units));
    }

    static void upgrade(World world, World.Habitat habitat, int target) throws GameServer.Refusal {
        NSDictionary building = world.catalogue.get("Building", target);
        Integer from = building == null ? null : Catalogue.intOf(building, "upgradeOf");
        if (from == null || !habitat.buildings.contains(from)) {
            throw new GameServer.Refusal("Could not upgrade building.");
        }
        if (habitat.orders(World.BUILDING).size() >= boundary(world, "habitatBuildingUpgradeListBoundary")) {
            throw new GameServer.Refusal("The building upgrade list boundary was reached.");
        }
        habitat.pay(Catalogue.intMap(building, "buildResourceDictionary"));
        world.queue(World.BUILDING, habitat, target, 1, Catalogue.intOf(building, "buildDuration"), () -> {
            habitat.buildings.remove(from);
            habitat.buildings.add(target);
        });
    }

    static void research(World world, World.Habitat habitat, int knowledgeId) throws GameServer.Refusal {
        NSDictionary knowledge = world.catalogue.get("Knowledge", knowledgeId);
        if (knowledge == null || habitat.knowledge.contains(knowledgeId)
                || !makes(world, habitat, "knowledgeFactoryArray", knowledgeId)
                || habitat.orders(World.KNOWLEDGE).size() >= boundary(world, "habitatKnowledgeOrderListBoundary")) {
            throw new GameServer.Refusal("Could not research knowledge.");
        }
        habitat.pay(Catalogue.intMap(knowledge, "buildResourceDictionary"));
        world.queue(World.KNOWLEDGE, habitat, knowledgeId, 1, Catalogue.intOf(knowledge, "buildDuration"),
                () -> habitat.knowledge.add(knowledgeId));
    }

    /** The mission's units leave for its duration and come back with what it produces. */
    static void mission(World world, World.Habitat habitat, int missionId) throws GameServer.Refusal {
        NSDictionary mission = world.catalogue.get("Mission", missionId);
        if (mission == null || !makes(world, habitat, "missionFactoryArray", missionId)
                || !habitat.orders(World.MISSION).stream().noneMatch(order -> order.subject == missionId)) {
            throw new GameServer.Refusal("Could not execute mission.");
        }
        Map<Integer, Integer> units = Catalogue.intMap(mission, "unitConsumption");
        TransitActions.take(habitat.units, units);
        habitat.pay(Catalogue.intMap(mission, "resourceConsumption"));
        world.queue(World.MISSION, habitat, missionId, 1, Catalogue.intOf(mission, "duration"), () -> {
            habitat.addUnits(units);
            habitat.addUnits(Catalogue.intMap(mission, "unitProduction"));
            habitat.add(Catalogue.intMap(mission, "resourceProduction"));
        });
    }

    /** Gold to fill the castle's stores: one per started hundred missing. */
    static int restockPrice(World.Habitat habitat) {
        int missing = 0;
        for (int resource : habitat.resources.keySet()) {
            missing += Math.max(0, habitat.storage(resource) - habitat.amount(resource));
        }
        return (missing + 99) / 100;
    }

    /** The given resources are traded at the castle's market rates for the wanted one. */
    static void exchange(World world, World.Habitat habitat, int wanted, Map<Integer, Integer> given) throws GameServer.Refusal {
        Map<Integer, Integer> rates = new HashMap<>();
        for (int building : habitat.buildings) {
            NSObject table = world.catalogue.get("Building", building).get("marketRateDictionary");
            if (table instanceof NSDictionary) {
                rates = Catalogue.intMap((NSDictionary) table, String.valueOf(wanted));
            }
        }
        int gained = 0;
        for (Map.Entry<Integer, Integer> e : given.entrySet()) {
            if (!rates.containsKey(e.getKey())) {
                throw new GameServer.Refusal("No market available.");
            }
            gained += e.getValue() * rates.get(e.getKey());
        }
        habitat.pay(given);
        habitat.add(Map.of(wanted, gained));
    }

    static int boundary(World world, String setting) {
        return Catalogue.intOf((NSDictionary) world.catalogue.plist("settings"), setting);
    }

    static Map<Integer, Integer> times(Map<Integer, Integer> cost, int count) {
        Map<Integer, Integer> out = new HashMap<>();
        cost.forEach((key, value) -> out.put(key, value * count));
        return out;
    }
}

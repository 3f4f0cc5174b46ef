/*
 * Part of the game-server stand-in (see GameServer): the actions over several castles at once
 * (recruiting, building, research, missions and exchange), each castle taken by the single
 * action's own rule (see CastleActions, OrderActions and MarketActions): its checks, its costs
 * paid from its stock. Castles where an order can't run are left out. Banners over several
 * castles are CastleActions' (where the castles' banners are kept), run the same way.
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.Map;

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
                action.run(request.ownHabitat(Integer.parseInt(e.getKey().trim())), e.getValue());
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
                        OrderActions.recruit(request, habitat, Integer.parseInt(unit.getKey().trim()),
                                Catalogue.intOf(unit.getValue()), slotPaid(request));
                    }
                }));
        server.onWorld("HabitatAction/upgradeBuildings", request -> each(request, "buildingOrderDictionary",
                (habitat, target) -> CastleActions.upgrade(request, habitat, Catalogue.intOf(target), slotPaid(request))));
        server.onWorld("HabitatAction/researchMultipleKnowledge", request -> each(request, "knowledgeResearchDictionary",
                (habitat, knowledge) -> OrderActions.research(request, habitat, Catalogue.intOf(knowledge), slotPaid(request))));
        server.onWorld("HabitatAction/executeMissionsInHabitatDictionary", request -> each(request,
                "habitatIDMissionIDArrayDictionary", (habitat, missions) -> {
                    for (NSObject mission : ((NSArray) missions).getArray()) {
                        OrderActions.execute(request, habitat, Catalogue.intOf(mission));
                    }
                }));
        server.onWorld("MarketAction/tradeResourcesForHabitatDictionary", request -> {
            int wanted = request.getInt("wantedResourceID");
            return each(request, "habitatIDResourceAndUnitDictionary", (habitat, trade) -> MarketActions.trade(request,
                    habitat, wanted, Catalogue.intMap((NSDictionary) trade, "resourceDictionary"),
                    Catalogue.intMap((NSDictionary) trade, "unitDictionary")));
        });
    }

    static NSDictionary dictionary(GameServer.Request request, String name) throws GameServer.Refusal {
        NSObject plist = request.getPlist(name);
        if (!(plist instanceof NSDictionary)) {
            throw new GameServer.Refusal("Insufficient parameters.");
        }
        return (NSDictionary) plist;
    }

    /** Whether the request pays gold for an extra place where an order list is full. */
    static boolean slotPaid(GameServer.Request request) {
        return request.getInt("paymentAmount", 0) > 0;
    }
}

/*
 * Part of the game-server stand-in (see GameServer): the players' reports. What happens in the
 * world makes them (add(...); transitArrived(...) for a transit that reached its destination),
 * and the ReportAction requests list, show and publish them. A report holds what the client's
 * ReportHeader and JalraLia parsers read: id, date, habitat, type, published and the content.
 */
package gameserver;

import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static gameserver.GameServer.array;
import static gameserver.GameServer.dict;
import static gameserver.GameServer.intMap;

public class Reports {

    /** Report kinds, as the client's Report.Type numbers them. */
    public static final int BATTLE_ROUND_FINISHED = 1;
    public static final int TRANSIT_FINISHED = 2;
    public static final int DELIVERED_RESOURCES = 3;
    /** A battle party's side, as the client's BattleType numbers it. */
    static final int HABITAT = 0;
    static final int ATTACKER = 2;

    public static class Report {
        public final int id;
        public final World.Player owner;
        public final World.Habitat habitat;
        public final int type;
        final long date;
        public boolean published;
        boolean read;
        public final NSDictionary content;

        Report(int id, World.Player owner, World.Habitat habitat, int type, long date, NSDictionary content) {
            this.id = id;
            this.owner = owner;
            this.habitat = habitat;
            this.type = type;
            this.date = date;
            this.content = content;
        }
    }

    private static final Map<World, List<Report>> STORES = new WeakHashMap<>();

    public static synchronized List<Report> of(World world) {
        return STORES.computeIfAbsent(world, w -> new ArrayList<>());
    }

    /** A report for the owner of the habitat it is about. */
    public static Report add(World.Habitat habitat, int type, NSDictionary content) {
        World world = habitat.owner.world;
        Report report = new Report(world.newIntId(), habitat.owner, habitat, type, world.now(), content);
        of(world).add(report);
        return report;
    }

    /**
     * A transit of the type (the client's Transit.Type number) arrived: its sender gets a transit
     * report, the destination's owner, when another player, a report of what was delivered.
     */
    public static void transitArrived(int transitType, World.Habitat source, World.Habitat destination,
                                      Map<Integer, Integer> units, Map<Integer, Integer> resources) {
        NSDictionary content = dict("transitType", transitType, "sourceHabitat", habitat(source),
                "destinationHabitat", habitat(destination), "unitDictionary", intMap(units),
                "resourceDictionary", intMap(resources));
        add(source, TRANSIT_FINISHED, content);
        if (destination.owner != null && destination.owner != source.owner && !resources.isEmpty()) {
            add(destination, DELIVERED_RESOURCES, content);
        }
    }

    /**
     * A battle round was fought at the destination: the attacker's units and losses against the
     * units at home there and their losses. Attacker and defender each get a battle report.
     */
    public static void battleRound(World.Habitat source, World.Habitat destination, Map<Integer, Integer> attackers,
                                   Map<Integer, Integer> attackerLosses, Map<Integer, Integer> defenders,
                                   Map<Integer, Integer> defenderLosses) {
        NSDictionary attack = party(source, ATTACKER, attackers, attackerLosses);
        NSDictionary defense = party(destination, HABITAT, defenders, defenderLosses);
        NSDictionary content = dict("offenderUnitDictionary", attack,
                "ownOffenderUnitDictionary", dict(String.valueOf(source.id), attack),
                "defenderUnitDictionary", dict(String.valueOf(destination.id), defense),
                "battlePartyDictionary", dict(String.valueOf(source.id), attack, String.valueOf(destination.id), defense),
                "sourceHabitat", habitat(source), "destinationHabitat", habitat(destination), "transitType", 2);
        content.put("battleType", ATTACKER);
        add(source, BATTLE_ROUND_FINISHED, content);
        if (destination.owner != null) {
            NSDictionary defenderContent = new NSDictionary();
            defenderContent.putAll(content);
            defenderContent.put("battleType", HABITAT);
            add(destination, BATTLE_ROUND_FINISHED, defenderContent);
        }
    }

    private static NSDictionary party(World.Habitat habitat, int battleType, Map<Integer, Integer> units, Map<Integer, Integer> losses) {
        return dict("habitatDictionary", habitat(habitat), "battleType", battleType, "unitDictionary", intMap(units),
                "lossDictionary", intMap(losses));
    }

    static NSDictionary habitat(World.Habitat habitat) {
        return dict("id", habitat.id, "name", habitat.name, "mapX", habitat.mapX, "mapY", habitat.mapY,
                "idPlayer", habitat.owner == null ? null : habitat.owner.id,
                "nick", habitat.owner == null ? null : habitat.owner.nick);
    }

    static void register(GameServer server) {
        for (World world : server.worlds.values()) {
            world.answerParts.add((player, answer) -> {
                int unread = 0;
                for (Report report : of(world)) {
                    unread += report.owner == player && !report.read ? 1 : 0;
                }
                answer.put("unreadReportCount", unread);
            });
        }
        server.onWorld("ReportAction/habitatReportArray", request -> {
            List<Report> reports = new ArrayList<>();
            for (Report report : of(request.world)) {
                if (report.owner == request.player) {
                    report.read = true;
                    reports.add(report);
                }
            }
            return answer(request, reports);
        });
        server.onWorld("ReportAction/reportInformation", request -> {
            Report report = find(request);
            report.read = true;
            return answer(request, List.of(report));
        });
        server.onWorld("ReportAction/setReportPublished", request -> {
            find(request).published = Boolean.parseBoolean(request.get("published"));
            return new NSDictionary();
        });
    }

    private static Report find(GameServer.Request request) throws GameServer.Refusal {
        int id = request.getInt("id");
        for (Report report : of(request.world)) {
            if (report.id == id && report.owner == request.player) {
                return report;
            }
        }
        throw new GameServer.Refusal("Insufficient parameters.");
    }

    /** The player's answer with the reports (the client takes the castles from it, not from this list). */
    private static NSDictionary answer(GameServer.Request request, List<Report> reports) {
        NSDictionary answer = request.world.answer(request.player);
        List<NSDictionary> list = new ArrayList<>();
        for (Report report : reports) {
            list.add(dict("id", report.id, "date", new Date(report.date), "habitat", report.habitat.id,
                    "type", report.type, "published", report.published, "content", report.content));
        }
        ((NSDictionary) answer.get("Data")).put("Report", array(list));
        return answer;
    }
}

/*
 * Part of the game-server stand-in (see GameServer): the players' reports. What happens in the
 * world makes them (TransitActions: a transit that arrived, a battle, a spy), and the ReportAction
 * requests list, show, publish and delete them. A report holds what the client's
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
    public static final int SPY_FINISHED = 5;
    public static final int SPY_CAPTURED = 6;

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

    /** A report for the player (none for a castle of nobody) about the habitat. */
    public static void add(World world, World.Player owner, World.Habitat habitat, int type, NSDictionary content) {
        if (owner != null) {
            of(world).add(new Report(world.newIntId(), owner, habitat, type, world.now(), content));
        }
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
        World world = source.owner.world;
        add(world, source.owner, source, TRANSIT_FINISHED, content);
        if (destination.owner != source.owner && !resources.isEmpty()) {
            add(world, destination.owner, destination, DELIVERED_RESOURCES, content);
        }
    }

    /** A castle as the reports name it. */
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
        GameServer.Action list = request -> {
            List<Report> reports = new ArrayList<>();
            for (Report report : of(request.world)) {
                if (report.owner == request.player) {
                    report.read = true;
                    reports.add(report);
                }
            }
            return answer(request, reports);
        };
        server.onWorld("ReportAction/habitatReportArray", list);
        server.onWorld("ReportAction/deleteHabitatReport", request -> {
            of(request.world).remove(find(request));
            return list.handle(request);
        });
        server.onWorld("ReportAction/deleteHabitatReportArray", request -> {
            List<Integer> ids = request.getIntList("idArray");
            of(request.world).removeIf(report -> report.owner == request.player && ids.contains(report.id));
            return list.handle(request);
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

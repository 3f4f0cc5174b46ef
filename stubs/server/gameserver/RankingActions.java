/*
 * Part of the game-server stand-in (see GameServer): the rankings, computed from the world's
 * players and alliances at each request. Players rank by points, alliances by points or by the
 * average points of their members; equal values keep the order of the ids. Served both as rank
 * categories with queries (QueryAction) and as the older ranking lists and player search.
 */
package gameserver;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static gameserver.GameServer.dict;

public class RankingActions {

    /** One ranked player or alliance. */
    static class Entry {
        final int id;
        final String name;
        final int value;
        int rank;

        Entry(int id, String name, int value) {
            this.id = id;
            this.name = name;
            this.value = value;
        }
    }

    static List<Entry> players(World world) {
        List<Entry> entries = new ArrayList<>();
        for (World.Player player : world.players.values()) {
            if (!player.nick.isEmpty()) {
                entries.add(new Entry(player.id, player.nick, player.points()));
            }
        }
        return ranked(entries);
    }

    static List<Entry> alliances(World world, boolean average) {
        List<Entry> entries = new ArrayList<>();
        for (World.Alliance alliance : world.alliances.values()) {
            int members = Math.max(1, alliance.members().size());
            entries.add(new Entry(alliance.id, alliance.name, average ? alliance.points() / members : alliance.points()));
        }
        return ranked(entries);
    }

    private static List<Entry> ranked(List<Entry> entries) {
        entries.sort(Comparator.comparingInt((Entry e) -> -e.value).thenComparingInt(e -> e.id));
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).rank = i + 1;
        }
        return entries;
    }

    static Entry find(List<Entry> entries, int id) {
        for (Entry entry : entries) {
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    static void register(GameServer server) {
        for (World world : server.worlds.values()) {
            world.dataParts.add((viewer, data) -> {
                List<Entry> ranked = alliances(world, false);
                for (NSObject alliance : ((NSArray) data.get("Alliance")).getArray()) {
                    ((NSDictionary) alliance).put("rank", find(ranked, Catalogue.intOf((NSDictionary) alliance, "id")).rank);
                }
            });
        }
        server.onWorld("QueryAction/rankCategories", request -> {
            boolean player = "player".equals(request.get("subjectType"));
            String type = player ? "player_rank" : "alliance_rank";
            List<Object> types = player ? List.of(type) : List.of(type, "alliance_points_average");
            Entry subject = find(player ? players(request.world) : alliances(request.world, false), request.getInt("subjectId", -1));
            NSDictionary category = dict("name", player ? "player_points" : "alliance_points",
                    "subjectType", player ? "player" : "alliance", "defaultRankType", type, "rankTypes", types,
                    "rank", subject == null ? null : dict("world", request.world.id, "type", type, "quantifier", subject.value,
                            "subjectId", subject.id, "subjectType", player ? "player" : "alliance", "row", subject.rank, "rank", subject.rank));
            return dict("rankCategories", List.of(category));
        });
        server.onWorld("QueryAction/playerRanks", request -> dict("playerRanks", query(request, players(request.world), "nick", "PlayerId")));
        server.onWorld("QueryAction/allianceRanks", request -> dict("allianceRanks",
                query(request, alliances(request.world, request.get("type").contains("average")), "name", "AllianceId")));
        server.onWorld("ProfileAction/showRankingV2", request -> dict("ranking", page(request, players(request.world), null, false)));
        server.onWorld("ProfileAction/search", request -> {
            List<NSDictionary> hits = new ArrayList<>();
            for (Entry entry : players(request.world)) {
                if (matches(entry, request.get("nick"))) {
                    hits.add(dict("id", entry.id, "name", entry.name, "points", entry.value, "rank", entry.rank));
                }
            }
            return dict("ranking", hits);
        });
        server.onWorld("AllianceAction/showRankingV2", request -> dict("ranking",
                page(request, alliances(request.world, false), alliances(request.world, true), false)));
        server.onWorld("AllianceAction/showRankingByAverage", request -> dict("ranking",
                page(request, alliances(request.world, true), alliances(request.world, false), true)));
    }

    private static boolean matches(Entry entry, String text) {
        return text != null && entry.name.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
    }

    /** A rank query: a page of the entries (offset and limit, or the page holding the given subject). */
    private static List<NSDictionary> query(GameServer.Request request, List<Entry> entries, String nameKey, String subject) {
        int limit = request.getInt("limit", entries.size());
        int offset = request.getInt("offset", 0);
        Entry center = find(entries, request.getInt("centerOnPageContaining" + subject, -1));
        if (center != null && limit > 0) {
            offset = entries.indexOf(center) / limit * limit;
        }
        List<NSDictionary> out = new ArrayList<>();
        for (int i = offset; i < Math.min(entries.size(), offset + limit); i++) {
            Entry entry = entries.get(i);
            out.add(dict("id", entry.id, nameKey, entry.name, "type", request.get("type").replaceAll("[()\"]", ""),
                    "row", entry.rank, "rank", entry.rank, "quantifier", entry.value));
        }
        return out;
    }

    /**
     * The older ranking lists: the entries ranked from start to end; alliances also with their
     * rank in the other ranking (by points and by average).
     */
    private static List<NSDictionary> page(GameServer.Request request, List<Entry> entries, List<Entry> other, boolean average) throws GameServer.Refusal {
        int start = request.getInt("start");
        int end = request.getInt("end");
        List<NSDictionary> out = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry.rank >= start && entry.rank <= end) {
                Entry twin = other == null ? entry : find(other, entry.id);
                Entry byPoints = average ? twin : entry;
                Entry byAverage = average ? entry : twin;
                out.add(dict("id", entry.id, "name", entry.name, "points", byPoints.value, "rank", byPoints.rank,
                        "pointsAverage", byAverage.value, "rankAverage", byAverage.rank));
            }
        }
        return out;
    }
}

/*
 * Builds one ranking row from a property-list dictionary. It reads id first so that id can serve
 * as the fallback for playerId and as entryId; the remaining fields belong to RankingEntry.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import plist.PlistReader;

/**
 * One row of a ranking or search result: the ranked entity's id and name, its points and rank.
 * playerId is the player the row opens ("player", else the row's id).
 */
public class AllianceRankingEntry extends RankingEntry {
    public int id;
    public int playerId;

    public static AllianceRankingEntry fromPlist(NSObject plist) {
        AllianceRankingEntry ret = new AllianceRankingEntry();
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            ret.id = PlistReader.readInt(dict, "id", ret.id);
            // Must follow the id read: {id 7} gives playerId 7, and {id 7, player 3} gives 3.
            ret.playerId = PlistReader.readInt(dict, "player", ret.id);
            ret.name = PlistReader.readString(dict, "name", ret.name);
            ret.points = PlistReader.readInt(dict, "points", ret.points);
            ret.rank = PlistReader.readInt(dict, "rank", ret.rank);
            // entryId always mirrors id whenever a dictionary was read.
            ret.entryId = ret.id;
            ret.rankAverage = PlistReader.readInt(dict, "rankAverage", ret.rankAverage);
            ret.pointsAverage = PlistReader.readInt(dict, "pointsAverage", ret.pointsAverage);
        }
        return ret;
    }
}

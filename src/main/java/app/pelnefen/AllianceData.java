/*
 * Parses an alliance from a property-list dictionary and answers two questions about it. parse
 * builds a fresh object, while fillFromDictionary overwrites only the keys present, so the same
 * object can take later partial updates. The private clashes helper turns each of the three clash
 * arrays into AllianceBattleClashData objects. After the plain reads, a missing member count is
 * derived from the player list. isFullAlliance and isOwnedBy then read the parsed arrays and give
 * false while those arrays were never sent.
 */
package app.pelnefen;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import model.Identifiable;
import plist.PlistReader;

/**
 * An alliance as the server sends it (Data.Alliance). The public part has id, name, points and
 * rank; the own alliance also carries its members (a full alliance) and the players added to or
 * removed from it since the last update. Absent keys keep the current values.
 */
public class AllianceData implements Identifiable {
    public int id = -1;
    public String name;
    public String descriptionText;
    public int points;
    public int rank;
    public int memberCount;
    /** Ids of the own alliance's diplomatic relations; null for an alliance sent without them. */
    public String[] memberIds;
    /** Player ids of the members. */
    public int[] playerIds;
    public int[] addedIds;
    public int[] removedIds;
    public int[] invitedPlayerIds;
    public int[] applicantIds;
    public String[] sharingIds;
    /** The castles the alliance was called to help (from their support bridges). */
    public String[] helpRequestHabitatIds;
    /** The alliance's castle reservation settings: reservations per player and days; -1 when not sent. */
    public int reservationsPerPlayer = -1;
    public int reservationDays = -1;
    /** The own alliance's open help requests and forum threads. */
    public int helpCount;
    public int forumThreadCount;
    /** The own alliance's running clashes: those of the coming day, week and beyond. */
    public AllianceBattleClashData[] dailyClashes;
    public AllianceBattleClashData[] weeklyClashes;
    public AllianceBattleClashData[] periodClashes;

    public static AllianceData parse(NSObject plist) {
        AllianceData object = new AllianceData();
        fillFromDictionary(object, plist);
        return object;
    }

    public static void fillFromDictionary(AllianceData object, NSObject plist) {
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            object.id = PlistReader.getInt(dict, "id", object.id);
            object.name = PlistReader.getString(dict, "name", object.name);
            object.descriptionText = PlistReader.getString(dict, "descriptionText", object.descriptionText);
            object.points = PlistReader.getInt(dict, "points", object.points);
            object.rank = PlistReader.getInt(dict, "rank", object.rank);
            object.memberCount = PlistReader.getInt(dict, "memberCount", object.memberCount);
            // diplomacyArray lands in memberIds, so isFullAlliance depends on whether this key has
            // ever been sent; once it is set, later updates without the key keep it non-null.
            object.memberIds = PlistReader.getStringArray(dict, "diplomacyArray", object.memberIds);
            object.playerIds = PlistReader.getIntArray(dict, "playerArray", object.playerIds);
            object.addedIds = PlistReader.getIntArray(dict, "addedPlayerArray", object.addedIds);
            object.removedIds = PlistReader.getIntArray(dict, "removedPlayerArray", object.removedIds);
            object.invitedPlayerIds = PlistReader.getIntArray(dict, "invitedPlayerArray", object.invitedPlayerIds);
            object.applicantIds = PlistReader.getIntArray(dict, "applicantPlayerArray", object.applicantIds);
            object.sharingIds = PlistReader.getStringArray(dict, "allianceSharingArray", object.sharingIds);
            object.helpRequestHabitatIds = PlistReader.getStringArray(dict, "helpRequestHabitatArray", object.helpRequestHabitatIds);
            object.reservationsPerPlayer = PlistReader.getInt(dict, "habitatReservationSettingNumber", object.reservationsPerPlayer);
            object.reservationDays = PlistReader.getInt(dict, "habitatReservationSettingDuration", object.reservationDays);
            object.helpCount = PlistReader.getInt(dict, "helpCount", object.helpCount);
            object.forumThreadCount = PlistReader.getInt(dict, "forumThreadCount", object.forumThreadCount);
            // Each clash list present in the dictionary replaces the old array wholesale; entries
            // are not merged with earlier ones by id.
            object.dailyClashes = clashes(dict, "dailyClashArray", object.dailyClashes);
            object.weeklyClashes = clashes(dict, "weeklyClashArray", object.weeklyClashes);
            object.periodClashes = clashes(dict, "periodClashArray", object.periodClashes);
            // Runs after all the reads so it sees this update's memberCount. Example: on a fresh
            // object, playerArray [4, 9, 12] with no memberCount key gives 3. A memberCount that
            // is already non-zero, whether sent now or kept from an earlier fill, is left alone.
            if (object.playerIds != null && object.memberCount == 0) {
                object.memberCount = object.playerIds.length;
            }
        }
    }

    /**
     * Returns def unchanged when the key is missing or holds something other than an array, so an
     * absent clash list keeps its previous value. Otherwise every element is parsed into a new
     * array of the same length and order.
     */
    private static AllianceBattleClashData[] clashes(NSDictionary dict, String key, AllianceBattleClashData[] def) {
        if (!(dict.get(key) instanceof NSArray)) {
            return def;
        }
        NSObject[] items = ((NSArray) dict.get(key)).getArray();
        AllianceBattleClashData[] clashes = new AllianceBattleClashData[items.length];
        for (int i = 0; i < items.length; i++) {
            // An element that is not a dictionary still yields an entry, left at the defaults: id
            // null, habitatId -1, date null.
            clashes[i] = AllianceBattleClashData.parse(items[i]);
        }
        return clashes;
    }

    /** True when the alliance came with its relations (the own alliance). */
    public boolean isFullAlliance() {
        return memberIds != null;
    }

    /** True when the player is one of the members. */
    public boolean isOwnedBy(int playerId) {
        // Null means the player list was never sent, so nobody counts as a member; otherwise the
        // check is a linear scan over playerIds.
        if (playerIds == null) {
            return false;
        }
        for (int memberId : playerIds) {
            if (memberId == playerId) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Parses a player from a property-list dictionary. parse builds a fresh object from the field
 * defaults. fillFromDictionary writes each field from its key, with the current value as fallback,
 * so one instance can take the full own-player record and later partial updates. Input that is not
 * a dictionary leaves the object untouched. hasHabitats then tells whether a habitat list has ever
 * been received.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.ModelContext;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

/**
 * A player as the server sends it (Data.Player). The own player carries its habitats, gold and
 * alliance invitations; other players only the public part. Absent keys keep the current values.
 */
public class PlayerData implements Identifiable {
    /**
     * -1 until an id key has been read.
     */
    public int id = -1;
    public String nick;
    public int points;
    public int rank;
    /** Alliance id; 0 when the player is in no alliance. */
    public int allianceId;
    public int alliancePermission;
    /** Ids of the player's habitats; null when the server did not send them. */
    public int[] habitatIds;
    public int gold;
    public Date vacationStartDate;
    public int remainingVacationHours;
    public int[] allianceInvitationIds;
    public int[] allianceApplicationIds;
    public String[] playerArtifactIds;
    /** The support bridges' diplomacy filter (WelveRaAction/saveSettings). */
    public int[] diplomacyFilterIds;
    public int conquestPoints;
    /** A noble resource bought for gold comes up to this many times what one gold buys; 1 when not sent. */
    public int tradeBonus = 1;
    /** Above this stored amount no conquest is offered; no limit when not sent. */
    public int attackLimit = Integer.MAX_VALUE;
    public int protectionDays;
    public boolean inChampionship;
    public Date championshipsExpiryDate;
    public Date predictedScoreDate;
    public boolean relocating;
    public Date relocationDate;
    public boolean allianceHelpOffer;
    /** The support bridge's level (its required unit amount offset). */
    public int requiredUnitAmountOffset;
    /**
     * Skipped by Java serialization and never set by the parser.
     */
    public transient ModelContext context;

    public static PlayerData parse(NSObject plist) {
        PlayerData object = new PlayerData();
        fillFromDictionary(object, plist);
        return object;
    }

    public static void fillFromDictionary(PlayerData object, NSObject plist) {
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            object.id = PlistReader.getInt(dict, "id", object.id);
            object.nick = PlistReader.getString(dict, "nick", object.nick);
            object.points = PlistReader.getInt(dict, "points", object.points);
            object.rank = PlistReader.getInt(dict, "rank", object.rank);
            // 0 both for a missing key on a new object and for a player without an alliance, so
            // the two cases cannot be told apart here.
            object.allianceId = PlistReader.getInt(dict, "alliance", object.allianceId);
            object.alliancePermission = PlistReader.getInt(dict, "alliancePermission", object.alliancePermission);
            // The habitat list stays null until a habitatArray arrives. After that, updates
            // without the key keep the last list, so hasHabitats never goes back to false.
            object.habitatIds = PlistReader.getIntArray(dict, "habitatArray", object.habitatIds);
            object.gold = PlistReader.getInt(dict, "gold", object.gold);
            object.vacationStartDate = PlistReader.getDate(dict, "vacationStartDate", object.vacationStartDate);
            object.remainingVacationHours = PlistReader.getInt(dict, "remainingVacationHours", object.remainingVacationHours);
            object.allianceInvitationIds = PlistReader.getIntArray(dict, "allianceInvitationArray", object.allianceInvitationIds);
            object.allianceApplicationIds = PlistReader.getIntArray(dict, "allianceApplicationArray", object.allianceApplicationIds);
            // Artifact ids are read as strings, unlike the int arrays around them, matching the
            // String id of ArtifactData.
            object.playerArtifactIds = PlistReader.getStringArray(dict, "playerArtifactArray", object.playerArtifactIds);
            object.diplomacyFilterIds = PlistReader.getIntArray(dict, "diplomacyFilterArray", object.diplomacyFilterIds);
            object.conquestPoints = PlistReader.getInt(dict, "conquestPoints", object.conquestPoints);
            // The defaults 1 and Integer.MAX_VALUE survive when the server omits these keys, so an
            // omitted key leaves a multiplier of one and no cap rather than 0.
            object.tradeBonus = PlistReader.getInt(dict, "tradeBonus", object.tradeBonus);
            object.attackLimit = PlistReader.getInt(dict, "attackLimit", object.attackLimit);
            object.protectionDays = PlistReader.getInt(dict, "protectionDays", object.protectionDays);
            // Booleans are false on a new object; like the other fields, they keep their previous
            // value when omitted.
            object.inChampionship = PlistReader.getBoolean(dict, "inChampionship", object.inChampionship);
            object.championshipsExpiryDate = PlistReader.getDate(dict, "championshipsExpiryDate", object.championshipsExpiryDate);
            object.predictedScoreDate = PlistReader.getDate(dict, "predictedScoreDate", object.predictedScoreDate);
            object.relocating = PlistReader.getBoolean(dict, "relocating", object.relocating);
            object.relocationDate = PlistReader.getDate(dict, "relocationDate", object.relocationDate);
            object.allianceHelpOffer = PlistReader.getBoolean(dict, "allianceHelpOffer", object.allianceHelpOffer);
            object.requiredUnitAmountOffset = PlistReader.getInt(dict, "requiredUnitAmountOffset", object.requiredUnitAmountOffset);
        }
    }

    /** True when the server sent the player's habitat list. */
    public boolean hasHabitats() {
        // Only null counts as absent; an empty array sent by the server still returns true.
        return habitatIds != null;
    }
}

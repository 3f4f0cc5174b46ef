/*
 * Turns a habitat dictionary node into a Habitat2 whose public fields follow the dictionary keys.
 * fillFromDictionary reads ints, dates, strings and id arrays key by key, and it builds two
 * composite fields. habitatResources becomes a SparseArray of ResourceStock keyed by numeric
 * resource id. habitatBuildings wraps the contents of habitatBuildingKeyArray, and hasBuildings
 * reports whether that step ran. Several ints start at -1 or 0, and each field's starting value
 * goes to the reader with its key.
 */
package app.pelnefen;

import android.util.SparseArray;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Board;
import com.dorrefen.bk.model.habitat.HabitatBuildings;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;
import java.util.Map;

public class Habitat2 implements Identifiable {
    public int[] fortressExpansionArray;
    public Date nextNpcUpgradeDate;
    public String[] habitatUpgradeOrderArray;
    public Date nextTransitArrivalDate;
    public int[] habitatKnowledgeIdArray;
    public Date noobProtectionEndDate;
    public Date nextLegalRestockDate;
    public String[] habitatBuffArray;
    public String[] localHabitatUnitArray;
    public String[] remoteHabitatUnitArray;
    public Date nextBattleDate;
    public int blinkStatus = 0;
    public int allianceId = 0;
    public Date creationDate;
    public String[] habitatMissionArray;
    public String[] habitatUnitOrderArray;
    public int relationship = 0;
    public String[] habitatTransitArray;
    public String[] habitatKnowledgeOrderArray;
    public String[] habitatBuildingUpgradeArray;
    public int restockResourcesCooldown = -1;
    public String label;
    public String name;
    /**
     * player, transitCount, points, publicHabitatType, habitatType and restockResourcesCooldown
     * start at -1. id, mapX, mapY, relationship, blinkStatus and allianceId start at 0.
     */
    public int player = -1;
    public int id = 0;
    public int mapX = 0;
    public int mapY = 0;
    public int transitCount = -1;
    public int points = -1;
    public int publicHabitatType = -1;
    /**
     * Null until a habitatBuildingKeyArray entry is parsed; hasBuildings tests exactly this.
     */
    public HabitatBuildings habitatBuildings;
    /**
     * Raw SparseArray whose keys are resource ids parsed from the dictionary's string keys and
     * whose values are ResourceStock objects.
     */
    public SparseArray habitatResources;
    public int habitatType = -1;
    /** A player of another alliance than the viewer's holds a reservation of the habitat. */
    public boolean reservedByForeignAlliance;
    public transient Board model;

    /**
     * @param plist NSObject
     * @return Habitat2
     */
    public static Habitat2 parse(NSObject plist) {
        Habitat2 object = new Habitat2();
        fillFromDictionary(object, plist);
        return object;
    }

    /**
     * @param object Habitat2
     * @param plist  NSObject
     */
    public static void fillFromDictionary(Habitat2 object, NSObject plist) {
        // Non-dictionary input leaves every field at its initial value, including the -1 defaults.
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse id
            object.id = PlistReader.getInt(dict, "id", object.id);

            // Parse mapX
            object.mapX = PlistReader.getInt(dict, "mapX", object.mapX);

            // Parse mapY
            object.mapY = PlistReader.getInt(dict, "mapY", object.mapY);

            // Parse points
            object.points = PlistReader.getInt(dict, "points", object.points);

            // Parse name
            object.name = PlistReader.getString(dict, "name", object.name);

            // Parse player
            object.player = PlistReader.getInt(dict, "player", object.player);

            // Parse habitatKnowledgeIdArray
            object.habitatKnowledgeIdArray = PlistReader
                    .getIntArray(dict, "habitatKnowledgeIdArray", object.habitatKnowledgeIdArray);

            // Parse creationDate
            object.creationDate = PlistReader.getDate(dict, "creationDate", object.creationDate);

            // Parse nextNpcUpgradeDate
            object.nextNpcUpgradeDate = PlistReader.getDate(dict, "nextNpcUpgradeDate", object.nextNpcUpgradeDate);

            // Parse habitatResourceDictionary
            if (dict.get("habitatResourceDictionary") != null) {
                // The cast assumes a nested dictionary; any other plist type throws
                // ClassCastException, and the remaining keys go unread.
                NSDictionary habitatResourceDictionary = (NSDictionary) dict.get("habitatResourceDictionary");
                // A fresh array replaces any earlier one, so resources from a previous fill are
                // not merged in.
                object.habitatResources = new SparseArray<ResourceStock>(habitatResourceDictionary.count());
                for (Map.Entry<String, NSObject> entry : habitatResourceDictionary.entrySet()) {
                    // Each key must be a decimal integer string; for example "2" becomes key 2
                    // with its ResourceStock. A key such as "wood" makes Integer.parseInt throw
                    // NumberFormatException, which aborts the fill and leaves every later field in
                    // this method unread.
                    object.habitatResources
                            .put(Integer.parseInt(entry.getKey()), ResourceStock.fromPlist(entry.getValue()));
                }
            }

            // Parse habitatMissionArray
            object.habitatMissionArray = PlistReader.getStringArray(dict, "habitatMissionArray", object.habitatMissionArray);

            // Parse habitatBuildingKeyArray
            if (dict.get("habitatBuildingKeyArray") != null) {
                // The cast assumes an NSArray and throws ClassCastException for other plist types.
                NSArray habitatBuildingKeyArray = (NSArray) dict.get("habitatBuildingKeyArray");
                // Whenever the key is present, a new HabitatBuildings built from the array's
                // contents replaces any existing one; this method never sets the field back to
                // null.
                object.habitatBuildings = new HabitatBuildings(PlistReader.readArray(habitatBuildingKeyArray));
            }

            // Parse habitatUnitOrderArray
            object.habitatUnitOrderArray = PlistReader.getStringArray(dict, "habitatUnitOrderArray", object.habitatUnitOrderArray);

            // Parse habitatTransitArray
            object.habitatTransitArray = PlistReader.getStringArray(dict, "habitatTransitArray", object.habitatTransitArray);

            // Parse habitatKnowledgeOrderArray
            object.habitatKnowledgeOrderArray = PlistReader
                    .getStringArray(dict, "habitatKnowledgeOrderArray", object.habitatKnowledgeOrderArray);

            // Parse habitatBuildingUpgradeArray
            object.habitatBuildingUpgradeArray = PlistReader
                    .getStringArray(dict, "habitatBuildingUpgradeArray", object.habitatBuildingUpgradeArray);

            // Parse nextBattleDate
            object.nextBattleDate = PlistReader.getDate(dict, "nextBattleDate", object.nextBattleDate);

            // Parse relationship
            object.relationship = PlistReader.getInt(dict, "relationship", object.relationship);

            // Parse blinkStatus
            object.blinkStatus = PlistReader.getInt(dict, "blinkStatus", object.blinkStatus);

            // Parse allianceId
            object.allianceId = PlistReader.getInt(dict, "allianceId", object.allianceId);

            // Parse localHabitatUnitArray
            object.localHabitatUnitArray = PlistReader.getStringArray(dict, "localHabitatUnitArray", object.localHabitatUnitArray);

            // Parse remoteHabitatUnitArray
            object.remoteHabitatUnitArray = PlistReader.getStringArray(dict, "remoteHabitatUnitArray", object.remoteHabitatUnitArray);

            // Parse noobProtectionEndDate
            object.noobProtectionEndDate = PlistReader.getDate(dict, "noobProtectionEndDate", object.noobProtectionEndDate);

            // Parse nextLegalRestockDate
            object.nextLegalRestockDate = PlistReader.getDate(dict, "nextLegalRestockDate", object.nextLegalRestockDate);

            // Parse habitatBuffArray
            object.habitatBuffArray = PlistReader.getStringArray(dict, "habitatBuffArray", object.habitatBuffArray);

            // Parse transitCount
            object.transitCount = PlistReader.getInt(dict, "transitCount", object.transitCount);

            // Parse nextTransitArrivalDate
            object.nextTransitArrivalDate = PlistReader.getDate(dict, "nextTransitArrivalDate", object.nextTransitArrivalDate);

            // Parse fortressExpansionArray
            object.fortressExpansionArray = PlistReader.getIntArray(dict, "fortressExpansionArray", object.fortressExpansionArray);

            // Parse habitatUpgradeOrderArray
            object.habitatUpgradeOrderArray = PlistReader.getStringArray(dict, "habitatUpgradeOrderArray", object.habitatUpgradeOrderArray);

            // Parse habitatType
            object.habitatType = PlistReader.getInt(dict, "habitatType", object.habitatType);

            // Parse publicHabitatType
            object.publicHabitatType = PlistReader.getInt(dict, "publicHabitatType", object.publicHabitatType);

            // Parse restockResourcesCooldown
            object.restockResourcesCooldown = PlistReader.getInt(dict, "restockResourcesCooldown", object.restockResourcesCooldown);

            // Parse reservedByForeignAlliance
            object.reservedByForeignAlliance = PlistReader.getBoolean(dict, "reservedByForeignAlliance", object.reservedByForeignAlliance);
        }
    }

    /**
     * True once any habitatBuildingKeyArray has been parsed into this object.
     */
    public boolean hasBuildings() {
        return habitatBuildings != null;
    }
}

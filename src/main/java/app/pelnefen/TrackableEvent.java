/*
 * Parses a trackable event with its conditions, reward maps and completion data.
 * fillFromDictionary reads the scalar keys and builds the conditions list by running
 * Condition.parse over each array element. It copies the rewards, rewardsOnFailure and
 * remainingConditions dictionaries into HashMaps through PlistReader.fillMap, and passes
 * clientInfo to BkServerTrackableEventClientInfo. parse then calls applyDefaultName, and that
 * order matters: the id must already be read for the name fallback to take effect.
 */
package app.pelnefen;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Board;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import model.Identifiable;
import plist.PlistReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackableEvent implements Identifiable {
    /**
     * completionLimit starts at -1 and completionCount at 0; both keys are read late in the fill,
     * after the collections.
     */
    public int completionLimit = -1;
    public int completionCount = 0;
    public String eventName;
    public boolean requiresAllConditions;
    public Date deadline;
    /**
     * Boxed, and null unless a timeLimitSeconds entry is present.
     */
    public Integer timeLimitSeconds;
    /**
     * Raw list of Condition objects; it stays null when there is no conditions entry.
     */
    public List conditions;
    public Map rewards;
    public Map rewardsOnFailure;
    public boolean canSkip;
    public BkServerTrackableEventClientInfo clientInfo;
    public String id;
    public Date playerDeadline;
    public Map remainingConditions;
    public Date completedAt;
    public boolean success;
    public transient Board model;

    /**
     * @param plist NSObject
     * @return TrackableEvent
     */
    public static TrackableEvent parse(NSObject plist) {
        TrackableEvent object = new TrackableEvent();
        fillFromDictionary(object, plist);
        object.applyDefaultName();
        return object;
    }

    /**
     * Private, so parse is the only caller here and applyDefaultName always follows the fill.
     */
    private static void fillFromDictionary(TrackableEvent object, NSObject plist) {
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse eventName
            object.eventName = PlistReader.getString(dict, "eventName", object.eventName);

            // Parse requiresAllConditions
            object.requiresAllConditions = PlistReader.getBoolean(dict, "requiresAllConditions", object.requiresAllConditions);

            // Parse deadline
            object.deadline = PlistReader.getDate(dict, "deadline", object.deadline);

            // Parse timeLimitSeconds
            if (dict.get("timeLimitSeconds") != null) {
                NSObject timeLimitObject = dict.get("timeLimitSeconds");
                object.timeLimitSeconds = PlistReader.toInteger(timeLimitObject);
            }

            // Parse conditions
            if (dict.get("conditions") != null) {
                // This cast assumes an NSArray, and the three map casts below assume dictionaries.
                // Any other plist type throws ClassCastException and stops the fill midway,
                // leaving later keys such as id unread.
                NSArray conditionsArray = (NSArray) dict.get("conditions");
                //noinspection unchecked
                object.conditions = new ArrayList<Condition>(conditionsArray.count());
                // Every element goes through Condition.parse. A non-dictionary element becomes a
                // Condition with null fields instead of being skipped.
                for (NSObject conditionEntry : conditionsArray.getArray()) {
                    object.conditions.add(Condition.parse(conditionEntry));
                }
            }

            // Parse rewards
            if (dict.get("rewards") != null) {
                NSDictionary rewardsDict = (NSDictionary) dict.get("rewards");
                // Presized HashMap declared with String keys and Number values; fillMap writes
                // into it through the raw Map field.
                object.rewards = new HashMap<String, Number>(rewardsDict.count());
                PlistReader.fillMap(rewardsDict, object.rewards);
            }

            // Parse rewardsOnFailure
            if (dict.get("rewardsOnFailure") != null) {
                NSDictionary rewardsOnFailureDict = (NSDictionary) dict.get("rewardsOnFailure");
                object.rewardsOnFailure = new HashMap<String, Number>(rewardsOnFailureDict.count());
                PlistReader.fillMap(rewardsOnFailureDict, object.rewardsOnFailure);
            }

            // parse completionLimit
            object.completionLimit = PlistReader
                    .getInt(dict, "completionLimit", object.completionLimit);

            // Parse canSkip
            object.canSkip = PlistReader.getBoolean(dict, "canSkip", object.canSkip);

            // Parse clientInfo
            if (dict.get("clientInfo") != null) {
                NSObject clientInfoObject = dict.get("clientInfo");
                object.clientInfo = BkServerTrackableEventClientInfo.fromDictionary(clientInfoObject);
            }

            // Parse id
            object.id = PlistReader.getString(dict, "id", object.id);

            // Parse playerDeadline
            object.playerDeadline = PlistReader.getDate(dict, "playerDeadline", object.playerDeadline);

            // Parse remainingConditions
            if (dict.get("remainingConditions") != null) {
                NSDictionary remainingConditionsDict = (NSDictionary) dict.get("remainingConditions");
                object.remainingConditions = new HashMap<String, Number>(remainingConditionsDict.count());
                PlistReader.fillMap(remainingConditionsDict, object.remainingConditions);
            }

            // Parse completedAt
            object.completedAt = PlistReader.getDate(dict, "completedAt", object.completedAt);

            // Parse success
            object.success = PlistReader.getBoolean(dict, "success", object.success);

            // parse completionCount
            object.completionCount = PlistReader.getInt(dict, "completionCount", object.completionCount);
        }
    }

    /**
     * Checks if this TrackableEvent had not their name loaded
     *
     * @return true if the event's name is missing or equal to its id
     */
    public boolean hasDefaultName() {
        // Also true when the stored name matches the id itself, for example eventName "42" with id
        // "42"; a null id only matches a null name.
        return eventName == null || eventName.equals(id);
    }

    /**
     * Used in {@link #parse(NSObject)} to fill in the default name
     */
    public void applyDefaultName() {
        // Only a null name is rewritten, because a name already equal to the id needs no change.
        // Afterwards, eventName is null only if id is null too.
        if (hasDefaultName() && eventName == null) {
            eventName = id;
        }
    }
}

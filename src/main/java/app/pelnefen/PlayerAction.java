/*
 * Maps a dictionary node to a PlayerAction with an int id, a date, the performing player, the
 * action type and an array of target player ids. parse creates a new instance, and
 * fillFromDictionary copies each key onto it.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Board;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

public class PlayerAction implements Identifiable {
    public int id;
    public Date date;
    public int performingPlayer;
    /**
     * Starts as an empty array rather than null, so even a non-dictionary input yields a non-null
     * targetPlayerArray.
     */
    public int[] targetPlayerArray = new int[0];
    public int actionType;
    public transient Board model;

    /**
     * @param plist NSObject
     * @return PlayerAction
     */
    public static PlayerAction parse(NSObject plist) {
        PlayerAction object = new PlayerAction();
        fillFromDictionary(object, plist);
        return object;
    }

    /**
     * @param object PlayerAction
     * @param plist  NSObject
     */
    public static void fillFromDictionary(PlayerAction object, NSObject plist) {
        // When the node is not a dictionary, the other fields stay at Java defaults: 0 for the
        // ints and null for date.
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse id
            object.id = PlistReader.getInt(dict, "id", object.id);

            // Parse date
            object.date = PlistReader.getDate(dict, "date", object.date);

            // Parse performingPlayer
            object.performingPlayer = PlistReader.getInt(dict, "performingPlayer", object.performingPlayer);

            // Parse targetPlayerArray
            object.targetPlayerArray = PlistReader.getIntArray(dict, "targetPlayerArray", object.targetPlayerArray);

            // Parse actionType
            object.actionType = PlistReader.getInt(dict, "actionType", object.actionType);
        }
    }
}

/*
 * Maps a dictionary node onto a DiscussionThread's public fields. parse allocates a fresh instance
 * and hands it to fillFromDictionary, which reads the id, the title, the read and entry dates, and
 * the player, listener, entry and member-change arrays, each under its own key. The transient
 * model field is not touched by parsing.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Board;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

public class DiscussionThread implements Identifiable {
    /**
     * This is the only array here that starts as an empty array; playerArray,
     * discussionListenerArray and discussionEntryArray start as null.
     */
    public int[] discussionMemberChangeArray = new int[0];
    public String id;
    public Date lastReadDate;
    public String title;
    public Date lastEntryDate;
    public int[] playerArray;
    public int[] discussionListenerArray;
    public String[] discussionEntryArray;
    public transient Board model;

    /**
     * @param plist NSObject
     * @return DiscussionThread
     */
    public static DiscussionThread parse(NSObject plist) {
        DiscussionThread object = new DiscussionThread();
        fillFromDictionary(object, plist);
        return object;
    }

    /**
     * @param object DiscussionThread
     * @param plist  NSObject
     */
    public static void fillFromDictionary(DiscussionThread object, NSObject plist) {
        // Non-dictionary input, null included, returns with the object unchanged.
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse id
            object.id = PlistReader.getString(dict, "id", object.id);

            // Parse lastReadDate
            object.lastReadDate = PlistReader.getDate(dict, "lastReadDate", object.lastReadDate);

            // Parse title
            object.title = PlistReader.getString(dict, "title", object.title);

            // Parse lastEntryDate
            object.lastEntryDate = PlistReader.getDate(dict, "lastEntryDate", object.lastEntryDate);

            // Parse playerArray
            object.playerArray = PlistReader.getIntArray(dict, "playerArray", object.playerArray);

            // Parse discussionListenerArray
            object.discussionListenerArray = PlistReader.getIntArray(dict, "discussionListenerArray", object.discussionListenerArray);

            // Parse discussionEntryArray
            object.discussionEntryArray = PlistReader.getStringArray(dict, "discussionEntryArray", object.discussionEntryArray);

            // Parse discussionMemberChangeArray
            object.discussionMemberChangeArray = PlistReader.getIntArray(dict, "discussionMemberChangeArray", object.discussionMemberChangeArray);
        }
    }
}

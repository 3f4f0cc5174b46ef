/*
 * Reads a forum thread dictionary into a ForumThread2. The id, closed flag, last message date and
 * topic come from scalar keys. The forumMessageArray entry becomes a new list filled through
 * PlistReader.fillList. parse returns the instance after a single fillFromDictionary pass.
 */
package app.pelnefen;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Board;
import model.Identifiable;
import plist.PlistReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ForumThread2 implements Identifiable {
    public boolean closed = false;
    public String id;
    /**
     * Raw list; it stays null when the dictionary has no forumMessageArray entry.
     */
    public List messages;
    public Date lastMessageDate;
    public String topic;
    public transient Board model;

    /**
     * @param plist NSObject
     * @return ForumThread2
     */
    public static ForumThread2 parse(NSObject plist) {
        ForumThread2 object = new ForumThread2();
        fillFromDictionary(object, plist);
        return object;
    }

    /**
     * @param object ForumThread2
     * @param plist  NSObject
     */
    public static void fillFromDictionary(ForumThread2 object, NSObject plist) {
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse id
            object.id = PlistReader.getString(dict, "id", object.id);

            // Parse closed
            object.closed = PlistReader.getBoolean(dict, "closed", object.closed);

            // Parse forumMessageArray
            if (dict.get("forumMessageArray") != null) {
                // The cast assumes the entry is an NSArray; any other plist type throws
                // ClassCastException here and the later fields are not read.
                NSArray forumMessageArray = (NSArray) dict.get("forumMessageArray");
                //noinspection unchecked
                object.messages = new ArrayList<ForumMessage>(forumMessageArray.count());
                PlistReader.fillList(forumMessageArray, object.messages);
            }

            // Parse lastMessageDate
            object.lastMessageDate = PlistReader.getDate(dict, "lastMessageDate", object.lastMessageDate);

            // Parse topic
            object.topic = PlistReader.getString(dict, "topic", object.topic);
        }
    }
}

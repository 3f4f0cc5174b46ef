/*
 * Fills a ForumMessage from a dictionary node. parse creates the instance, and fillFromDictionary
 * reads the id, thread, content, author and creation date by key. The thread and author are plain
 * ints, and the transient model field is left unset by parsing.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Board;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

public class ForumMessage implements Identifiable {
    public String id;
    public int forumThread;
    public String content;
    public int author;
    public Date creationDate;
    public transient Board model;

    /**
     * @param plist NSObject
     * @return ForumMessage
     */
    public static ForumMessage parse(NSObject plist) {
        ForumMessage object = new ForumMessage();
        fillFromDictionary(object, plist);
        return object;
    }

    /**
     * @param object ForumMessage
     * @param plist  NSObject
     */
    public static void fillFromDictionary(ForumMessage object, NSObject plist) {
        // Anything other than an NSDictionary, null included, yields an object with default
        // values: null for content, id and creationDate, and 0 for forumThread and author.
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse id
            object.id = PlistReader.getString(dict, "id", object.id);

            // Parse forumThread
            object.forumThread = PlistReader.getInt(dict, "forumThread", object.forumThread);

            // Parse content
            object.content = PlistReader.getString(dict, "content", object.content);

            // Parse author
            object.author = PlistReader.getInt(dict, "author", object.author);

            // Parse creationDate
            object.creationDate = PlistReader.getDate(dict, "creationDate", object.creationDate);
        }
    }
}

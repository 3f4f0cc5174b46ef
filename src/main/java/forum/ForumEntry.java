/*
 * Holds one forum message as a TextSource. load copies the fields of a ForumMessage and converts
 * its server date with the message model. update does the same and then looks up the author by id
 * in IDatabase, so after load alone the author keeps its earlier value.
 */
package forum;

import app.pelnefen.ForumMessage;

import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.TextSource;

/**
 * A post of an alliance forum thread: its text, its author (resolved in the database) and when
 * it was written.
 */
public class ForumEntry implements TextSource {

    private String id;
    private int threadId;
    private String content;
    /**
     * -1 until a message is loaded.
     */
    private int authorId = -1;
    private PublicPlayer author;
    private BkDeviceDate date;

    public void load(ForumMessage message) {
        this.id = message.id;
        this.threadId = message.forumThread;
        this.content = message.content;
        this.authorId = message.author;
        this.date = BkDeviceDate.fromServerDate(message.creationDate, message.model);
    }

    /** Loads the message and resolves its author. */
    public void update(IDatabase database, ForumMessage message) {
        load(message);
        this.author = database.getPlayer(authorId);
    }

    public String getId() {
        return id;
    }

    /** Changes when the text changes, so formatted texts can be cached under it. */
    public String getKey() {
        // For example, id "7" with null content gives "7_0"; edited text changes the part after
        // the underscore.
        return id + "_" + (content != null ? content.hashCode() : 0);
    }

    public String getContent() {
        return content;
    }

    public PublicPlayer getAuthor() {
        return author;
    }

    public BkDeviceDate getDate() {
        return date;
    }
}

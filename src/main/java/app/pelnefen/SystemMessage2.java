/*
 * Holds one system message (id, last read date, last entry date, title and content) decoded from a
 * plist dictionary. parse makes an empty instance, and parseInto copies the five keys, leaving the
 * instance untouched for non-dictionary input.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.Board;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

public class SystemMessage2 implements Identifiable {
    public String id;
    public Date lastReadDate;
    public Date lastEntryDate;
    public String title;
    public String content;
    /**
     * Never set by parsing, so it stays null until assigned elsewhere. Being transient, it is
     * skipped by Java serialization.
     */
    public transient Board owner;

    public SystemMessage2() {
    }

    public static SystemMessage2 parse(NSObject nSObject) {
        SystemMessage2 systemMessage2 = new SystemMessage2();
        parseInto(systemMessage2, nSObject);
        return systemMessage2;
    }

    public static void parseInto(SystemMessage2 systemMessage2, NSObject nSObject) {
        if (nSObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) nSObject;
            systemMessage2.id = PlistReader.getString(dictionary, "id", systemMessage2.id);
            systemMessage2.lastReadDate = PlistReader.getDate(dictionary, "lastReadDate", systemMessage2.lastReadDate);
            systemMessage2.lastEntryDate = PlistReader.getDate(dictionary, "lastEntryDate", systemMessage2.lastEntryDate);
            systemMessage2.title = PlistReader.getString(dictionary, "title", systemMessage2.title);
            systemMessage2.content = PlistReader.getString(dictionary, "content", systemMessage2.content);
        }
    }
}

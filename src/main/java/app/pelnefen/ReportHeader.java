/*
 * Parses a report's header fields and, when present, its content dictionary, which is handed to
 * JalraLia.fromPlist to build the full report body. fromPlist creates the header and populate
 * fills it.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

public class ReportHeader implements Identifiable {
	public int reportId;
	public Date date;
	public int habitat;
	public int type;
	public boolean published;
	public JalraLia content;

	public static ReportHeader fromPlist(NSObject plist) {
		ReportHeader ret = new ReportHeader();
		populate(ret, plist);
		return ret;
	}

	public static void populate(ReportHeader object, NSObject parameter) {
		if (parameter instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) parameter;
			// The plist key id is stored as reportId.
			object.reportId = PlistReader.readInt(dict, "id", object.reportId);
			object.date = PlistReader.readDate(dict, "date", object.date);
			object.habitat = PlistReader.readInt(dict, "habitat", object.habitat);
			object.type = PlistReader.readInt(dict, "type", object.type);
			object.published = PlistReader.readBoolean(dict, "published", object.published);
			// The nested content dictionary is parsed into a full JalraLia.
			NSObject content = dict.get("content");
			// Without a content key, content is not touched, so a fresh header keeps it null.
			if (content != null) {
				object.content = JalraLia.fromPlist(content);
			}
		}
	}
}

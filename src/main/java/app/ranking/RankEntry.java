/*
 * Holds one ranking row parsed from a plist dictionary; input that is not a dictionary leaves the
 * defaults, including rankId -1.
 */
package app.ranking;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import plist.PlistReader;

public class RankEntry {
	public int row;
	public int rank;
	public int quantifier;
	public String name;
	public int rankId = -1;
	public String type;

	public static RankEntry parse(NSObject data) {
		RankEntry entry = new RankEntry();
		populate(entry, data);
		return entry;
	}

	public static void populate(RankEntry entry, NSObject basic) {
		if (basic instanceof NSDictionary) {
			final NSDictionary dict = (NSDictionary) basic;
			entry.rankId = PlistReader.readInt(dict, "id", entry.rankId);
			entry.name = PlistReader.readString(dict, "nick", entry.name);
			// Read after nick and given the nick result as its third argument, so the name key is
			// read last and its result is what ends up in name.
			entry.name = PlistReader.readString(dict, "name", entry.name);
			entry.type = PlistReader.readString(dict, "type", entry.type);
			entry.row = PlistReader.readInt(dict, "row", entry.row);
			entry.rank = PlistReader.readInt(dict, "rank", entry.rank);
			entry.quantifier = PlistReader.readInt(dict, "quantifier", entry.quantifier);
		}

	}
}

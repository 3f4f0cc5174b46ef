/*
 * Converts one ranking dictionary into a serializable record of rank, points, their averages, a
 * name and an id, using a single fromPlist that reads the fields directly.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import plist.PlistReader;

public class RankingEntry implements java.io.Serializable {
	public int rankAverage;
	public int points;
	public int entryId;
	public int pointsAverage;
	public String name;
	public int rank;

	public static RankingEntry fromPlist(NSObject plist) {
		RankingEntry ret = new RankingEntry();
		// A non-dictionary input returns an entry with zeros and a null name.
		if (plist instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) plist;
			ret.rankAverage = PlistReader.readInt(dict, "rankAverage", ret.rankAverage);
			ret.points = PlistReader.readInt(dict, "points", ret.points);
			ret.entryId = PlistReader.readInt(dict, "id", ret.entryId);
			ret.pointsAverage = PlistReader.readInt(dict, "pointsAverage", ret.pointsAverage);
			ret.name = PlistReader.readString(dict, "name", ret.name);
			ret.rank = PlistReader.readInt(dict, "rank", ret.rank);
		}
		return ret;
	}
}

/*
 * Parses a command response whose ranking key holds an array of dictionaries, turning each into a
 * RankingEntry after the shared CommandResponse fields are read.
 */
package app.pelnefen;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import network.CommandResponse;

import java.util.ArrayList;
import java.util.List;

public class AllianceRankingList extends CommandResponse {
	public List ranking;

	public static AllianceRankingList fromPlist(NSObject plist) {
		AllianceRankingList ret = new AllianceRankingList();
		CommandResponse.parseInto(ret, plist);
		if (plist instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) plist;
			NSObject temp = dict.get("ranking");
			if (temp != null) {
				// A ranking value that is not an array fails this cast with ClassCastException;
				// without the key, ranking stays null.
				NSArray array = (NSArray) temp;
				NSObject[] arr = array.getArray();
				ret.ranking = new ArrayList(arr.length);
				for (NSObject tmp : arr) {
					ret.ranking.add(RankingEntry.fromPlist(tmp));
				}
			}
		}
		return ret;
	}
}

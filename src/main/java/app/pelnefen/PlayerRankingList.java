/*
 * Parses a command response whose ranking array is converted element by element with
 * AllianceRankingEntry.fromPlist, after the shared CommandResponse fields are read.
 */
package app.pelnefen;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import network.CommandResponse;

import java.util.ArrayList;
import java.util.List;

public class PlayerRankingList extends CommandResponse {
	public List ranking;

	public static PlayerRankingList fromPlist(NSObject plist) {
		PlayerRankingList ret = new PlayerRankingList();
		CommandResponse.parseInto(ret, plist);
		if (plist instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) plist;
			NSObject temp = dict.get("ranking");
			if (temp != null) {
				NSArray array = (NSArray) temp;
				NSObject[] arr = array.getArray();
				// The list is presized to the array length. It stays null when ranking is absent,
				// and a non-array value throws ClassCastException at the cast above.
				ret.ranking = new ArrayList(arr.length);
				for (NSObject tmp : arr) {
					ret.ranking.add(AllianceRankingEntry.fromPlist(tmp));
				}
			}
		}
		return ret;
	}
}

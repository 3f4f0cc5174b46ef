/*
 * Parses a ranking response into entries. The array is looked up under allianceRanks, then under
 * playerRanks, the two names the query classes return from getRankingName. If neither holds an
 * array, entries stays null.
 */
package app.ranking;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import network.CommandResponse;

public class RankingsResponse extends CommandResponse {

	public RankEntry[] entries;

	public static RankingsResponse parse(NSObject data) {
		RankingsResponse response = new RankingsResponse();
		populate(response, data);
		return response;
	}

	public static void populate(RankingsResponse response, NSObject basic) {
		CommandResponse.parseInto(response, basic);
		if (basic instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) basic;
			NSObject myResult = dict.get("allianceRanks");
			if (myResult == null) {
				myResult = dict.get("playerRanks");
			}
			if ((myResult != null) && (myResult instanceof NSArray)) {
				NSObject[] objects = ((NSArray) myResult).getArray();
				int size = objects.length;
				response.entries = new RankEntry[size];
				// Each element becomes a RankEntry in the same order.
				for (int j = 0; j < size; j++) {
					response.entries[j] = RankEntry.parse(objects[j]);
				}
			}
		}
	}
}

/*
 * Parses a plist command response that lists rank categories. CommandResponse.parseInto fills the
 * common fields, then each element of the rankCategories array is parsed in order into categories.
 */
package app.ranking;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.ranking.RankCategory;

import network.CommandResponse;

public class RankCategoriesResponse extends CommandResponse {

	public RankCategory[] categories;

	public static RankCategoriesResponse parse(NSObject myResult) {
		RankCategoriesResponse response = new RankCategoriesResponse();
		populate(response, myResult);
		return response;
	}

	public static void populate(RankCategoriesResponse response, NSObject basic) {
		CommandResponse.parseInto(response, basic);
		if (basic instanceof NSDictionary) {
			final NSDictionary dict = (NSDictionary) basic;
			final NSObject subcategories = dict.get("rankCategories");
			// If the key is missing or is not an array, categories stays null rather than empty.
			if ((subcategories != null) && (subcategories instanceof NSArray)) {
				final NSObject[] categories2 = ((NSArray) subcategories).getArray();
				final int size = categories2.length;
				response.categories = new RankCategory[size];
				for (int j = 0; j < size; j++) {
					response.categories[j] = RankCategory.parseCategory(categories2[j]);
				}
			}
		}

	}

}

/*
 * Player counterpart of AllianceRankingQuery, with the same chaining and the same deferred sortBy,
 * but it centers on a player id or rank and filters by the nick key. Its setters return the base
 * RankingQuery type, so later chained calls see only base methods.
 */
package app.ranking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.Strings;

public class PlayerRankingQuery extends RankingQuery {

	private List sortFields;

	public static PlayerRankingQuery create() {
		return new PlayerRankingQuery();
	}

	public HashMap buildParams() {
		if (sortFields != null) {
			params.put("sortBy", Strings.formatCollection(sortFields));
		}
		return params;
	}

	public String getRankingName() {
		return "playerRanks";
	}

	public RankingQuery centerOnId(int allianceId) {
		params.put("centerOnPageContainingPlayerId", String.valueOf(allianceId));
		return this.self();
	}

	public RankingQuery centerOnRanked(int currentRank) {
		params.put("centerOnPageContainingPlayerRanked", String.valueOf(currentRank));
		return this.self();
	}

	public RankingQuery filterByName(String name) {
		// Name searches also request unranked players.
		params.put("nick", name);
		params.put("includeUnranked", Boolean.TRUE.toString());
		return this.self();
	}

	public RankingQuery addSortField(String field, String order) {
		if (sortFields == null) {
			sortFields = new ArrayList();
		}
		sortFields.add(field + "." + order);
		return this.self();
	}

}

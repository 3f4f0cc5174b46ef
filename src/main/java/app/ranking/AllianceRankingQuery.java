/*
 * Builds request parameters for the alliance ranking. Each setter writes into the shared params
 * map and returns this with the subclass type for chaining. Sort fields are collected separately
 * and written as sortBy only when buildParams runs; addSortField("points", "desc") stores
 * "points.desc".
 */
package app.ranking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.Strings;

public class AllianceRankingQuery extends RankingQuery {

	private List sortFields;

	public static AllianceRankingQuery create() {
		return new AllianceRankingQuery();
	}

	public HashMap buildParams() {
		if (sortFields != null) {
			params.put("sortBy", Strings.formatCollection(sortFields));
		}
		// Returns the live params map, with sortBy rewritten from the full sort list on each call.
		return params;
	}

	public String getRankingName() {
		return "allianceRanks";
	}

	public AllianceRankingQuery addSortField(String field, String order) {
		if (sortFields == null) {
			sortFields = new ArrayList();
		}
		sortFields.add(field + "." + order);
		return (AllianceRankingQuery) this.self();
	}

	public AllianceRankingQuery centerOnId(int allianceId) {
		params.put("centerOnPageContainingAllianceId", String.valueOf(allianceId));
		return (AllianceRankingQuery) this.self();
	}

	public AllianceRankingQuery centerOnRanked(int currentRank) {
		params.put("centerOnPageContainingAllianceRanked", String.valueOf(currentRank));
		return (AllianceRankingQuery) this.self();
	}

	public AllianceRankingQuery filterByName(String name) {
		params.put("name", name);
		// Name searches also request unranked alliances, sent as "true".
		params.put("includeUnranked", Boolean.TRUE.toString());
		return (AllianceRankingQuery) this.self();
	}

}

/*
 * Base for ranking queries: setters write string values into one shared params map and return
 * self() so calls chain. Subclasses add ranking-specific keys, sort handling and the ranking name.
 */
package app.ranking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.Strings;

public abstract class RankingQuery {

	protected final HashMap params = new HashMap();
	protected List types;

	/**
	 * Types accumulate, and "type" is rewritten each time from the whole list, so two calls send
	 * both types.
	 */
	public RankingQuery addType(String type) {
		if (types == null) {
			types = new ArrayList();
		}
		types.add(type);
		params.put("type", Strings.formatCollection(types));
		return this.self();
	}

	protected RankingQuery self() {
		return this;
	}

	public RankingQuery limit(int limit) {
		params.put("limit", String.valueOf(limit));
		return this.self();
	}

	public RankingQuery offset(int start) {
		params.put("offset", String.valueOf(start));
		return this.self();
	}

	public abstract HashMap buildParams();

	public abstract String getRankingName();

	public abstract RankingQuery centerOnId(int allianceId);

	public abstract RankingQuery centerOnRanked(int currentRank);

	public abstract RankingQuery filterByName(String name);
}

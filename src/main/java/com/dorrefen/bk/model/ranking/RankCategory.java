/*
 * Describes one ranking category read from a property-list dictionary: its name, the kind of
 * subject ranked, its rank types and an optional Rank entry. readFrom fills the fields and derives
 * a SupportedSubjectType from the subject type string. That enum then supplies search queries, the
 * viewer's own subject id and profile opening. The category name is matched by substring to a
 * SupportedRankCategory for title and icon resources, with a fallback for names that match none.
 * Rank holds the numeric position details, and several of them stay -1 until parsed.
 */
package com.dorrefen.bk.model.ranking;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.ui.alliance.profile.AllianceProfileController;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;

import plist.PlistReader;
import app.ranking.AllianceRankingQuery;
import app.ranking.PlayerRankingQuery;
import app.ranking.RankingQuery;

import app.util.IconFactory;

import java.io.Serializable;

public class RankCategory implements Serializable {
    /**
     * getDisplayName and getIconResId match substrings of this name, so it must be non-null before
     * either is called.
     */
    public String name;

    public String subjectType;

    public String defaultRankType;

    public String[] rankTypes;


    /**
     * Replaced only when the dictionary has a rank key.
     */
    public Rank rank;

    /**
     * Transient, so it is null after deserialization until readFrom runs on a dictionary again.
     */
    private transient SupportedSubjectType supportedSubjectType;

    /**
     * A non-dictionary object leaves every field at its Java default, including a null
     * supportedSubjectType rather than UNKNOWN.
     */
    public static RankCategory parseCategory(NSObject nsObj) {
        RankCategory rankCategory = new RankCategory();
        readFrom(rankCategory, nsObj);
        return rankCategory;
    }

    /**
     * Returns its argument unchanged; readFrom passes the subject type through it.
     */
    public static String normalizeSubjectType(String subjectType) {
        return subjectType;
    }

    public static void readFrom(RankCategory rankCategory, NSObject object) {
        // Non-dictionary input returns without touching any field.
        if (!(object instanceof NSDictionary)) {
            return;
        }
        NSDictionary dict = (NSDictionary) object;
        rankCategory.name = PlistReader.getString(dict, "name", rankCategory.name);
        rankCategory.subjectType = normalizeSubjectType(PlistReader.getString(dict, "subjectType", rankCategory.subjectType));
        // A null subjectType maps to UNKNOWN.
        rankCategory.supportedSubjectType = SupportedSubjectType.fromName(rankCategory.subjectType);
        rankCategory.defaultRankType = PlistReader.getString(dict, "defaultRankType", rankCategory.defaultRankType);
        rankCategory.rankTypes = PlistReader.getStringArray(dict, "rankTypes", rankCategory.rankTypes);
        // A present rank key yields a new Rank whose unparsed numeric fields start at -1; without
        // the key the previous rank stays.
        NSObject rankObj = dict.get("rank");
        if (rankObj != null) {
            rankCategory.rank = Rank.fromObject(rankObj);
        }
    }

    /**
     * UNSUPPORTED gives title resource 0, and the raw name is shown instead of a localized string.
     * A name containing points, for example, gets the points string.
     */
    public String getDisplayName(Context context) {
        SupportedRankCategory supportedRankCategory = SupportedRankCategory.fromName(name);
        int nameRes = supportedRankCategory.getTitleRes();
        if (nameRes == 0) {
            return name;
        } else {
            return context.getString(supportedRankCategory.getTitleRes());
        }
    }

    /**
     * Yields 0, meaning no icon resource, for names that match no known category.
     */
    public int getIconResId() {
        return SupportedRankCategory.fromName(name).getIconRes();
    }

    /**
     * Null until readFrom has run on a dictionary, including after deserialization.
     */
    public SupportedSubjectType getSupportedSubjectType() {
        return supportedSubjectType;
    }

    /**
     * Position of one subject within a ranking, read from a nested dictionary.
     */
    public static class Rank implements Serializable {
        public int world;

        public String type;

        public int quantifier;

        public int subjectId;

        public String subjectType;

        public int row;

        public int rank;

        /**
         * -1 marks quantifier, subjectId, row and rank as unset; world stays 0 and the strings
         * stay null.
         */
        public Rank() {
            this.quantifier = -1;
            this.subjectId = -1;
            this.row = -1;
            this.rank = -1;
        }

        public static Rank fromObject(NSObject object) {
            Rank rank = new Rank();
            fillFrom(rank, object);
            return rank;
        }

        /**
         * Like readFrom, non-dictionary input leaves the Rank unchanged.
         */
        public static void fillFrom(Rank ranking, NSObject object) {
            if (!(object instanceof NSDictionary)) {
                return;
            }
            NSDictionary dict = (NSDictionary) object;
            ranking.world = PlistReader.getInt(dict, "world", ranking.world);
            ranking.type = PlistReader.getString(dict, "type", ranking.type);
            ranking.quantifier = PlistReader.getInt(dict, "quantifier", ranking.quantifier);
            ranking.subjectId = PlistReader.getInt(dict, "subjectId", ranking.subjectId);
            ranking.subjectType = PlistReader.getString(dict, "subjectType", ranking.subjectType);
            ranking.row = PlistReader.getInt(dict, "row", ranking.row);
            ranking.rank = PlistReader.getInt(dict, "rank", ranking.rank);
        }
    }

    /**
     * Maps category names to a string and a drawable resource; every constant overrides both
     * getters.
     */
    private enum SupportedRankCategory {
        POINTS {
            @Override
            public int getTitleRes() {
                return R.string.points;
            }
            @Override
            public int getIconRes() {
                return R.drawable.sorting_points_black;
            }
        },
        CASTLES_CAPTURED {
            @Override
            public int getTitleRes() {
                return R.string.castle_captured;
            }
            @Override
            public int getIconRes() {
                return R.drawable.button_castle;
            }
        },
        HEROES_OWNED {
            @Override
            public int getTitleRes() {
                return R.string.lords;
            }
            @Override
            public int getIconRes() {
                return R.drawable.hall_of_fame_icon;
            }
        },
        ROOKIE {
            @Override
            public int getTitleRes() {
                return R.string.rookies;
            }
            @Override
            public int getIconRes() {
                return R.drawable.rookie_ranking_icon;
            }
        },
        SPECIAL {
            @Override
            public int getTitleRes() {
                return R.string.gemstones;
            }
            @Override
            public int getIconRes() {
                return R.drawable.gemstone_icon;
            }
        },

        // fallback for category names that match none of the above
        UNSUPPORTED {
            @Override
            public int getTitleRes() {
                // Zero is the no-resource value that getDisplayName checks before it calls
                // getString.
                return 0;
            }
            @Override
            public int getIconRes() {
                return 0;
            }
        };

        static SupportedRankCategory fromName(String name) {
            return detect(name);
        }

        /**
         * Substrings are checked in a fixed order and the first hit wins, so a name containing
         * both castle and points maps to CASTLES_CAPTURED. String.contains is case-sensitive and
         * throws NullPointerException on a null name.
         */
        private static SupportedRankCategory detect(String name) {
            if (name.contains("castle")) {
                return CASTLES_CAPTURED;
            }
            if (name.contains("points")) {
                return POINTS;
            }
            if (name.contains("heroes")) {
                return HEROES_OWNED;
            }
            if (name.contains("rookie")) {
                return ROOKIE;
            }
            if (name.contains("special")) {
                return SPECIAL;
            }
            return UNSUPPORTED;
        }

        public abstract int getTitleRes();

        public abstract int getIconRes();
    }

    /**
     * Gives per-subject behaviour for the ranking screen: id resolution, a search query with its
     * title, the viewer's own subject id and profile opening. Each of the three constants
     * implements all five abstract methods.
     */
    public enum SupportedSubjectType {
        PLAYER {
            @Override
            public int resolveSubjectId(BkContext context, int id) {
                return 0;
            }

            @Override
            public RankingQuery createSearchQuery() {
                // The search is sorted by rank ascending, so rank 1 comes first.
                PlayerRankingQuery query = PlayerRankingQuery.create();
                query.addSortField("rank", "asc");
                return query;
            }

            @Override
            public int getSearchTitleRes() {
                return R.string.search_player;
            }
            @Override
            public int getCurrentSubjectId(BkSession session) {
                // Reads the id of the session's own player.
                return session.player.getId();
            }
            @Override
            public void openProfile(Controller controller, int id) {
                PlayerProfileController.show(controller, id);
            }
        },
        ALLIANCE {
            @Override
            public int resolveSubjectId(BkContext context, int id) {
                // Looks the id up in the player's alliance diplomacy and maps the relation to
                // its icon.
                return context.session.player.getDiplomacyIcon(id,
                    com.dorrefen.bk.util.DiplomacyStates.DIPLOMACY_STATE_NEUTRAL);
            }

            @Override
            public RankingQuery createSearchQuery() {
                AllianceRankingQuery query = AllianceRankingQuery.create();
                query.addSortField("rank", "asc");
                return query;
            }

            @Override
            public int getSearchTitleRes() {
                return R.string.search_alliance;
            }
            @Override
            public int getCurrentSubjectId(BkSession session) {
                // -1 stands for no alliance, the same value UNKNOWN returns for its current
                // subject.
                if (session.player.hasAlliance()) {
                    return session.player.getAlliance().getId();
                }
                return -1;
            }
            @Override
            public void openProfile(Controller controller, int id) {
                AllianceProfileController.show(controller, id);
            }
        },
        UNKNOWN {
            @Override
            public int resolveSubjectId(BkContext context, int id) {
                return 0;
            }
            @Override
            public RankingQuery createSearchQuery() {
                // Unknown subject types have no search query, so callers receive null.
                return null;
            }
            @Override
            public int getSearchTitleRes() {
                return R.string.search;
            }
            @Override
            public int getCurrentSubjectId(BkSession session) {
                return -1;
            }
            @Override
            public void openProfile(Controller controller, int id) {
                // not supported
            }
        };

        static SupportedSubjectType fromName(String name) {
            // Null is routed to UNKNOWN before the switch, because switching on a null String
            // throws NullPointerException.
            return name == null ? UNKNOWN : resolve(name);
        }

        private static SupportedSubjectType resolve(String name) {
            // Exact, case-sensitive match, so any other string, such as Player, gives UNKNOWN.
            switch (name) {
                case "player":
                    return PLAYER;
                case "alliance":
                    return ALLIANCE;
                default:
                    return UNKNOWN;
            }
        }

        public abstract int resolveSubjectId(BkContext context, int id);

        public abstract int getSearchTitleRes();

        public abstract RankingQuery createSearchQuery();

        public abstract int getCurrentSubjectId(BkSession session);

        public abstract void openProfile(Controller controller, int id);
    }
}

/*
 * Holds the state of one rankings tab: the rank type resolved from its id, the subject whose row
 * should be shown, and a buffer of entries. applyResponse replaces the buffer with at most 150
 * entries and points selfIndex at the subject's row. applyPage prepends or appends a page and
 * moves selfIndex to the entry that was on screen before the page arrived. The nested
 * SupportedRankType enum maps server type ids to a value formatter and an icon, falling back to
 * UNSUPPORTED; formatRank and getIconResId only delegate to it. The loading flag and sort mode are
 * plain state that callers set and read.
 */
package com.dorrefen.bk.model.ranking;

import android.content.Context;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import app.ranking.RankEntry;
import app.ranking.RankingsResponse;

import java.util.Arrays;

import app.util.ResourceLookup;

import app.text.IdentifierNormalizer;

import ui.buffer.RankingList;

/**
 * Controller for a single rankings tab.
 */
public class RankTabDelegate {

    /**
     * The id of the rank type shown in this tab.
     */
    private final String typeId;

    /**
     * The id of the subject whose position is looked up in {@link #rankings}, or -1.
     */
    private final int subjectId;

    /**
     * The id of the category under which this list has been requested.
     */
    private final int categoryId;

    /**
     * The type of the subjects ranked in {@link #rankings}.
     */
    private final RankCategory.SupportedSubjectType subjectType;

    /**
     * The position to show in the {@link #rankings} list; after a full response that of the subject.
     */
    private int selfIndex;

    /**
     * The rank type resolved from {@link #typeId}.
     */
    private final SupportedRankType rankType;

    /**
     * The title key of the content for this rank tab.
     */
    private String titleKey;

    /**
     * The backing array has 150 slots, the same cap applyResponse applies to a full response.
     */
    private final RankingList rankings = new RankingList(new RankEntry[150], 50);

    /**
     * Only setLoading changes this flag; nothing in this class acts on it.
     */
    private boolean loading = false;

    /**
     * Starts at 1 and changes only through setSortMode; no method here reads it.
     */
    private int sortMode = 1;

    /**
     * The rank type is resolved once here, so typeId must not be null: fromId calls equals on it
     * and would throw a NullPointerException.
     */
    public RankTabDelegate(String typeId, int subjectId, int categoryId, RankCategory.SupportedSubjectType subjectType) {
        this.typeId = typeId;
        this.subjectId = subjectId;
        this.categoryId = categoryId;
        this.subjectType = subjectType;

        // An unknown id yields UNSUPPORTED, whose formatter returns null and whose icon id is 0.
        this.rankType = SupportedRankType.fromId(typeId);
    }

    /**
     * Formats the given value as a string using the given context.
     *
     * @param context The context to use for formatting the value.
     * @param value   The value.
     * @return The formatted value as string, or the value's string representation, if no value format is provided.
     */
    public String formatRank(BkContext context, int value) {
        // Only UNSUPPORTED returns null among the shown types, so an unknown type shows the bare
        // number, e.g. 1234 becomes "1234".
        final String formattedValue = rankType.formatValue(context, value);
        return formattedValue == null ? String.valueOf(value) : formattedValue;
    }

    /**
     * Gets the resource id for an icon related to this rank type, or
     * {@code 0} if no icon was found.
     */
    public int getIconResId() {
        return rankType.getIconResId();
    }

    public int getSelfIndex() {
        return selfIndex;
    }

    /**
     * titleKey stays null until a full response sets it from response.info, so this returns null
     * before then. Otherwise the key is looked up in normalized form, with the raw key also passed
     * to the lookup.
     */
    public String getTitle(Context context) {
        if (this.titleKey != null) {
            return ResourceLookup.getLocalizedString(context, IdentifierNormalizer.normalize(this.titleKey), this.titleKey);
        }
        return this.titleKey;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public RankingList getRankings() {
        return rankings;
    }

    public String getTypeId() {
        return typeId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public RankCategory.SupportedSubjectType getSubjectType() {
        return subjectType;
    }

    public int getSortMode() {
        return sortMode;
    }

    /**
     * Trims the response, finds the subject's row, then replaces the whole buffer and the title
     * key. For example, 200 received entries are cut to the first 150. If the subject sits at
     * index 7 of those 150, selfIndex becomes 7.
     */
    public void applyResponse(RankingsResponse response) {
        final int receivedRankings = Math.min(response.entries.length, 150);
        final RankEntry[] applyableEntries = Arrays.copyOfRange(response.entries, 0, receivedRankings);

        // Reset first so a missing subject, or a subjectId of -1, leaves the list at its top.
        selfIndex = 0;
        if (subjectId != -1) {
            // Only the first entry whose rankId matches counts. A subject beyond the 150-entry cut
            // is never found.
            for (int i1 = 0; i1 < applyableEntries.length; i1++) {
                RankEntry r = applyableEntries[i1];
                if (r.rankId == subjectId) {
                    selfIndex = i1;
                    break;
                }
            }
        }
        rankings.replaceAll(applyableEntries, 0);
        titleKey = response.info;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasEntries() {
        return rankings.size() != 0;
    }

    /**
     * A pageDirection of -1 prepends and 1 appends. Any other value leaves the buffer and
     * selfIndex unchanged. Unlike applyResponse, no 150-entry cap is applied here.
     */
    public void applyPage(RankingsResponse response, int pageDirection) {
        final RankEntry[] loadedEntries = response.entries;
        switch (pageDirection) {
            case -1: {
                // If 20 entries are prepended, selfIndex becomes 20, the position the former first
                // entry moves to when all 20 are inserted before it.
                rankings.addFirst(loadedEntries);
                // keep the previously first entry in place to avoid scrolling jumps
                selfIndex = loadedEntries.length;
                break;
            }
            case 1: {
                // The index is computed after the add. If size() then reads 70 after appending 20,
                // selfIndex becomes 50.
                rankings.addLast(loadedEntries);
                // point at the first of the newly added entries to avoid scrolling jumps
                selfIndex = rankings.size() - loadedEntries.length;
                break;
            }
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Each constant carries the server id that fromId matches against, plus its own value
     * formatter and icon.
     */
    public enum SupportedRankType {
        ALLIANCE_POINTS("alliance_rank") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.xd_points, value);
            }

            @Override
            public int getIconResId() {
                return R.drawable.sorting_points_black;
            }
        },
        ALLIANCE_POINTS_GROWTH_LAST_30_DAYS("alliance_points_growth_last_30_days") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.xd_points, value);
            }

            @Override
            public int getIconResId() {
                return R.drawable.points_time_black;
            }
        },
        ALLIANCE_POINTS_AVERAGE("alliance_points_average") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.xd_average, value);
            }

            @Override
            public int getIconResId() {
                return R.drawable.points_average_black;
            }
        },
        ALLIANCE_CASTLES_CONQUERED("alliance_castles_conquered") {
            @Override
            public String formatValue(Context context, int value) {
                // For a BkContext whose app key contains "lk_x_", the value is shown with the
                // habitat string as text. Every other context gets the castles string with the int
                // value.
                if (context instanceof BkContext && ((BkContext) context).getAppKey().contains("lk_x_")) {
                    return context.getString(R.string.x1_s_habitat_s, String.valueOf(value));
                } else {
                    return context.getString(R.string.xd_castles, value);
                }
            }

            @Override
            public int getIconResId() {
                return R.drawable.castle_conquest_black;
            }
        },
        ALLIANCE_CASTLES_CONQUERED_LAST_30("alliance_castles_conquered_last_30_days") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.xd_castles, value);
            }

            @Override
            public int getIconResId() {
                return R.drawable.castle_conquest_time_black;
            }
        },
        ALLIANCE_CASTLES_OWNED("alliance_castles_owned") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.xd_castles, value);
            }

            @Override
            public int getIconResId() {
                return R.drawable.castle_conquest_black;
            }
        },
        ALLIANCE_FORTRESSES_OWNED("alliance_fortresses_owned") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.x1_s_fortress_es, String.valueOf(value));
            }

            @Override
            public int getIconResId() {
                return R.drawable.fortress_construction_icon;
            }
        },
        ALLIANCE_CITIES_OWNED("alliance_cities_owned") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.x1_s_city_ies, String.valueOf(value));
            }

            @Override
            public int getIconResId() {
                return R.drawable.city_construction_icon;
            }
        },
        ALLIANCE_METROPOLISES_OWNED("alliance_metropolises_owned") {
            @Override
            public String formatValue(Context context, int and) {
                return context.getString(R.string.x1_s_metropolis_es, String.valueOf(and));
            }

            @Override
            public int getIconResId() {
                return R.drawable.metropolis_center_icon;
            }
        },
        PLAYER_POINTS("player_rank") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.xd_points, value);
            }

            @Override
            public int getIconResId() {
                return R.drawable.sorting_points_black;
            }
        },
        PLAYER_POINTS_GROWTH_LAST_30_DAYS("player_points_growth_last_30_days") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.xd_points, value);
            }

            @Override
            public int getIconResId() {
                return R.drawable.points_time_black;
            }
        },
        PLAYER_CASTLES_CONQUERED("player_castles_conquered") {
            @Override
            public String formatValue(Context context, int value) {
                // Same split as ALLIANCE_CASTLES_CONQUERED: the app-key check picks the habitat
                // string over the castles string.
                if (context instanceof BkContext && ((BkContext) context).getAppKey().contains("lk_x_")) {
                    return context.getString(R.string.x1_s_habitat_s, String.valueOf(value));
                } else {
                    return context.getString(R.string.xd_castles, value);
                }
            }

            @Override
            public int getIconResId() {
                return R.drawable.castle_conquest_black;
            }
        },
        PLAYER_CASTLES_CONQUERED_LAST_30_DAYS("player_castles_conquered_last_30_days") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.xd_castles, value);
            }

            @Override
            public int getIconResId() {
                return R.drawable.castle_conquest_time_black;
            }
        },
        PLAYER_CASTLES_OWNED("player_castles_owned") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.xd_castles, value);
            }

            @Override
            public int getIconResId() {
                return R.drawable.castle_conquest_black;
            }
        },
        PLAYER_FORTRESSES_OWNED("player_fortresses_owned") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.x1_s_fortress_es, String.valueOf(value));
            }

            @Override
            public int getIconResId() {
                return R.drawable.fortress_construction_icon;
            }
        },
        PLAYER_CITIES_OWNED("player_cities_owned") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.x1_s_city_ies, String.valueOf(value));
            }

            @Override
            public int getIconResId() {
                return R.drawable.city_construction_icon;
            }
        },
        PLAYER_METROPOLISES_OWNED("player_metropolises_owned") {
            @Override
            public String formatValue(Context context, int and) {
                return context.getString(R.string.x1_s_metropolis_es, String.valueOf(and));
            }

            @Override
            public int getIconResId() {
                return R.drawable.metropolis_center_icon;
            }
        },
        PLAYER_ROOKIE_POINTS("rookie_ranking_points") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.xd_points, value);
            }

            @Override
            public int getIconResId() {
                return R.drawable.rookie_ranking_icon;
            }
        },
        PLAYER_GEMSTONE_BUILDING_LEVEL("player_gemstone_building_level") {
            @Override
            public String formatValue(Context context, int value) {
                return context.getString(R.string.x1_s_gemstone_storage_upgrade_s, String.valueOf(value));
            }

            @Override
            public int getIconResId() {
                return R.drawable.gemstone_icon;
            }
        },

        HERO_NUMBERS("hero_numbers") {
            @Override
            public String formatValue(Context context, int value) {
                // The label is resolved first, then combined with the number through a
                // two-argument string resource.
                String text = context.getString(R.string.lords_unlocked);
                return context.getString(R.string.x1_d_space_x2_s, value, text);
            }

            @Override
            public int getIconResId() {
                return R.drawable.hall_of_fame_icon;
            }
        },

        /**
         * With a null id this constant never matches in fromId, since id.equals(null) is false. It
         * is reached only as the fallback.
         */
        UNSUPPORTED(null) {
            @Override
            public String formatValue(Context context, int value) {
                return null;
            }

            @Override
            public int getIconResId() {
                return 0;
            }
        };

        private final String id;

        /**
         * Scans the constants in declaration order and returns the first whose id equals the given
         * one, or UNSUPPORTED when none does. A null id throws on the equals call.
         */
        public static SupportedRankType fromId(final String id) {
            for (SupportedRankType type : SupportedRankType.values()) {
                if (id.equals(type.getId())) {
                    return type;
                }
            }
            return UNSUPPORTED;
        }

        public String getId() {
            return id;
        }

        SupportedRankType(String id) {
            this.id = id;
        }

        /**
         * Formats the given value using the given context.
         *
         * @param context The context which is needed for formatting.
         * @param value   The value.
         * @return The string representation for this rank value, or null if this type does not support value representations.
         */
        public abstract String formatValue(Context context, int value);

        /**
         * @return The resource id for an icon for this rank type, or {@code 0} if this type does not have an icon.
         */
        public abstract int getIconResId();
    }
}

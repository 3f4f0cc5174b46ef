/*
 * Chooses the order of a player's public castles and keeps it in the app preferences under two
 * keys, one for the option name and one for the direction. getCurrentSort reads both back and
 * writes the direction into the enum constant itself. createComparator then builds a comparator
 * from that constant, and store or applySort write both values back.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import java.util.Comparator;
import java.util.Locale;

/**
 * How the castles on a player's profile are ordered; the choice is kept in the preferences.
 */
public final class PublicHabitatSort {

    private static final String PREF_SORT = "public-habitat-sort";
    private static final String PREF_ASCENDING = "public-habitat-sort-ascending";

    private PublicHabitatSort() {
    }

    public enum SortOption {
        POINTS(R.drawable.sorting_points, R.string.points),
        NAME(R.drawable.sorting_alphabetical, R.string.a_to_z);

        private final int icon;
        private final int title;
        /**
         * Enum constants are single shared objects, so setting this on NAME changes NAME for every
         * holder of it.
         */
        private boolean ascending;

        SortOption(int icon, int title) {
            this.icon = icon;
            this.title = title;
        }

        public int getIcon() {
            return icon;
        }

        public int getTitle() {
            return title;
        }

        public boolean isAscending() {
            return ascending;
        }

        public void setAscending(boolean ascending) {
            this.ascending = ascending;
        }

        public Boolean isToggled() {
            return ascending;
        }

        public Comparator<PublicHabitat> createComparator(final BkContext context) {
            // The direction is read once here, so a later setAscending does not change a
            // comparator that already exists. Descending negates each result: 120 points against
            // 80 gives 1, times -1 is -1, so 120 comes first.
            final int direction = ascending ? 1 : -1;
            if (this == NAME) {
                return new Comparator<PublicHabitat>() {
                    @Override
                    public int compare(PublicHabitat lhs, PublicHabitat rhs) {
                        // Names are lower-cased in the US locale, so case does not decide the
                        // order: ascending, "abbey" comes before "Castle".
                        return direction * lhs.getName(context).toLowerCase(Locale.US).compareTo(rhs.getName(context).toLowerCase(Locale.US));
                    }
                };
            }
            return new Comparator<PublicHabitat>() {
                @Override
                public int compare(PublicHabitat lhs, PublicHabitat rhs) {
                    return direction * Integer.compare(lhs.getPoints(), rhs.getPoints());
                }
            };
        }
    }

    public static SortOption getCurrentSort(BkContext context) {
        SortOption option;
        try {
            // A stored name that matches no constant makes valueOf throw, and the catch falls back
            // to POINTS.
            option = SortOption.valueOf(context.getAppPreferences().getString(PREF_SORT, SortOption.POINTS.name()));
        } catch (IllegalArgumentException e) {
            option = SortOption.POINTS;
        }
        // With nothing stored the direction is descending.
        option.setAscending(context.getAppPreferences().getBoolean(PREF_ASCENDING, false));
        return option;
    }

    public static void store(BkContext context, SortOption option) {
        // Name and direction go in one edit, and apply writes them in the background.
        context.getAppPreferences().edit()
                .putString(PREF_SORT, option.name())
                .putBoolean(PREF_ASCENDING, option.isAscending())
                .apply();
    }

    public static void applySort(BkContext context, SortOption option) {
        store(context, option);
    }
}

/*
 * Builds comparators for the own habitat list and stores the chosen sort order in the app
 * preferences. Each Sorter creates a new Comparator on request: the HabitatSortOrder constants
 * sort by name, points or silver, and UnitSorter sorts by the count of one unit id. The stored
 * value is the enum constant's name. fromPreferences turns it back into a constant and falls back
 * to NAME, so renaming a constant resets saved choices to NAME.
 */
package com.dorrefen.bk.model.habitat;

import android.content.SharedPreferences;

import com.dorrefen.bk.BkContext;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders of the own habitat list, and the one the player chose (kept in the preferences).
 */
public final class HabitatsSorter {

    private static final String PREF_SORT_ORDER = "habitat-sort-order";

    private HabitatsSorter() {
    }

    /** Something that orders habitats. */
    public interface Sorter {
        Comparator<Habitat> createComparator(BkContext context);
    }

    public enum HabitatSortOrder implements Sorter {
        NAME, POINTS, SILVER;

        @Override
        public Comparator<Habitat> createComparator(final BkContext context) {
            // NAME has no case of its own and is handled by the default branch.
            switch (this) {
                case POINTS:
                    return new Comparator<Habitat>() {
                        @Override
                        public int compare(Habitat lhs, Habitat rhs) {
                            // The arguments are swapped, so habitats with more points sort first.
                            return Integer.compare(rhs.getPoints(), lhs.getPoints());
                        }
                    };
                case SILVER:
                    return new Comparator<Habitat>() {
                        @Override
                        public int compare(Habitat lhs, Habitat rhs) {
                            // Swapped like POINTS, so the most silver sorts first.
                            return Integer.compare(silver(rhs), silver(lhs));
                        }
                    };
                default:
                    return new Comparator<Habitat>() {
                        @Override
                        public int compare(Habitat lhs, Habitat rhs) {
                            // Both names are lower-cased with the US locale, so the order does not
                            // depend on the device language.
                            return lhs.getName(context).toLowerCase(Locale.US).compareTo(rhs.getName(context).toLowerCase(Locale.US));
                        }
                    };
            }
        }

        private static int silver(Habitat habitat) {
            // Reads the resource stored under key 6; a habitat with no entry there counts as 0.
            Resource resource = habitat.getResources().get(6);
            return resource != null ? resource.getAmount() : 0;
        }
    }

    /** Orders habitats by how many units of a kind stand in them. */
    public static class UnitSorter implements Sorter {
        private final boolean ascending;
        private final int unitId;

        public UnitSorter(boolean ascending, int unitId) {
            this.ascending = ascending;
            this.unitId = unitId;
        }

        @Override
        public Comparator<Habitat> createComparator(BkContext context) {
            return new Comparator<Habitat>() {
                @Override
                public int compare(Habitat lhs, Habitat rhs) {
                    // getCount returns 0 for a unit the habitat lacks, so such habitats sort as
                    // having none.
                    int c = Integer.compare(lhs.getUnits().getCount(unitId), rhs.getUnits().getCount(unitId));
                    // Integer.compare returns only -1, 0 or 1, so negating it flips the order
                    // without overflow.
                    return ascending ? c : -c;
                }
            };
        }
    }

    public static Comparator<Habitat> getComparator(BkContext context, HabitatSortOrder order) {
        // A null order falls back to NAME.
        return (order != null ? order : HabitatSortOrder.NAME).createComparator(context);
    }

    public static HabitatSortOrder fromPreferences(BkContext context) {
        String name = context.getAppPreferences().getString(PREF_SORT_ORDER, HabitatSortOrder.NAME.name());
        try {
            // Only a stored string that names no constant gets here; it throws
            // IllegalArgumentException, which gives NAME.
            return HabitatSortOrder.valueOf(name);
        } catch (IllegalArgumentException e) {
            return HabitatSortOrder.NAME;
        }
    }

    public static void saveSortOrder(BkContext context, HabitatSortOrder order) {
        SharedPreferences.Editor editor = context.getAppPreferences().edit();
        // order must not be null. apply writes to disk in the background, but the new value is
        // readable at once.
        editor.putString(PREF_SORT_ORDER, order.name()).apply();
    }
}

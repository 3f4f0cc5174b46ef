/*
 * An ArrayList of players with extra helpers: lookup by id, extracting ids, joining names,
 * filtering by name and sorting. Sorting always works on a new copy and leaves this list's order
 * untouched. Filtering returns a new list, except that empty or null text returns this list
 * itself, so changes to that result reach the original. Names come from each player's getName with
 * the given context.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.BkContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * A list of players, e.g. the members of an alliance or the participants of a discussion.
 */
public class Players<T extends PublicPlayer> extends ArrayList<T> {

    public enum Sorting {
        POINTS, NAME, PERMISSIONS
    }

    public Players() {
        super();
    }

    public Players(int capacity) {
        super(capacity);
    }

    public void addPlayer(T player) {
        add(player);
    }

    public T getPlayer(int index) {
        return get(index);
    }

    public T getItem(int index) {
        return get(index);
    }

    /**
     * Scans the list in order and returns the first player with the id, so with duplicate ids the
     * earliest wins; returns null when none matches.
     */
    public T findByPlayerId(int playerId) {
        for (T player : this) {
            if (player.getId() == playerId) {
                return player;
            }
        }
        return null;
    }

    /**
     * Ids come out in list order, one per player, so the array lines up index by index with the
     * list.
     */
    public int[] getIds() {
        int[] ids = new int[size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = get(i).getId();
        }
        return ids;
    }

    /** A sorted copy: most points, name, or highest permission first. */
    public Players<T> sorted(final BkContext context, Sorting sorting) {
        // Sorting a copy keeps the caller's list in its current order.
        Players<T> copy = new Players<>(size());
        copy.addAll(this);
        Comparator<T> comparator;
        switch (sorting) {
            case NAME:
                comparator = new Comparator<T>() {
                    @Override
                    public int compare(T lhs, T rhs) {
                        // Both names are lowercased with Locale.US, so case does not affect the
                        // order and the result does not depend on the device locale;
                        // Collections.sort is stable, so equal names keep their list order.
                        return lhs.getName(context).toLowerCase(Locale.US).compareTo(rhs.getName(context).toLowerCase(Locale.US));
                    }
                };
                break;
            case PERMISSIONS:
                comparator = new Comparator<T>() {
                    @Override
                    public int compare(T lhs, T rhs) {
                        // Counts set bits and compares rhs to lhs, so more bits sort first: 0b1011
                        // (3 bits) comes before 0b100 (1 bit). Which bits are set does not matter,
                        // only how many.
                        return Integer.compare(Integer.bitCount(rhs.getAlliancePermission()), Integer.bitCount(lhs.getAlliancePermission()));
                    }
                };
                break;
            default:
                comparator = new Comparator<T>() {
                    @Override
                    public int compare(T lhs, T rhs) {
                        // Comparing rhs to lhs gives descending points, and Integer.compare avoids
                        // the overflow that subtracting two large values could cause.
                        return Integer.compare(rhs.getPoints(), lhs.getPoints());
                    }
                };
                break;
        }
        Collections.sort(copy, comparator);
        return copy;
    }

    public Players<T> sortByPoints() {
        // A null context is enough here because the POINTS comparator never reads it.
        return sorted(null, Sorting.POINTS);
    }

    public Players<T> sortBy(BkContext context, Sorting sorting) {
        return sorted(context, sorting);
    }

    /** The names, comma separated. */
    public String getNameList(BkContext context) {
        StringBuilder names = new StringBuilder();
        for (T player : this) {
            // The separator goes only before the second and later names, so one player gives
            // "Karl" and an empty list gives "".
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(player.getName(context));
        }
        return names.toString();
    }

    /** The players whose name contains the text (ignoring case); all for an empty text. */
    public Players<T> filterBy(BkContext context, String text) {
        if (text == null || text.isEmpty()) {
            // This returns the list itself, not a copy.
            return this;
        }
        // Both sides are lowercased, so "AR" matches a player named "Karl".
        String lower = text.toLowerCase(Locale.US);
        Players<T> result = new Players<>();
        for (T player : this) {
            if (player.getName(context).toLowerCase(Locale.US).contains(lower)) {
                result.add(player);
            }
        }
        return result;
    }
}

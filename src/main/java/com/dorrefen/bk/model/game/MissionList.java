/*
 * Holds a list of missions and derives filtered lists and a text form of their keys from it. The
 * filters build new lists and leave this one unchanged. serialize and parse are inverse; parse
 * resolves keys against the available missions, so keys no longer in the game data drop out.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.model.Player;

import java.util.Comparator;

/**
 * Missions of the game data, or a selection of them.
 */
public class MissionList extends UpgradeableModelObjectList<Mission> {

    /** By the order the game data gives. */
    public static final Comparator<Mission> COMPARATOR = new Comparator<Mission>() {
        @Override
        public int compare(Mission lhs, Mission rhs) {
            // Nulls sort last; otherwise missions compare by their order field.
            return lhs == null ? 1 : (rhs == null ? -1 : Integer.compare(lhs.order, rhs.order));
        }
    };

    /** By order, then primary key. */
    public static final Comparator<Mission> SORT_COMPARATOR = new Comparator<Mission>() {
        @Override
        public int compare(Mission lhs, Mission rhs) {
            int c = COMPARATOR.compare(lhs, rhs);
            // Ties on order are broken by primaryKey, so missions sharing an order value still
            // sort the same way each time.
            return c != 0 || lhs == null || rhs == null ? c : Integer.compare(lhs.primaryKey, rhs.primaryKey);
        }
    };

    public MissionList() {
        super();
    }

    public MissionList(int capacity) {
        super(capacity);
    }

    public MissionList(java.util.Collection<? extends Mission> missions) {
        super(missions.size());
        addAll(missions);
    }

    public MissionList filterByOccurrence(Mission.Occurrence occurrence) {
        MissionList result = new MissionList();
        for (Mission mission : this) {
            if (mission.getOccurrence() == occurrence) {
                result.add(mission);
            }
        }
        return result;
    }

    /** The missions the player has been offered. */
    public MissionList filterForPlayer(Player player) {
        MissionList result = new MissionList();
        for (Mission mission : this) {
            // A null player keeps every mission.
            if (player == null || player.getMissionIds().contains(mission.primaryKey)) {
                result.add(mission);
            }
        }
        return result;
    }

    /** The primary keys in parentheses, comma separated: "(1,2)", as saved and as sent. */
    public String serialize() {
        // e.g. missions with keys 3 and 7 give "(3,7)", and an empty list gives "()".
        StringBuilder builder = new StringBuilder();
        for (Mission mission : this) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(mission.primaryKey);
        }
        return "(" + builder + ")";
    }

    /** The missions saved with serialize that are still among the available ones. */
    public static MissionList parse(String serialized, MissionList available, response.WorldConfig world) {
        MissionList result = new MissionList();
        if (serialized == null || available == null) {
            return result;
        }
        // Strips every parenthesis and splits on commas. "()" leaves one empty piece whose
        // parseInt fails, which gives an empty result. Keys keep their saved order, and a repeated
        // key adds the mission again.
        for (String key : serialized.replaceAll("[()]", "").split(",")) {
            try {
                Mission mission = available.findByPrimaryKey(Integer.parseInt(key.trim()));
                if (mission != null) {
                    result.add(mission);
                }
            } catch (NumberFormatException ignored) {
                // a damaged entry is left out
            }
        }
        return result;
    }
}

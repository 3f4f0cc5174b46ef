package app.util;

import com.dorrefen.bk.R;
import com.dorrefen.bk.util.DiplomacyStates;

/**
 * Icons and titles of the diplomatic relations between alliances (-1 enemy, 0 neutral, 1 NAP,
 * 2 ally, 3 vassal, 4 and 5 the own alliance).
 */
public final class IconFactory {

    /** The relations an alliance can be given, in the order they are offered. */
    public static final int[] relationTypes = {
            DiplomacyStates.DIPLOMACY_STATE_ALLIED_ALLIANCES,
            DiplomacyStates.DIPLOMACY_STATE_NAP,
            DiplomacyStates.DIPLOMACY_STATE_VASSAL,
            DiplomacyStates.DIPLOMACY_STATE_NEUTRAL,
            DiplomacyStates.DIPLOMACY_STATE_ENEMY,
    };

    private IconFactory() {
    }

    public static int relationshipIcon(int relation) {
        switch (relation) {
            case DiplomacyStates.DIPLOMACY_STATE_ENEMY:
                return R.drawable.alliance_enemy;
            case DiplomacyStates.DIPLOMACY_STATE_NAP:
                return R.drawable.alliance_nap;
            case DiplomacyStates.DIPLOMACY_STATE_ALLIED_ALLIANCES:
                return R.drawable.alliance_ally;
            case DiplomacyStates.DIPLOMACY_STATE_VASSAL:
                return R.drawable.alliance_vassal;
            case DiplomacyStates.DIPLOMACY_STATE_DIRECT_ALLIANCES:
            case DiplomacyStates.DIPLOMACY_STATE_OWN:
                return R.drawable.alliance_member;
            default:
                return R.drawable.alliance_neutral;
        }
    }

    public static int relationshipTitle(int relation) {
        switch (relation) {
            case DiplomacyStates.DIPLOMACY_STATE_ENEMY:
                return R.string.enemy;
            case DiplomacyStates.DIPLOMACY_STATE_NAP:
                return R.string.nap;
            case DiplomacyStates.DIPLOMACY_STATE_ALLIED_ALLIANCES:
                return R.string.ally;
            case DiplomacyStates.DIPLOMACY_STATE_VASSAL:
                return R.string.vassal_liege_lord;
            case DiplomacyStates.DIPLOMACY_STATE_DIRECT_ALLIANCES:
            case DiplomacyStates.DIPLOMACY_STATE_OWN:
                return R.string.alliance;
            default:
                return R.string.neutral;
        }
    }

    public static int getRelationshipIcon(int relation) {
        return relationshipIcon(relation);
    }

    public static int create(int relation) {
        return relationshipIcon(relation);
    }

    public static int getIcon(int relation) {
        return relationshipIcon(relation);
    }

    public static int getTitle(int relation) {
        return relationshipTitle(relation);
    }

    public static int getLeftIcon(int relation) {
        return relationshipIcon(relation);
    }

    public static int getPrimaryText(int relation) {
        return relationshipTitle(relation);
    }

    public static int diplomacyIcon(int relation) {
        return relationshipIcon(relation);
    }

    public static int diplomacyName(int relation) {
        return relationshipTitle(relation);
    }
}

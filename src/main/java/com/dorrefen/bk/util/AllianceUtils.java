/*
 * Maps the diplomacy between the player's alliance and another alliance to drawable and string
 * resource ids. Relations come from the alliance's diplomacy table, where the values 3, 1, -1 and
 * 2 stand for vassal, NAP, enemy and ally. getDiplomacyRelation turns these into DiplomacyStates
 * codes, and the two single-argument methods map such a code to a drawable or a string id. Any
 * value that is not recognised falls back to the neutral drawable or string.
 */
package com.dorrefen.bk.util;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.Player;

public class AllianceUtils {

    /**
     * This method returns the drawable resource for the diplomacy relation between the player's alliance
     * and the given alliance.
     *
     * @param player      The current player
     * @param allianceId  The relation alliance id
     */
    public static Integer getDiplomacyDrawable(Player player, Integer allianceId) {
        Integer drawable = R.drawable.alliance_neutral;
        // A null allianceId, or a player alliance id of 0 or less, keeps the neutral drawable.
        if (allianceId != null && player.getAlliance().getId() > 0) {
            if (allianceId != null && player.getAlliance().getId() == allianceId.intValue()) {
                // isMine
                drawable = R.drawable.alliance_member;
            }
            else if (allianceId != null && player.getAlliance().getDiplomacies().size() > 0) {
                // The lookup runs only when the diplomacy table has entries. A null or 0 result,
                // or any value other than 3, 1, -1 and 2, leaves the drawable neutral.
                Integer relationship = player.getAlliance().getDiplomacies().getRelation(allianceId, 0);
                if (relationship != null) {
                    if (relationship != 0) {
                        if (relationship == 3) {
                            drawable = R.drawable.alliance_vassal;
                        }
                        else if (relationship == 1) {
                            drawable = R.drawable.alliance_nap;
                        }
                        else if (relationship == -1) {
                            drawable = R.drawable.alliance_enemy;
                        }
                        else if (relationship == 2) {
                            drawable = R.drawable.alliance_ally;
                        }
                    }
                }
            }
        }
        return drawable;
    }

    /**
     * This method calculates the DiplomacyRelation between two players. Important to make sure every player
     * and alliance has the id set so there is some correct determination possible.
     *
     * @param player      The current player
     * @param allianceId  The relation alliance id
     * @param extPlayer   The other player
     * @return DiplomacyRelation
     */
    public static int getDiplomacyRelation(Player player, Integer allianceId, Player extPlayer) {
        // FREE is kept when extPlayer is null or when the player's alliance id is 0 or less.
        // Unlike the drawable method, an empty table or a null or 0 relation gives NEUTRAL here
        // instead of the starting value.
        int relationState = DiplomacyStates.DIPLOMACY_STATE_FREE;
        if (extPlayer != null) {
            // A matching player id wins over any alliance comparison and gives OWN.
            if (extPlayer.id == player.id) {
                relationState = DiplomacyStates.DIPLOMACY_STATE_OWN;
            } else {
                if (player.getAlliance().getId() > 0) {
                    // allianceId is unboxed here, so it must be non-null whenever extPlayer is a
                    // different player and the player's alliance id is positive.
                    if (player.getAlliance().getId() == allianceId.intValue()) {
                        // isMine
                        relationState = DiplomacyStates.DIPLOMACY_STATE_DIRECT_ALLIANCES;
                    } else if (player.getAlliance().getDiplomacies().size() > 0) {
                        // For the four recognised values, the raw relation equals the state
                        // constant it maps to. For example, 2 gives ALLIED_ALLIANCES (2) and -1
                        // gives ENEMY (-1).
                        Integer relationship = player.getAlliance().getDiplomacies().getRelation(allianceId, 0);
                        if (relationship != null) {
                            if (relationship != 0) {
                                if (relationship == 3) {
                                    relationState = DiplomacyStates.DIPLOMACY_STATE_VASSAL;
                                } else if (relationship == 1) {
                                    relationState = DiplomacyStates.DIPLOMACY_STATE_NAP;
                                } else if (relationship == -1) {
                                    relationState = DiplomacyStates.DIPLOMACY_STATE_ENEMY;
                                } else if (relationship == 2) {
                                    relationState = DiplomacyStates.DIPLOMACY_STATE_ALLIED_ALLIANCES;
                                }
                            } else relationState = DiplomacyStates.DIPLOMACY_STATE_NEUTRAL;
                        } else {
                            relationState = DiplomacyStates.DIPLOMACY_STATE_NEUTRAL;
                        }
                    } else {
                        relationState = DiplomacyStates.DIPLOMACY_STATE_NEUTRAL;
                    }
                }
            }
        }
        return relationState;
    }

    /**
     * This method returns an drawable resource for a given status code.
     */
    public static Integer getDiplomacyDrawable(Integer diplomacyState) {
        Integer drawable = R.drawable.alliance_neutral;
        // diplomacyState is unboxed for the comparison, so it must not be null. OWN,
        // DIRECT_ALLIANCES, FREE, SELECTED and NEUTRAL all get the neutral drawable, whereas the
        // player-based overload gives alliance_member for the player's own alliance.
        if (diplomacyState == DiplomacyStates.DIPLOMACY_STATE_VASSAL) {
            drawable = R.drawable.alliance_vassal;
        }
        else if (diplomacyState == DiplomacyStates.DIPLOMACY_STATE_NAP) {
            drawable = R.drawable.alliance_nap;
        }
        else if (diplomacyState == DiplomacyStates.DIPLOMACY_STATE_ENEMY) {
            drawable = R.drawable.alliance_enemy;
        }
        else if (diplomacyState == DiplomacyStates.DIPLOMACY_STATE_ALLIED_ALLIANCES) {
            drawable = R.drawable.alliance_ally;
        }
        return drawable;
    }

    /**
     * Returns the resource id of string translated according to the diplomacy status
     */
    public static Integer getDiplomacyTranslatedStringId(Integer diplomacyState) {
        Integer stringId = R.string.neutral;
        // Mirrors the drawable overload: the four relation states get their own strings and every
        // other state reads as neutral. Null is not accepted because of unboxing.
        if (diplomacyState == DiplomacyStates.DIPLOMACY_STATE_VASSAL) {
            stringId = R.string.vassal_liege_lord;
        }
        else if (diplomacyState == DiplomacyStates.DIPLOMACY_STATE_NAP) {
            stringId = R.string.nap;
        }
        else if (diplomacyState == DiplomacyStates.DIPLOMACY_STATE_ENEMY) {
            stringId = R.string.enemy;
        }
        else if (diplomacyState == DiplomacyStates.DIPLOMACY_STATE_ALLIED_ALLIANCES) {
            stringId = R.string.allies;
        }
        return stringId;
    }
}

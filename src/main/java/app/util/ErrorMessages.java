/*
 * Turns error message texts into localized strings. Each message is first mapped to a string
 * resource name, either through a fixed table of known texts or by normalizing the text itself,
 * and that name is then looked up as a resource. Some of these resources are format strings whose
 * placeholders are filled from the current session, player, habitat or world. A message with no
 * matching resource is returned unchanged. isFacebookAuthError separately recognizes a fixed set
 * of texts that count as Facebook authentication errors.
 */
package app.util;

import app.text.IdentifierNormalizer;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import java.util.HashMap;
import java.util.Map;

public abstract class ErrorMessages {

    /**
     * Keys are exact message texts, with case significant, and values are resource names. Two
     * entries differ only in the case of "Defending", and both map to the same name so either
     * spelling resolves.
     */
    private static final Map messageKeys = new HashMap(16);

    static {
        messageKeys.put(
            "knowledges is missing.",
            "knowledge_is_missing"
        );
        messageKeys.put(
            "Could not finish serverUpgrade.",
            "could_not_finish_upgrade"
        );
        messageKeys.put(
            "Could not speedup serverUpgrade.",
            "could_not_speedup_upgrade"
        );
        messageKeys.put(
            "Could not serverUpgrade building.",
            "could_not_upgrade_building"
        );
        messageKeys.put(
            "The building serverUpgrade list boundary was reached.",
            "the_building_upgrade_list_boundary_was_reached"
        );
        messageKeys.put(
            "Player -> Alliance doesn't match.",
            "player_is_not_a_member_of_this_alliance"
        );
        messageKeys.put(
            "Not allowed - destination's player is in vacation mode",
            "castle_is_protected_by_vacation_protection"
        );
        messageKeys.put(
            "Please enter a message.",
            "please_enter_content"
        );
        messageKeys.put(
            "Not enough unitDictionary.", 
            "not_enough_units"
        );
        messageKeys.put(
            "Please assign more transport unitDictionary or reduce the amount of resources.",
            "please_assign_more_transport_units_or_reduce_the_amount_of_resources"
        );
        messageKeys.put(
            "You have not selected enough units for the transport.",
            "no_untis_were_assigned"
        );
        messageKeys.put(
            "Not allowed - Defending unitDictionary positioned at the destination habitat",
            "not_allowed_defending_units_positioned_at_the_destination_habitat"
        );
        messageKeys.put(
            "Not allowed - defending unitDictionary positioned at the destination habitat",
            "not_allowed_defending_units_positioned_at_the_destination_habitat"
        );
        messageKeys.put(
            "The Google account has been invalidated because the user has changed the password."
            , "received_incomplete_data_from_the_server_please_login_again"
        );
        messageKeys.put(
            "Gamemodel could not be loaded"
            , "could_not_parse_server_output"
        );
        messageKeys.put(
            "The Facebook session has been invalidated because the user has changed the password.",
            "the_session_has_been_invalidated_because_the_user_has_changed_the_password"
        );
        messageKeys.put(
            "Forbidden to play for ages under 13 years old",
            "age_gate_play_block_popup_text"
        );
    }

    public static String localizeMessage(String message, BkContext context) {
        // A resource id of 0 means no string resource has the resolved name, so the caller gets
        // the original text back.
        int resourceId = ResourceLookup.getStringId(context, resolveKey(message));
        if (resourceId == 0) {
            return message;
        }

        // The ids checked below are format strings whose arguments come from live session state.
        // For this one, both placeholders are filled with the player's gold amount.
        if (resourceId == R.string.you_need_xd_but_have_only_xd_do_you_want_to_buy_more_xs) {
            return context.getString(
                resourceId,
                context.session.player.getGold(), 
                context.session.player.getGold()
            );
        }
        // This id and the other world-name strings take the current world's name as their only
        // argument.
        if (resourceId == R.string._xs_is_offline) {
            return context.getString(
                    resourceId,
                    context.worldManager.getCurrentWorld().name
            );
        }
        if (resourceId == R.string.please_enter_a_nickname_for_the_world_xs) {
            return context.getString(
                    resourceId,
                    context.worldManager.getCurrentWorld().name
            );
        }
        if (resourceId == R.string._xs_is_in_maintenance) {
            return context.getString(
                    resourceId,
                    context.worldManager.getCurrentWorld().name
            );
        }
        if (resourceId == R.string._xs_is_full) {
            return context.getString(
                    resourceId,
                    context.worldManager.getCurrentWorld().name
            );
        }
        // Both placeholders receive the player's display name.
        if (resourceId == R.string.the_name_xs_is_already_taken_a_possible_name_is_xs) {
            return context.getString(
                    resourceId,
                    context.session.player.getDisplayName(context),
                    context.session.player.getDisplayName(context)
            );
        }
        if (resourceId == R.string.do_you_want_to_delete_this_game_on_server_xs) {
            return context.getString(
                    resourceId,
                    context.worldManager.getCurrentWorld().name
            );
        }
        // Filled with the maximum troop distance of the session's current habitat.
        if (resourceId == R.string.no_actions_available_castle_is_too_far_away_troops_of_selected_castle_are_only_trained_for_distances_up_to_xd_fields) {
            return context.getString(
                resourceId,
                context.session.getHabitat().getMaxTroopDistance()
            );
        }
        // Any id not matched above is resolved as plain text, without format arguments.
        return context.getString(resourceId);
    }

    protected static String resolveKey(String message) {
        // Known texts use the table. Any other text is converted by IdentifierNormalizer, so every
        // message gets a candidate key, and localizeMessage returns the raw text when that key has
        // no resource.
        final String key = (String)messageKeys.get(message);
        if (key == null) {
            return IdentifierNormalizer.toKey(message);
        }
        return key;
    }

    /**
     * Matches by exact, case-sensitive equality, since compareTo returns 0 only for identical
     * strings. A null errorMessage makes compareTo throw a NullPointerException.
     */
    public static boolean isFacebookAuthError(String errorMessage) {

        //Either the user has revoked the permission or the facebook token is somehow invalid

        return "Error validating access token: user has not authorized application"
            .compareTo(errorMessage) == 0
            || "Error validating access token: user has not authorized application"
            .compareTo(errorMessage) == 0
            || "The Facebook session has been invalidated because the user has changed the password.".compareTo(errorMessage) == 0
            || "Error validating access token: The session is invalid because the user logged out.".compareTo(errorMessage) == 0;
    }
}

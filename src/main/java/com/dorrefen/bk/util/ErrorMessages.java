/*
 * Turns error text from the server or client into a localized message. A static map, filled once
 * when the class loads, keys each exact English error text to an ErrorResources holding a string
 * resource id and a flag saying whether the resource needs format arguments. getError looks up
 * that entry, or wraps unknown text as a raw message with id 0. getErrorMessage then chooses one
 * of three outcomes: return the raw text, format the resource with values from the current world,
 * player or habitat, or load the plain resource. The formatted cases read the global
 * Session.current, Worlds.current and context.session, so those must be populated before such keys
 * are resolved, or the dereferences throw a NullPointerException.
 */
package com.dorrefen.bk.util;

import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
	
	/**
	 * Lookup is by String.equals, so a key matches only text identical in case, punctuation,
	 * spacing and trailing period. Several keys share one resource id: two capitalizations of the
	 * defending-units text, the two alliance-membership texts, and "Please enter content" with
	 * "Please enter a message.". Every value is one shared instance that every lookup of that key
	 * returns.
	 */
	private static Map<String, ErrorResources> errorResourceMap;
	static {
		// In the code shown, the map is written only in this initializer and is afterwards only
		// read by getError.
		errorResourceMap = new HashMap<String, ErrorResources>();
		// A false flag sends the entry to getErrorMessage's plain branch, which loads the resource
		// with no arguments.
		errorResourceMap.put("Name Already Taken", new ErrorResources(R.string.name_already_taken,false));
		errorResourceMap.put("You have no castle left. Do you want to start anew?", new ErrorResources(R.string.you_have_no_castle_left_do_you_want_to_start_anew,false));
		errorResourceMap.put("No habitats", new ErrorResources(R.string.no_habitats,false));
		errorResourceMap.put("Please select at least one member", new ErrorResources(R.string.please_select_at_least_one_member,false));
		errorResourceMap.put("Alliance invitation limit reached", new ErrorResources(R.string.alliance_invitation_limit_reached,false));
		errorResourceMap.put("Please enter content", new ErrorResources(R.string.please_enter_content,false));
		errorResourceMap.put("Please enter topic and content", new ErrorResources(R.string.please_enter_topic_and_content,false));
		errorResourceMap.put("Please enter alliance name", new ErrorResources(R.string.please_enter_alliance_name,false));
		errorResourceMap.put("Email address is invalid.", new ErrorResources(R.string.email_address_is_invalid,false));
		errorResourceMap.put("Password verification does not match the password you entered.", new ErrorResources(R.string.password_verification_does_not_match_the_password_you_entered,false));
		errorResourceMap.put("Required fields have been left blank.", new ErrorResources(R.string.required_fields_have_been_left_blank,false));
		errorResourceMap.put("The name you entered is not allowed.", new ErrorResources(R.string.the_name_you_entered_is_not_allowed,false));
		errorResourceMap.put("Invalid input", new ErrorResources(R.string.invalid_input,false));
		// This key and "Not enough gold available." are separate keys with separate resources,
		// because matching is exact.
		errorResourceMap.put("Not enough gold", new ErrorResources(R.string.not_enough_gold,false));
		errorResourceMap.put("Server is offline", new ErrorResources(R.string.server_is_offline,false));
		errorResourceMap.put("Could not parse server output", new ErrorResources(R.string.could_not_parse_server_output,false));
		errorResourceMap.put("You need copper to send a spy!", new ErrorResources(R.string.you_need_copper_to_send_a_spy,false));
		errorResourceMap.put("The habitat name already exists.", new ErrorResources(R.string.the_habitat_name_already_exists,false));
		errorResourceMap.put("The alliance name already exists.", new ErrorResources(R.string.the_alliance_name_already_exists,false));
		errorResourceMap.put("The nickname already exists.", new ErrorResources(R.string.the_nickname_already_exists,false));
		errorResourceMap.put("You can not send enemy troops.", new ErrorResources(R.string.you_can_not_send_enemy_troops,false));
		errorResourceMap.put("You can not send these troops.", new ErrorResources(R.string.you_can_not_send_these_troops,false));
		errorResourceMap.put("Not allowed - destination is owned by a newbie", new ErrorResources(R.string.not_allowed_destination_is_owned_by_a_newbie,false));
		// This lower-case "destination" text and the capitalized one further down both resolve to
		// the same resource, so either server wording gives the same message.
		errorResourceMap.put("Not allowed - defending units positioned at the destination habitat", new ErrorResources(R.string.not_allowed_defending_units_positioned_at_the_destination_habitat,false));
		errorResourceMap.put("No untis were assigned.", new ErrorResources(R.string.no_untis_were_assigned,false));
		errorResourceMap.put("No report id.", new ErrorResources(R.string.no_report_id,false));
		errorResourceMap.put("You are the only remaining member of this discussion", new ErrorResources(R.string.you_are_the_only_remaining_member_of_this_discussion,false));
		errorResourceMap.put("Content is not defined", new ErrorResources(R.string.content_is_not_defined,false));
		errorResourceMap.put("You are not allowed to send empty messages.", new ErrorResources(R.string.you_are_not_allowed_to_send_empty_messages,false));
		errorResourceMap.put("Discussion does not exist or current player isn't a member of it.", new ErrorResources(R.string.discussion_does_not_exist_or_current_player_isn_amp_apos_t_a_member_of_it,false));
		errorResourceMap.put("Discussion is not defined.", new ErrorResources(R.string.discussion_is_not_defined,false));
		errorResourceMap.put("Content or subject are not defined.", new ErrorResources(R.string.content_or_subject_are_not_defined,false));
		errorResourceMap.put("No recipients defined.", new ErrorResources(R.string.no_recipients_defined,false));
		errorResourceMap.put("The player still has a habitat.", new ErrorResources(R.string.the_player_still_has_a_habitat,false));
		errorResourceMap.put("Knowledge is missing.", new ErrorResources(R.string.knowledge_is_missing,false));
		errorResourceMap.put("Could not finish knowledge research.", new ErrorResources(R.string.could_not_finish_knowledge_research,false));
		errorResourceMap.put("Could not speedup knowledge research.", new ErrorResources(R.string.could_not_speedup_knowledge_research,false));
		errorResourceMap.put("Could not research knowledge.", new ErrorResources(R.string.could_not_research_knowledge,false));
		errorResourceMap.put("No such knowledge.", new ErrorResources(R.string.no_such_knowledge,false));
		errorResourceMap.put("Could not finish unit recruitment.", new ErrorResources(R.string.could_not_finish_unit_recruitment,false));
		errorResourceMap.put("Could not speedup unit recruitment.", new ErrorResources(R.string.could_not_speedup_unit_recruitment,false));
		errorResourceMap.put("Could not recruit unit.", new ErrorResources(R.string.could_not_recruit_unit,false));
		errorResourceMap.put("No such unit.", new ErrorResources(R.string.no_such_unit,false));
		errorResourceMap.put("Previous upgrades have to finish first.", new ErrorResources(R.string.previous_upgrades_have_to_finish_first,false));
		errorResourceMap.put("Could not finish upgrade.", new ErrorResources(R.string.could_not_finish_upgrade,false));
		errorResourceMap.put("Could not speedup upgrade.", new ErrorResources(R.string.could_not_speedup_upgrade,false));
		errorResourceMap.put("Could not upgrade building.", new ErrorResources(R.string.could_not_upgrade_building,false));
		errorResourceMap.put("The building upgrade list boundary was reached.", new ErrorResources(R.string.the_building_upgrade_list_boundary_was_reached,false));
		errorResourceMap.put("Could not speedup mission.", new ErrorResources(R.string.could_not_speedup_mission,false));
		errorResourceMap.put("Could not execute mission.", new ErrorResources(R.string.could_not_execute_mission,false));
		errorResourceMap.put("No such building.", new ErrorResources(R.string.no_such_building,false));
		errorResourceMap.put("No such mission.", new ErrorResources(R.string.no_such_mission,false));
		errorResourceMap.put("Player -> Habitat doesn't match.", new ErrorResources(R.string.player_amp_gt_habitat_doesn_amp_apos_t_match,false));
		errorResourceMap.put("No such habitat.", new ErrorResources(R.string.no_such_habitat,false));
		errorResourceMap.put("Player has been deleted.", new ErrorResources(R.string.player_has_been_deleted,false));
		errorResourceMap.put("The player has never been invited to this alliance", new ErrorResources(R.string.the_player_has_never_been_invited_to_this_alliance,false));
		errorResourceMap.put("Same alliance.", new ErrorResources(R.string.same_alliance,false));
		errorResourceMap.put("Founder / Leader is not allowed to leave an alliance.", new ErrorResources(R.string.founder_leader_is_not_allowed_to_leave_an_alliance,false));
		// This key reuses the resource of "Player is not a member of this alliance.", so both
		// texts display identically.
		errorResourceMap.put("Player -> Alliance doesn't match.", new ErrorResources(R.string.player_is_not_a_member_of_this_alliance,false));
		errorResourceMap.put("Player doesn't exist.", new ErrorResources(R.string.player_doesn_amp_apos_t_exist,false));
		errorResourceMap.put("The forum thread does not exist", new ErrorResources(R.string.the_forum_thread_does_not_exist,false));
		errorResourceMap.put("Player is not a member of this alliance.", new ErrorResources(R.string.player_is_not_a_member_of_this_alliance,false));
		errorResourceMap.put("Alliance doesn't exist.", new ErrorResources(R.string.alliance_doesn_amp_apos_t_exist,false));
		errorResourceMap.put("An alliance with that name does already exist", new ErrorResources(R.string.an_alliance_with_that_name_does_already_exist,false));
		errorResourceMap.put("No permission.", new ErrorResources(R.string.no_permission,false));
		errorResourceMap.put("Insufficient parameters.", new ErrorResources(R.string.insufficient_parameters,false));
		errorResourceMap.put("Not enough resources available.", new ErrorResources(R.string.not_enough_resources_available,false));
		errorResourceMap.put("Not enough silver available.", new ErrorResources(R.string.not_enough_silver_available,false));
		errorResourceMap.put("Not enough gold available.", new ErrorResources(R.string.not_enough_gold_available,false));
		errorResourceMap.put("The name contains forbidden characters", new ErrorResources(R.string.the_name_contains_forbidden_characters,false));
		errorResourceMap.put("The name is blacklisted", new ErrorResources(R.string.the_name_is_blacklisted,false));
		errorResourceMap.put("The name is too long", new ErrorResources(R.string.the_name_is_too_long,false));
		errorResourceMap.put("The name is too short", new ErrorResources(R.string.the_name_is_too_short,false));
		errorResourceMap.put("Internal error.", new ErrorResources(R.string.internal_error,false));
		errorResourceMap.put("Not allowed - Defending units positioned at the destination habitat", new ErrorResources(R.string.not_allowed_defending_units_positioned_at_the_destination_habitat,false));
		errorResourceMap.put("Not allowed - destination's player is in vacation mode", new ErrorResources(R.string.castle_is_protected_by_vacation_protection,false));
		errorResourceMap.put("No response from login server.", new ErrorResources(R.string.no_response_from_login_server,false));
		// Only the bare word "Error" matches; longer text that merely starts with it falls through
		// to the raw-text path.
		errorResourceMap.put("Error", new ErrorResources(R.string.error,false));
		errorResourceMap.put("Login does not exist.", new ErrorResources(R.string.login_does_not_exist,false));
		// This key is lower-case, so "Login invalid" with a capital L would not match and would be
		// shown raw.
		errorResourceMap.put("login invalid", new ErrorResources(R.string.login_invalid,false));
		errorResourceMap.put("No session.", new ErrorResources(R.string.no_session,false));
		// Entries flagged true must have a matching branch in getErrorMessage. Otherwise they
		// reach the final else and get formatted with the habitat's troop range. The %d and %@ in
		// these keys are literal characters, so they match only text that still contains the
		// unfilled template.
		errorResourceMap.put("You need %d but have only %d.\nDo you want to buy more %@?", new ErrorResources(R.string.you_need_but_have_only_ndo_you_want_to_buy_more,true));
		// Resolved in getErrorMessage by the is_offline branch, which fills the world-name
		// placeholder with the selected world's name.
		errorResourceMap.put("\"%@\" is offline!", new ErrorResources(R.string.is_offline,true));
		// Like the offline, maintenance and full entries, this is filled with
		// Worlds.current.selected.name, not with any name carried in the incoming text.
		errorResourceMap.put("Please enter a nickname for the world \"%@\".", new ErrorResources(R.string.please_enter_a_nickname_for_the_world,true));
		errorResourceMap.put("\"%@\" is in maintenance!", new ErrorResources(R.string.is_in_maintenance,true));
		errorResourceMap.put("\"%@\" is full!", new ErrorResources(R.string.is_full,true));
		// Both placeholders are filled from Session.current.player.nick in getErrorMessage, so the
		// suggested name equals the taken name.
		errorResourceMap.put("The name \"%@\" is already taken. A possible name is \"%@\".", new ErrorResources(R.string.the_name_is_already_taken_a_possible_name_is,true));
		// Shares please_enter_content with the "Please enter content" key, so both prompts show
		// the same localized text.
		errorResourceMap.put("Please enter a message.", new ErrorResources(R.string.please_enter_content,false));
		errorResourceMap.put("No such report published", new ErrorResources(R.string.no_such_report_published,false));
		errorResourceMap.put("The login is not connected to this world", new ErrorResources(R.string.the_login_is_not_connected_to_this_world,false));
		errorResourceMap.put("The login is locked because of several login attempts with a wrong password.", new ErrorResources(R.string.the_login_is_locked_because_of_several_login_attempts_with_a_wrong_password,false));
		errorResourceMap.put("Could not create login.", new ErrorResources(R.string.could_not_create_login,false));
		errorResourceMap.put("Could not create player.", new ErrorResources(R.string.could_not_create_player,false));
		errorResourceMap.put("Already requested password in the last two hours.", new ErrorResources(R.string.already_requested_password_in_the_last_two,false));
		// The world name sits between the Unicode low and high double quotation marks, and
		// incoming text must use those exact characters to match.
		errorResourceMap.put("Do you want to start a new game on server \u201e%@\u201c?", new ErrorResources(R.string.do_you_want_to_start_a_new_game_on_server,true));
		errorResourceMap.put("Do you want to delete this game on server \u201e%@\u201c?", new ErrorResources(R.string.do_you_want_to_delete_this_game_on_server,true));
		errorResourceMap.put("Not enough units.", new ErrorResources(R.string.not_enough_units,false));
		errorResourceMap.put("No market available.", new ErrorResources(R.string.no_market_available,false));
		errorResourceMap.put("The email has already been used", new ErrorResources(R.string.the_email_has_already_been_used,false));
		errorResourceMap.put("No selection", new ErrorResources(R.string.no_selection,false));
		errorResourceMap.put("Select at least one castle", new ErrorResources(R.string.select_at_least_one_castle,false));
		errorResourceMap.put("Vacation mode is already active", new ErrorResources(R.string.vacation_mode_is_already_active,false));
		errorResourceMap.put("There are no more vacation hours remaining", new ErrorResources(R.string.there_are_no_more_vacation_remaining,false));
		errorResourceMap.put("Minimum vacation time is not reached", new ErrorResources(R.string.minimum_vacation_time_is_not_reached,false));
		errorResourceMap.put("The search text you entered is too short.", new ErrorResources(R.string.the_search_text_you_entered_is_too_short,false));
		// No explicit branch handles this id, so it is the entry that reaches the final else and
		// gets the habitat's maximum troop distance as its single %d value.
		errorResourceMap.put("No actions available. Castle is too far away. Troops of selected castle are only trained for distances up to %d fields.", new ErrorResources(R.string.no_actions_available_castle_is_too_far_away_troops_of_selected_castle_are_only_trained_for_distances_up_to_fields,true));
		errorResourceMap.put("Cannot defend renegade habitat", new ErrorResources(R.string.cannot_defend_renegade_habitat,false));
		errorResourceMap.put("Please assign more transport units or reduce the amount of resources.", new ErrorResources(R.string.please_assign_more_transport_units_or_reduce_the_amount_of_resources,false));
		// Matched character for character, exactly as written here.
		errorResourceMap.put("Insuffient Capacity", new ErrorResources(R.string.insuffient_capacity,false));
	}

	/**
	 * Holds one of two shapes: a resource-backed entry with a nonzero stringID and null msg, or a
	 * raw entry with stringID 0 and the original text in msg. The fields are public and mutable,
	 * and map entries are shared, so changing one alters every later lookup of that key.
	 */
	public static class ErrorResources {
		/**
		 * Zero marks "no resource" and is what getErrorMessage tests to choose the raw path;
		 * generated Android resource ids are never 0.
		 */
		public int stringID;
		/**
		 * When true, getErrorMessage must supply format arguments, chosen by comparing stringID
		 * against known ids.
		 */
		public boolean mustFormat;
		/**
		 * Set only by the raw-text constructor; entries built with a resource id leave it null.
		 */
		public String msg;
		
		public ErrorResources(int id, boolean formatted) {
			stringID = id;
			mustFormat = formatted;
		}

		/**
		 * Fallback for text with no map entry; stringID 0 and mustFormat false make
		 * getErrorMessage return this text unchanged.
		 */
		public ErrorResources(String msg) {
			this.msg = msg;
			stringID = 0;
			mustFormat = false;
		}
	}

	/**
	 * Returns the shared map instance on a hit and a fresh raw wrapper on a miss. For example,
	 * "Not enough gold" yields not_enough_gold with no formatting, while "Not enough gold!" misses
	 * and yields id 0 with msg "Not enough gold!". HashMap accepts a null key, so null also misses
	 * and gives a raw entry whose msg is null.
	 */
	public static ErrorResources getError(String errorID) {
		ErrorResources returnError = errorResourceMap.containsKey(errorID) ? errorResourceMap.get(errorID) : new ErrorResources(errorID);
		
		return returnError;
	}
	
	/**
	 * Resolves errorId through getError, then branches on stringID and mustFormat. For example,
	 * "\"%@\" is full!" maps to is_full with the flag set, so the result is that resource
	 * formatted with the selected world's name. An unknown string such as "Timeout" comes back as
	 * "Timeout" itself.
	 */
	public static String getErrorMessage(String errorId, BkContext context) {
		String msg;
		ErrorResources errorResource = ErrorMessages.getError(errorId);
		
		// unknown errors carry their raw text instead of a string resource
		if (errorResource.stringID == 0) {
			// This is null when errorId was null, because the raw wrapper then stores null.
			msg = errorResource.msg;
		}
		else if (errorResource.mustFormat == true) {
			// Each branch compares against a resource id rather than the key, so a new formatted
			// key that reuses one of these ids gets that branch's arguments.
			if (errorResource.stringID == R.string.you_need_but_have_only_ndo_you_want_to_buy_more) {
				// Passes the current player's gold for both numeric arguments.
				msg = context.getString(errorResource.stringID, Session.current.player.gold, Session.current.player.gold);
			} else if (errorResource.stringID == R.string.is_offline) {
				// This branch and the other world-name branches below all pass the same single
				// argument, the name of the currently selected world.
				msg = context.getString(errorResource.stringID, Worlds.current.selected.name);
			} else if (errorResource.stringID == R.string.please_enter_a_nickname_for_the_world) {
				msg = context.getString(errorResource.stringID, Worlds.current.selected.name);
			} else if (errorResource.stringID == R.string.is_in_maintenance) {
				msg = context.getString(errorResource.stringID, Worlds.current.selected.name);
			} else if (errorResource.stringID == R.string.is_full) {
				msg = context.getString(errorResource.stringID, Worlds.current.selected.name);
			} else if (errorResource.stringID == R.string.the_name_is_already_taken_a_possible_name_is) {
				// Passes the player's nick as both the taken name and the suggested name.
				msg = context.getString(errorResource.stringID, Session.current.player.nick, Session.current.player.nick);
			} else if (errorResource.stringID == R.string.do_you_want_to_start_a_new_game_on_server) {
				msg = context.getString(errorResource.stringID, Worlds.current.selected.name);
			} else if (errorResource.stringID == R.string.do_you_want_to_delete_this_game_on_server) {
				msg = context.getString(errorResource.stringID, Worlds.current.selected.name);
			} else {
				// the remaining formatted message, the distance limit, takes the habitat's troop range
				msg = context.getString(errorResource.stringID, context.session.getHabitat().getMaxTroopDistance());
			}
		} else {
			// Reached for every map entry whose flag is false; it loads the localized string with
			// no format arguments.
			msg = context.getString(errorResource.stringID);
		}
		return msg;
	}
}

/*
 * Maps an alliance permission bitmask to the drawable and string resource shown for it. Both
 * methods test the bits in the same fixed order and return at the first match, so a mask holding
 * several permissions shows only the earliest-tested one. The value -1 is answered like the
 * disband permission.
 */
package com.dorrefen.bk.util;

import com.dorrefen.bk.R;

public class PermissionUtils {
	public static int getPermissionPictureResource(int alliancePermission) {
		// -1 is handled before any bit is tested, so it gets the disband icon whatever bits it
		// holds.
		if (alliancePermission == -1) {
			return  R.drawable.permission32;
		} else if ((alliancePermission & AlliancePermissions.PERMISSION_DISBAND_ALLIANCE.getValue()) > 0) {
			return R.drawable.permission32;
		} else if ((alliancePermission & AlliancePermissions.PERMISSION_CHANGE_PERMISSION.getValue()) > 0) {
			return R.drawable.permission32;
		} else if ((alliancePermission & AlliancePermissions.PERMISSION_DISMISS_PLAYER.getValue()) > 0) {
			// Example: a mask with the dismiss-player and mass-mail bits returns permission02,
			// because dismiss is tested first.
			return R.drawable.permission02;
		} 
		// Every branch above returns, so this separate if acts just like a further else-if.
		if ((alliancePermission & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS.getValue()) > 0) {
			return R.drawable.permission16;
		} else if ((alliancePermission & AlliancePermissions.PERMISSION_MODERATE_FORUM.getValue()) > 0) {
			return R.drawable.permission04;
		} else if ((alliancePermission & AlliancePermissions.PERMISSION_MASS_MAIL.getValue()) > 0) {
			return R.drawable.permission08;
		} else if ((alliancePermission & AlliancePermissions.PERMISSION_INVITE_PLAYER.getValue()) > 0) {
			return R.drawable.permission01;
		} else {
			return R.drawable.permission0;
		}
	}
	
	public static int getPermissionStringResource(int alliancePermission) {
		if (alliancePermission == -1) {
			return R.string.disband_alliance;
		} else if ((alliancePermission & AlliancePermissions.PERMISSION_DISBAND_ALLIANCE.getValue()) > 0) {
			return R.string.disband_alliance;
		} else if ((alliancePermission & AlliancePermissions.PERMISSION_CHANGE_PERMISSION.getValue()) > 0) {
			return R.string.change_permission;
		} else if ((alliancePermission & AlliancePermissions.PERMISSION_DISMISS_PLAYER.getValue()) > 0) {
			return R.string.dismiss_player;
		} else if ((alliancePermission & AlliancePermissions.PERMISSION_DIPLOMATIC_RELATIONS.getValue()) > 0) {
			return R.string.diplomacy;
		} else if ((alliancePermission & AlliancePermissions.PERMISSION_MODERATE_FORUM.getValue()) > 0) {
			return R.string.moderate_forum;
		} else if ((alliancePermission & AlliancePermissions.PERMISSION_MASS_MAIL.getValue()) > 0 ) {
			return R.string.mass_mail;
		} else if ((alliancePermission & AlliancePermissions.PERMISSION_INVITE_PLAYER.getValue()) > 0) {
			return R.string.invite_player;
		} else {
			// Reached for 0 or for a mask with none of the listed bits set.
			return R.string.no_permissions;
		}
	}
}

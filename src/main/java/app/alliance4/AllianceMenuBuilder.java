/*
 * Builds the alliance menu as a list of SectionItems whose integer types are the constants
 * declared here, which the event listener and the section binder both switch on. populateMenu
 * reads the player, the game config and the device screen spec from the context. It then chooses
 * between a full menu for alliance members and an apply-and-form screen for players without an
 * alliance. getViewType maps each type to the cell factory that creates its view. The payload
 * stored with each item is what the binder and listener later cast it to.
 */
package app.alliance4;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.util.AlliancePermission;
import com.dorrefen.common.IDeviceProfile.ScreenSpec;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;
import java.util.List;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

/**
 * The type values 0 to 17 are ids shared by all three alliance classes, so changing one means
 * updating every switch that uses it.
 */
public class AllianceMenuBuilder extends BaseSection {

	// Cells
	public static final int ALLIANCE_PROFILE = 0;
	public static final int ALLIANCE_MEMBER = 1;
	/**
	 * The points row is display-only: it is built not selectable, and the event listener has no
	 * case for it.
	 */
	public static final int ALLIANCE_POINTS = 2;
	public static final int ALLIANCE_RANKING = 3;
	public static final int ALLIANCE_CHAT = 4;
	public static final int ALLIANCE_FORUM = 5;
	public static final int ALLIANCE_REPORT = 6;
	public static final int ALLIANCE_CASTLE_RESERVATION = 7;
	public static final int ALLIANCE_DIPLOMACY = 8;
	public static final int ALLIANCE_INVITATIONS = 9;
	public static final int ALLIANCE_DISBAND = 10;
	public static final int ALLIANCE_LEAVE = 11;
	/**
	 * The form row is the only type backed by the input factory and the only type the listener
	 * handles on text submit.
	 */
	public static final int ALLIANCE_FORM = 12;
	public static final int ALLIANCE_RANKINGS_APPLICATION = 13;
	public static final int ALLIANCE_CLASHES = 14;
	public static final int ALLIANCE_APPLICATION = 15;
	public static final int ALLIANCE_ONLY_RANKINGS = 16;
	public static final int ALLIANCE_HELP = 17;

	

	/**
	 * Every constant above maps to one of three factories, and any other value returns null.
	 */
	@Override
	public SectionCellFactory getViewType(int itemType) {
		switch (itemType) {
			case ALLIANCE_PROFILE:
			case ALLIANCE_MEMBER:
			case ALLIANCE_POINTS:
			case ALLIANCE_RANKING:
			case ALLIANCE_CHAT:
			case ALLIANCE_FORUM:
			case ALLIANCE_REPORT:
			case ALLIANCE_CASTLE_RESERVATION:
			case ALLIANCE_DIPLOMACY:
			case ALLIANCE_INVITATIONS:
			case ALLIANCE_RANKINGS_APPLICATION:
			case ALLIANCE_CLASHES:
			case ALLIANCE_APPLICATION:
			case ALLIANCE_ONLY_RANKINGS:
			case ALLIANCE_HELP:
				return SectionCellFactory.spacerFactory;
			case ALLIANCE_DISBAND:
			case ALLIANCE_LEAVE:
				return SectionCellFactory.buttonFactory;
			case ALLIANCE_FORM:
				return SectionCellFactory.inputFactory;
			default:
				return null;
		}
	}

	/**
	 * Assigns a fresh list on each call, so calling it again rebuilds the menu instead of
	 * appending to it.
	 */
	public void populateMenu(BkContext context) {
		this.items = new ArrayList<>();
		Player player = context.session.player;
		Alliance alliance = player.getAlliance();
		int alliancePermissions = player.getAlliancePermissions();
		GameConfig gameConfig = context.session.settings;

		// Alliance membership decides the whole layout; the two branches share only the spacer and
		// info-text helpers.
		if (player.hasAlliance()) { // alliance data
			// if we are in a alliance we render the following items in the listView
			this.items.add(SectionItem.SectionItems.spacer());
			// Every member row carries the same Alliance as its payload, except the clashes row.
			this.items.add(newObjectItem(ALLIANCE_PROFILE, alliance).build());
			this.items.add(newObjectItem(ALLIANCE_MEMBER, alliance).build());
			this.items.add(newObjectItem(ALLIANCE_POINTS, alliance).setSelectable(false).build());
			
			// Don't show the UserRanking category link if user rankings are filtered
			if (gameConfig.rankingsFiltered) {
				// Exactly one of the two ranking rows is added, and the listener sends each to a
				// different screen.
				this.items.add(newObjectItem(ALLIANCE_ONLY_RANKINGS, alliance).build());
			}
			else {
				this.items.add(newObjectItem(ALLIANCE_RANKING, alliance).build());
			}
			
			if (gameConfig.chatEnabled) {
				this.items.add(newObjectItem(ALLIANCE_CHAT, alliance).build());
			}
			// The forum row appears only when the device reports the MOBILE screen spec.
			if(ScreenSpec.MOBILE.equals(context.deviceProfile.getScreenSpec())) {
				this.items.add(newObjectItem(ALLIANCE_FORUM, alliance).build());
			}
			// This flag is negative, so the reports row is shown whenever reportsDisabled is
			// false.
			if(!gameConfig.reportsDisabled) {
				this.items.add(newObjectItem(ALLIANCE_REPORT, alliance).build());
			}
			if (gameConfig.reservationsEnabled) {
				this.items.add(newObjectItem(ALLIANCE_CASTLE_RESERVATION, alliance).build());
			}
			if(gameConfig.isAllianceHelpEnabled()) {
				this.items.add(newObjectItem(ALLIANCE_HELP, alliance).build());
			}
			if (gameConfig.clashesEnabled) {
				// If the game config allows clashes we render the clashes item
				Alliance a = player.getAlliance();

				// Each clash array counts as zero when it is null. For example, 2 daily, a null
				// period array and 1 weekly give 2 + 0 + 1 = 3.
				boolean hasDaily = a.getDailyClashes() != null;
				int dailyCount = hasDaily ? a.getDailyClashes().length : 0;

				boolean hasPeriod = a.getPeriodClashes() != null;
				int periodCount = hasPeriod ? a.getPeriodClashes().length :0;
				
				boolean hasWeekly = a.getWeeklyClashes() != null;
				int weeklyCount = hasWeekly ? a.getWeeklyClashes().length :0;
				int runningClashes = dailyCount + periodCount + weeklyCount;
				// This row's payload is the Integer total, not the alliance, and the binder
				// unboxes it as the displayed count.
				this.items.add(newObjectItem(ALLIANCE_CLASHES, runningClashes).build());
			}
			
			this.items.add(newObjectItem(ALLIANCE_DIPLOMACY, alliance).build());
			this.items.add(newObjectItem(ALLIANCE_INVITATIONS, alliance).build());
			// Disband is added only when the permission is granted, while leave is added for every
			// member.
			if (AlliancePermission.PERMISSION_DISBAND_ALLIANCE.isGranted(alliancePermissions)) {
				this.items.add(newObjectItem(ALLIANCE_DISBAND, alliance).build());
			}
			this.items.add(newObjectItem(ALLIANCE_LEAVE, alliance).build());
		} else { // no alliance data
			// get unapproved alliance list
			List<PublicAlliance> alliances = player.getAllianceApplications();
			// Info-text and spacer rows are built by SectionItems helpers, not by newObjectItem.
			this.items.add(SectionItem.SectionItems.infoText(context.getString(R.string.apply_for_an_alliance)));
			// show alliance rankings
			this.items.add(newObjectItem(ALLIANCE_RANKINGS_APPLICATION, gameConfig.rankingsFiltered).build());

			this.items.add(SectionItem.SectionItems.infoText(context.getString(R.string.form_a_new_alliance)));

			// show the option to create a new alliance
			this.items.add(newObjectItem(ALLIANCE_FORM, alliance).build());

			// The applications block is added only for a non-null, non-empty list: a spacer, a
			// heading and one row per PublicAlliance.
			if (alliances != null && !alliances.isEmpty()) {
				this.items.add(SectionItem.SectionItems.spacer());
				this.items.add(SectionItem.SectionItems.infoText(context.getString(R.string.application_sent)));

				for (PublicAlliance a : alliances) {
					this.items.add(newObjectItem(ALLIANCE_APPLICATION, a).build());
				}
			}
		}
	}

}

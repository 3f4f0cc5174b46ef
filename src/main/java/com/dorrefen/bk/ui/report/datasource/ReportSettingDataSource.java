/*
 * Builds the list rows for the report-notification settings from the player's bit mask and tracks
 * which settings are on. loadSettings decodes the mask into a ReportSettingList, where each
 * ReportSetting stands for one bit. It then creates one row per setting and records the ordinals
 * of the active ones, while getActiveMask turns the flags back into a mask. The flags live on the
 * shared enum constants, so every list sees the state written by the most recent decode.
 */
package com.dorrefen.bk.ui.report.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.common.list.ListDataSource;
import com.dorrefen.bk.ui.common.list.RowFactory;
import com.dorrefen.bk.ui.view.HabitatListController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ReportSettingDataSource extends ListDataSource {

	private ReportSettingList settingList;

	/**
	 * Ordinals of the settings that were active at the last loadSettings. Each load replaces it
	 * with a new set, so a reference taken earlier keeps the old contents.
	 */
	private Set<Integer> activeSettings = new HashSet<Integer>();
	
	public Set<Integer> getActiveSettings() {
		return activeSettings;
	}

	public void loadSettings(final BkContext context) {
		settingList = new ReportSettingList(context.gameModel.player.getReportSettings());
		activeSettings = new HashSet<Integer>();

		// One row per setting, in enum declaration order rather than bit order; each row handler
		// gets the setting's ordinal and the shared list.
		rows = new ArrayList<>(settingList.size());

		for (final ReportSetting setting : settingList) {
			rows.add(RowFactory.create(HabitatListController.class,
					new ReportSettingRowHandler(this, setting.ordinal(), settingList), false, 0));
			if (setting.isActive) {
				activeSettings.add(setting.ordinal());
			}
		}
	}
	
	public ReportSettingList getSettingList() {
	    return settingList;
	}

	public enum ReportSetting {
		ATTACK_WARNING(1, R.drawable.transit_defense, R.string.attack_warning), // 2^1
		LOST_FOREIGN_DEFENDER(9, R.drawable.transit_defense, R.string.lost_foreign_defenders), // 2^9
		BATTLE_ROUND_FINISHED(8, R.drawable.transit_attack, R.string.battle_report), // 2^8
		CONQUEST(11, R.drawable.transit_attack, R.string.successful_conquest), // 2^11
		CONQUEST_FAILED(10, R.drawable.transit_attack, R.string.failed_conquest), // 2^10
		TRANSIT_FINISHED(6, R.drawable.trade, R.string.transit_report), // 2^6
		DELIVERED_RESOURCES(14, R.drawable.trade, R.string.delivered_resources), // 2^14
		KNOWLEDGE_RESEARCHED(3, R.drawable.research, R.string.knowledge_researched_report), // 2^3
		MISSION_FINISHED(2, R.drawable.mission, R.string.mission_report), // 2^2
		SPY_FINISHED(7, R.drawable.transit_spy, R.string.spy_report), // 2^7 
		SPY_CAPTURED(13, R.drawable.spy_captured, R.string.spy_captured_report); // 2^13
		
		public final long value;
		public final int textResId; 
		public final int iconResId; 
		/**
		 * Mutable state on the enum constant itself, so it is shared by every ReportSettingList
		 * and overwritten by each one's constructor.
		 */
		boolean isActive;
		
		private ReportSetting(int offset, int iconResId, int textResId) {
			// offset is a bit position: CONQUEST with offset 11 gets value 2048, and SPY_CAPTURED
			// with offset 13 gets 8192.
			this.value = (1 << offset);
			this.iconResId = iconResId;
			this.textResId = textResId;
			this.isActive = false;
		}
		
		@Override
		public String toString() {
			return name() + " - " + (isActive ? "YES" : "NO");
		}
	}

	public static class ReportSettingList extends ArrayList<ReportSetting> {

		public ReportSettingList(int settingsBitMask) {
			super(ReportSetting.values().length);
			for (ReportSetting s : ReportSetting.values()) {
				// A setting is active when its bit is set: mask 514 (512 + 2) turns on
				// ATTACK_WARNING and LOST_FOREIGN_DEFENDER and turns every other setting off.
				s.isActive = (long) ( settingsBitMask & s.value ) != 0;
				add(s);
			}
		}
		
		public int getActiveMask() {
			int mask = 0;
			for (ReportSetting s : this) {
				if (s.isActive) {
					// value fits in an int because the highest offset is 14; ORing the active
					// values rebuilds the mask, e.g. 514 for the two settings above.
					mask = mask | (int) s.value;
				}
			}
			return mask;
		}
	}
}

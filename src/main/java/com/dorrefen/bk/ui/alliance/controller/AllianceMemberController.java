/*
 * Shows an alliance's member list with a radio group that sorts members by points, nickname or
 * permission. The alliance comes from the "alliance" argument; if its members are not loaded yet,
 * the controller requests it again and swaps in the cached copy when the request calls back. The
 * chosen sort is kept in a field so the same button is checked again when the view is rebuilt.
 * Each section build hands the alliance, sorted players and context to one shared adapter.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.view.View;
import android.widget.RadioButton;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.alliance.adapter.AllianceMemberAdapter;
import app.alliance3.AllianceMemberEventListener;
import app.alliance3.AllianceMemberSection;
import com.dorrefen.bk.ui.common.controller.BaseSectionController;
import com.dorrefen.bk.ui.common.section.Section;

import java.util.ArrayList;
import java.util.List;

public class AllianceMemberController extends BaseSectionController {

	enum SortingLogic {
		POINTS, NICKNAME, PERMISSION
	}

	private AllianceMemberAdapter adapter;
	private RadioButton pointsButton;
	private RadioButton nicknameButton;
	private RadioButton permissionButton;
	PublicAlliance alliance;
	/**
	 * Null until the first view; createSections sets it from the checked button and onViewCreated
	 * reads it back.
	 */
	private SortingLogic sortingLogic;

	@Override
	public void onCreate() {
		super.onCreate();
		setTitle(R.string.members);
	}

	@Override
	public void onViewCreated() {
		pointsButton = radioGroup.addButton(this.getActivity(), getContext().getString(
				R.string.points));
		nicknameButton = radioGroup.addButton(this.getActivity(), getContext().getString(
				R.string.nickname));
		permissionButton = radioGroup.addButton(this.getActivity(), getContext().getString(
				R.string.permission));

		alliance = (PublicAlliance) this.getArguments().getSerializable(
				"alliance");
		if (sortingLogic == null) {
			sortingLogic = SortingLogic.POINTS;
		}

		// Stays -1 only if sortingLogic matched no constant, which the null default above rules
		// out.
		int id = -1;
		if (SortingLogic.POINTS.equals(sortingLogic)) {
			id = pointsButton.getId();
		} else if (SortingLogic.NICKNAME.equals(sortingLogic)) {
			id = nicknameButton.getId();
		} else if (SortingLogic.PERMISSION.equals(sortingLogic)) {
			id = permissionButton.getId();
		}
		radioGroup.checkButton(id);

		radioGroup.setVisibility(View.VISIBLE);

		// Called last so the buttons exist and one is checked before the base class continues;
		// createSections relies on that checked id.
		super.onViewCreated();
	}

	@Override
	protected void createAdapter() {
		this.adapter = new AllianceMemberAdapter();
	}

	@Override
	protected List<Section> createSections() {
		Players players = null;
		int checkedId = radioGroup.getCheckedRadioButtonId();

		// While not loaded, players stays null for this build and the adapter receives no players.
		if (!alliance.isFullyLoaded()) {
			// members are not loaded yet, fetch the alliance again
			requestHelper.loadAlliance(this.getActivity(),
					alliance
							.getId(), new Runnable() {

						@Override
						public void run() {

							PublicAlliance updatedAlliance = AllianceMemberController.this
									.getSession().allianceCache
											.findAlliance(alliance
													.getId());

							// If the cache has no entry, the old partly loaded alliance is kept.
							if (updatedAlliance != null) {
								alliance = updatedAlliance;
							}
						}
					});

		} else {
			// A checked id matching no button leaves players null and keeps the previous
			// sortingLogic.
			if (checkedId == this.pointsButton.getId()) {
				players = this.alliance.getMembers().sortByPoints();
				sortingLogic = SortingLogic.POINTS;
			} else if (checkedId == this.nicknameButton.getId()) {
				players = this.alliance.getMembers().sortByNickname(getContext());
				sortingLogic = SortingLogic.NICKNAME;
			} else if (checkedId == this.permissionButton.getId()) {
				players = this.alliance.getMembers().sortByPermission();
				sortingLogic = SortingLogic.PERMISSION;
			}
		}

		this.adapter.setAlliance(this.alliance);
		this.adapter.setPlayers(players);
		this.adapter.setContext(getContext());

		List<Section> sections = new ArrayList<Section>();

		// The section and its listener share the adapter made in createAdapter.
		sections.add(new AllianceMemberSection(adapter, getActivity(), new AllianceMemberEventListener(this,
				adapter)));

		return sections;
	}
}

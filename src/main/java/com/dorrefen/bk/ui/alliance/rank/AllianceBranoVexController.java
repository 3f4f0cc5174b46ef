/*
 * Alliance ranking built on BranoVexController, which pages through the list with loadRanking,
 * getCenterRank and rankOf and fills the rankings field. A two-item switch in the header picks
 * points or average points. A change sets byAverage and calls onLoad again, so the same hooks then
 * fetch and position the other list. createSections passes the entries and the depth to the source
 * and marks allianceId. Tapping an entry opens that alliance's profile.
 */
package com.dorrefen.bk.ui.alliance.rank;

import android.os.Bundle;
import android.widget.RadioGroup;

import app.pelnefen.RankingEntry;

import branovex.BranoVexSection;
import branovex.BranoVexSource;
import branovex.LegacyRankingEventListener;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.alliance.profile.AllianceProfileController;
import com.dorrefen.bk.ui.common.controller.BranoVexController;
import com.dorrefen.bk.ui.common.controller.SwitchGroupController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import sectionlist.SectionItem;

/**
 * The alliance ranking by points or by average points (switch on top), opened around the rank
 * of a given alliance, which is shown in red.
 */
public class AllianceBranoVexController extends BranoVexController
        implements SwitchGroupController.ItemProvider, SwitchGroupController.CheckedChangeListener {

    /**
     * Stays -1 when no alliance was passed; it goes to the section as the alliance to highlight.
     */
    private int allianceId = -1;
    /**
     * Rank around which the points ranking opens; never below 1.
     */
    private int rank = 1;
    private boolean byAverage;
    private BranoVexSource rankingSource;
    private LegacyRankingEventListener rankingListener;
    private SwitchGroupController modeSwitch;

    @Override
    public String getControllerName() {
        return "AllianceBranoVexController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.ranking;
    }

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        // Expects the alliance itself, serialized under "alliance"; when the arguments or the
        // alliance are missing, the defaults above stay.
        PublicAlliance alliance = args != null ? (PublicAlliance) args.getSerializable("alliance") : null;
        if (alliance != null) {
            this.allianceId = alliance.getId();
            // Clamped, so a reported rank of 0 opens the list at rank 1.
            this.rank = Math.max(1, alliance.getRank());
        }
    }

    @Override
    protected void initDataSources() {
        this.rankingSource = new BranoVexSource();
        this.rankingListener = new LegacyRankingEventListener(this);
    }

    @Override
    public void onViewCreated() {
        // The switch is created and set to the points item before super.onViewCreated runs, so
        // modeSwitch already exists for onCheckedChanged. Selecting points matches the initial
        // byAverage of false, so it starts no extra load.
        this.modeSwitch = new SwitchGroupController(getActivity().getLayoutInflater(), getHeaderContainer(), this, this);
        this.modeSwitch.check(0);
        super.onViewCreated();
    }

    @Override
    public SwitchGroupController.RadioItem[] getItems() {
        return new SwitchGroupController.RadioItem[] {
                new SwitchGroupController.TextRadioItem(Boolean.FALSE, getString(R.string.points)),
                new SwitchGroupController.TextRadioItem(Boolean.TRUE, getString(R.string.average_points)) };
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The mode comes from the selected item's data (TRUE means average). Picking the mode
        // already shown does nothing, so only a real change reloads.
        boolean average = Boolean.TRUE.equals(this.modeSwitch.getSelectedData());
        if (average != this.byAverage) {
            this.byAverage = average;
            onLoad();
        }
    }

    @Override
    protected int getCenterRank() {
        // The average ranking always opens at rank 1, because the rank read from the arguments is
        // the points rank.
        return this.byAverage ? 1 : this.rank;
    }

    @Override
    protected List loadRanking(BkSession session, int start, int end) throws NetworkException {
        return session.loadAllianceRanking(start, end, this.byAverage);
    }

    @Override
    protected int rankOf(Object entry) {
        RankingEntry rankingEntry = (RankingEntry) entry;
        // Returns the rank field that matches the current mode, so paging lines up with the list
        // being shown.
        return this.byAverage ? rankingEntry.rankAverage : rankingEntry.rank;
    }

    @Override
    public void onRankingSelected(SectionItem item) {
        RankingEntry entry = (RankingEntry) item.getPayload();
        if (entry != null) {
            AllianceProfileController.show(this, entry.entryId);
        }
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        // rankings is filled by the base class; while it is empty, no section is built.
        if (this.rankings.isEmpty()) {
            return sections;
        }
        this.rankingSource.setRankings(this.rankings);
        this.rankingSource.setDepth(getDepth());
        this.rankingSource.populate(getContext());
        sections.add(new BranoVexSection(this.rankingSource, getSectionContext(), this.byAverage, this.allianceId, this.rankingListener));
        return sections;
    }
}

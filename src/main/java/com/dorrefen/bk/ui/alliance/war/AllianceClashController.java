/*
 * Shows the alliance's clashes as one list whose content depends on a two-way switch in the
 * header: attack or defense. onLoad starts a network request that loads the clashes into the
 * session's database, and its onFinish rebuilds the sections. Toggling the switch also rebuilds
 * them. Each rebuild takes the three lists of clashes from the database (battles, transits and
 * support bridges) and keeps the last non-null list of each kind in an array. It passes sorted
 * copies to the section builder together with the selected type, and wraps the result in one cell
 * binder.
 */
package com.dorrefen.bk.ui.alliance.war;

import android.widget.RadioGroup;

import alliance.ClashCellBinder;
import alliance.ClashEventListener;
import alliance.ClashSectionBuilder;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.alliance.AllianceClash;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.controller.SwitchGroupController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import network.NetworkRequest;

/**
 * The running clashes of the alliance: attacks by its members or attacks on them (switch on top),
 * grouped into battles, transits and support bridges.
 */
public class AllianceClashController extends ListViewController
        implements SwitchGroupController.ItemProvider, SwitchGroupController.CheckedChangeListener {

    private ClashSectionBuilder clashBuilder;
    private ClashEventListener clashListener;
    private SwitchGroupController typeSwitch;
    /** The database hands each list of clashes out once; the screen keeps what it got. */
    private final List[] clashes = new List[3];

    @Override
    public String getTag() {
        return "AllianceClashController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.clashes;
    }

    @Override
    protected void createModels() {
        this.clashBuilder = new ClashSectionBuilder();
        this.clashListener = new ClashEventListener(this);
    }

    @Override
    public void onViewCreated() {
        // The switch is created and set to its first item (attack) before super.onViewCreated
        // runs, so it exists by the time the list first asks for sections.
        this.typeSwitch = new SwitchGroupController(getActivity().getLayoutInflater(), getHeaderContainer(), this, this);
        this.typeSwitch.check(0);
        super.onViewCreated();
    }

    @Override
    public SwitchGroupController.RadioItem[] getItems() {
        return new SwitchGroupController.RadioItem[] {
                new SwitchGroupController.IconRadioItem(AllianceClash.TYPE.ATTACK, R.drawable.transit_attack),
                new SwitchGroupController.IconRadioItem(AllianceClash.TYPE.DEFENSE, R.drawable.transit_defense) };
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The checked id is not used, because createSections reads the selected type from the
        // switch itself.
        reloadSections();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_ALLIANCE");
        addTrackingType("ObType_TRANSIT");
        // A fresh load is requested on every onLoad. Until it finishes, the list shows whatever
        // the database and the kept array already hold.
        loadClashes();
    }

    /**
     * Returns a new sorted list instead of sorting in place, so the lists kept in the array keep
     * their order. A null input gives an empty list.
     */
    private static List<AllianceClash> sorted(List clashes) {
        List<AllianceClash> list = clashes != null ? new ArrayList<AllianceClash>(clashes) : new ArrayList<AllianceClash>();
        Collections.sort(list, AllianceClash.COMPARATOR);
        return list;
    }

    @Override
    protected List createSections() {
        IDatabase database = getSession().database;
        // Falls back to ATTACK while the switch is not yet created or has no selection.
        AllianceClash.TYPE type = this.typeSwitch != null && this.typeSwitch.getSelectedData() != null
                ? (AllianceClash.TYPE) this.typeSwitch.getSelectedData() : AllianceClash.TYPE.ATTACK;
        this.clashBuilder.setClashType(type);
        // Index 0 is battles, 1 is transits and 2 is support bridges, and the same order is used
        // when they are handed to the builder below.
        List[] taken = {database.getBattleClashes(), database.getTransitClashes(), database.getWelveRaClashes()};
        for (int i = 0; i < taken.length; i++) {
            // A null from the database keeps the list from the previous rebuild. For example, if
            // the first rebuild got three transits and a later call to getTransitClashes returns
            // null, the three transits are still shown.
            this.clashes[i] = taken[i] != null ? taken[i] : this.clashes[i];
        }
        this.clashBuilder.setOngoingClashes(sorted(this.clashes[0]));
        this.clashBuilder.setTransitClashes(sorted(this.clashes[1]));
        this.clashBuilder.setWelveRaClashes(sorted(this.clashes[2]));
        this.clashBuilder.buildSections(getContext());
        // All three kinds go into one section through one binder, and the switch only changes the
        // type set on the builder.
        List sections = new ArrayList(1);
        sections.add(new ClashCellBinder(this.clashBuilder, getSectionContext(), this.clashListener, this));
        return sections;
    }

    private void loadClashes() {
        final BkSession session = getSession();
        executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                session.loadClashes();
            }

            @Override
            public void onFinish() {
                reloadSections();
            }
        });
    }
}

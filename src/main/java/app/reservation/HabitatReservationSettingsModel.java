/*
 * Builds the item list for the alliance reservation settings screen and holds the two limits that
 * its sliders edit. buildItems lays out two sliders, then groups for own pending requests,
 * received pending requests and active sharings, each with a heading only when it is non-empty,
 * and last a share button that carries every alliance id already in a sharing. The limits use -1
 * as not yet loaded: buildItems fills them from the alliance, the slider holders overwrite them as
 * the user drags, and resetLimits sets them back to -1 so the next build reloads them.
 */
package app.reservation;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import app.section.cell.SectionCellFactory;
import sectionlist.SectionModel;
import sectionlist.SectionItem;
import sectionlist.ValueHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HabitatReservationSettingsModel extends SectionModel {

    /**
     * -1 means not yet read from the alliance; see buildItems and resetLimits.
     */
    private int playerLimit = -1;
    /**
     * Passed as the slider's payload so the event listener can write into playerLimit; setValue
     * casts to Integer, so any other value type throws ClassCastException.
     */
    private final ValueHolder playerLimitValue = new ValueHolder() {
        @Override
        public Integer getValue() {
            return playerLimit;
        }

        @Override
        public void setValue(final Object value) {
            playerLimit = (Integer)value;
        }
    };

    private int periodLimit = -1;
    private final ValueHolder periodLimitValue = new ValueHolder() {
        @Override
        public Integer getValue() {
            return periodLimit;
        }

        @Override
        public void setValue(final Object value) {
            periodLimit = (Integer)value;
        }
    };

    /**
     * Type 2 maps to a button, types 3 to 5 map to the spacer factory, and every other type,
     * including slider types 0 and 1, gets null.
     */
    @Override
    public SectionCellFactory getViewType(final int type) {
        switch (type) {
            case 2:
                return SectionCellFactory.buttonFactory;
            case 3:
            case 4:
            case 5:
                return SectionCellFactory.spacerFactory;
            default:
                return null;
        }
    }

    public void buildItems(final BkContext context) {
        // Replaces the list on every call, so items from an earlier build are dropped.
        this.items = new ArrayList();

        // Player limit.
        this.items.add(SectionItem.SectionItems.spacer());
        this.items.add(SectionItem.SectionItems.infoText(context.getString(R.string.reservations_per_player)));
        // Only an unset limit is loaded, so a value the user changed survives a rebuild until
        // resetLimits is called.
        if (this.playerLimit == -1) {
            this.playerLimit = context.session.player.getAlliance().getReservationsPerPlayer();
        }
        // Slider items store the holder rather than the number, and use types 0 and 1, the cases
        // that the section and the listener switch on.
        this.items.add(SectionItem.ObjectItems.ofObjectWithType(BkSlider.class, this.playerLimitValue, 0));

        // Max days.
        this.items.add(SectionItem.SectionItems.infoText(context.getString(R.string.reservation_period)));
        if (this.periodLimit == -1) {
            this.periodLimit = context.session.player.getAlliance().getReservationPeriod();
        }
        this.items.add(SectionItem.ObjectItems.ofObjectWithType(BkSlider.class, this.periodLimitValue, 1));

        // Alliances
        int ownAllianceId = context.session.player.getPublicAlliance().getId();
        // Collects the other alliance of every sharing, active or pending, in either direction;
        // this set becomes the share button's payload.
        final Set<Integer> sharedWithAlliances = new HashSet();
        final List<AllianceSharing> sharing = context.session.player.getAlliance().getAllianceSharings();
        boolean hasItem;

        // Own requests
        int index = this.items.size();
        // The list size taken just above marks where the heading is inserted, and it is added only
        // if the group got a row. For example, with 5 items and two pending own requests, the rows
        // land at 5 and 6, then the heading goes in at 5 and shifts them to 6 and 7.
        hasItem = false;
        for (final AllianceSharing share : sharing) {
            if (share.getSourceAllianceId() == ownAllianceId) {
                if(!share.isActive()){
                    hasItem = true;
                    this.items.add(newObjectItem(3, share).setDeletable(true).build());
                }
                // Every outgoing sharing adds its target, whether or not it is active.
                sharedWithAlliances.add(share.getTargetAlliance().getId());
            }
        }
        if (hasItem) {
            this.items.add(index, SectionItem.SectionItems.infoText(context.getString(R.string.own_requests)));
        }

        // Requests
        index = this.items.size();
        hasItem = false;
        for (final AllianceSharing share : sharing) {
            // Every sharing not sent by the own alliance counts as received, and its source joins
            // the set whether or not it is active.
            if (share.getSourceAlliance().getId() != ownAllianceId) {
                if(!share.isActive()){
                    hasItem = true;
                    this.items.add(newObjectItem(4, share).setDeletable(true).build());
                }
                sharedWithAlliances.add(share.getSourceAllianceId());
            }
        }
        if (hasItem) {
            this.items.add(index, SectionItem.SectionItems.infoText(context.getString(R.string.requests)));
        }


        // Active alliances
        index = this.items.size();
        hasItem = false;
        for (final AllianceSharing share : sharing) {
            // Active sharings are listed in both directions and, unlike pending ones, are not
            // marked deletable.
            if (share.isActive()) {
                hasItem = true;
                this.items.add(newObjectItem(5, share).build());
            }
        }
        if (hasItem) {
            this.items.add(index, SectionItem.SectionItems.infoText(context.getString(R.string.active_alliances)));
        }

        // Share button
        this.items.add(SectionItem.SectionItems.spacer());
        // The share button is always the last item and carries the id set collected above.
        this.items.add(newObjectItem(2, sharedWithAlliances).build());
    }

    public int getPlayerLimit() {
        return this.playerLimit;
    }

    public int getPeriodLimit() {
        return this.periodLimit;
    }

    /**
     * Call before buildItems to discard edits and reload both limits from the alliance.
     */
    public void resetLimits() {
        this.periodLimit = -1;
        this.playerLimit = -1;
    }
}

/*
 * Handles taps on battle-round rows and on the row that follows them. Type-0 items carry a Pair of
 * a WelveRa and a zero-based round index. A select tap cycles that round's status, and a right
 * image button tap opens the send-support screen for the bridge's habitat. Type-1 items write
 * their payload plus a session offset into the round holder and rebuild the list. A status change
 * is written back to the entry, cached on the WelveRa, and then the primary and button cells are
 * redrawn.
 */
package com.dorrefen.bk.ui.alliance.welvera;

import android.util.Pair;

import app.listeners.BaseListener;
import app.section.cell.ButtonCell;
import app.section.cell.PrimaryCell;
import app.welvera.WelveRa;
import app.util.AppLogger;

import com.dorrefen.bk.ui.castle.unit.UnitAndResourceController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import java.util.List;

import sectionlist.SectionItem;
import sectionlist.ValueHolder;

public class WelveRaBattleRoundListener extends BaseListener {
    /**
     * Holder written only by type-1 events; this class never reads it back.
     */
    private final ValueHolder roundSlider;

    public WelveRaBattleRoundListener(final ListViewController controller,
                                            final ValueHolder roundSlider) {
        super(controller);
        this.roundSlider = roundSlider;
    }

    /**
     * With habitat access the status cycles SAFE to IN_DANGER to UNCERTAIN to SAFE, and any other
     * status becomes SAFE. Without access only UNCERTAIN and IN_DANGER swap, so a SAFE round stays
     * SAFE. Nothing happens when the bridge has no round list, and index must lie within that
     * list.
     */
    private void cycleStatus(final WelveRa bridge, final int index) {
        final List battleRounds = bridge.getBattleRounds();
        if (battleRounds == null) {
            return;
        }
        WelveRaEntry entry = (WelveRaEntry) battleRounds.get(index);
        // A scratch entry holds the candidate status so the original entry can still be compared
        // with it below.
        WelveRaEntry status = new WelveRaEntry();
        status.setStatus(entry.getStatus());
        if (bridge.canAccessHabitat(this.context)) {
            if (status.getStatus() == WelveRaEntry.Status.SAFE) {
                status.setStatus(WelveRaEntry.Status.IN_DANGER);
            } else if (status.getStatus() == WelveRaEntry.Status.IN_DANGER) {
                status.setStatus(WelveRaEntry.Status.UNCERTAIN);
            } else {
                status.setStatus(WelveRaEntry.Status.SAFE);
            }
        } else {
            if (status.getStatus() == WelveRaEntry.Status.UNCERTAIN) {
                status.setStatus(WelveRaEntry.Status.IN_DANGER);
            } else if (status.getStatus() == WelveRaEntry.Status.IN_DANGER) {
                status.setStatus(WelveRaEntry.Status.UNCERTAIN);
            }
        }

        // Only a real change is stored and cached. For example, a SAFE round tapped without
        // habitat access keeps its status and causes no refresh.
        if (entry.getStatus() != status.getStatus()) {
            entry.setStatus(status.getStatus());
            bridge.addCachedEntry(entry);
            this.controller.refreshViews(PrimaryCell.class, -1);
            this.controller.refreshViews(ButtonCell.class, -1);
        }
    }

    private void showUnits(final WelveRa bridge) {
        UnitAndResourceController.showSendSupport(this.controller, bridge.getHabitat());
    }

    @Override
    public boolean handleEvent(final SectionEvent event) {
        SectionItem item = event.getItem();
        switch (item.getType()) {
            case 0: {
                final PrimaryCell v = (PrimaryCell) event.getView();
                Pair payload = (Pair) item.getPayload();
                WelveRa bridge = (WelveRa) payload.first;
                int index = (Integer) payload.second;
                // The button check runs first, so an event that matches both checks is treated as
                // a button press and the status is not cycled.
                if (v.isRightImageButtonEvent(event)) {
                    showUnits(bridge);
                    return true;
                } else if (v.isSelectEvent(event)) {
                    cycleStatus(bridge, index);
                    return true;
                } else {
                    return false;
                }
            }
            case 1:
                // Example: a payload of 3 with a battleRoundOffset of 2 stores 5. The event is
                // reported as not consumed even though the holder changed.
                this.roundSlider.setValue((Integer) item.getPayload() + this.context.session.settings.battleRoundOffset);
                this.controller.refreshList();
                return false;
            default:
                // Unknown types are logged with an exception for its stack trace but are not
                // thrown, and the event is left unconsumed.
                final String message = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning("WelveRaBattleRoundEventListener", message, new IllegalStateException(message));
                return false;
        }
    }
}

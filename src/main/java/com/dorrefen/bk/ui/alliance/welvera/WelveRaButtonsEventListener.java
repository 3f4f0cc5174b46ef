/*
 * Handles the button rows of a WelveRa screen, where each item type starts one action on the
 * bridge given through setCurrentBridge. The actions are publishing or unpublishing its link,
 * copying the link, reloading it, saving it, and leaving. Server calls run in a NetworkRequest's
 * execute, and onStart applies what execute stored in the request's fields to the shared bridge
 * before refreshing cells. A reload keeps the user's local status edits by copying them onto the
 * fresh data before that data replaces the bridge. Two rows also open help FAQ sections from their
 * right image.
 */
package com.dorrefen.bk.ui.alliance.welvera;

import android.text.TextUtils;

import app.listeners.BaseListener;
import app.section.cell.ButtonCell;
import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;
import app.support.HelpshiftBridge;
import app.welvera.WelveRa;
import app.util.ActivityUtils;
import app.util.AppLogger;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import network.NetworkRequest;

import java.util.HashMap;
import java.util.List;

import sectionlist.SectionItem;

public class WelveRaButtonsEventListener extends BaseListener {
    /**
     * Every action except leaving and the help buttons dereferences this field, so it must be set
     * through setCurrentBridge before those events arrive.
     */
    private WelveRa bridge;

    public WelveRaButtonsEventListener(final ListViewController controller) {
        super(controller);
    }

    /**
     * Fetches the bridge again by its habitat and merges the result into the existing object, so
     * every holder of this reference sees the new data.
     */
    private void reloadBridge() {
        final NetworkRequest loadWelveRa = new NetworkRequest() {
            private WelveRa loaded;

            @Override
            public void execute() throws NetworkException {
                this.loaded = WelveRaButtonsEventListener.this.context.session.viewWelveRa(WelveRaButtonsEventListener.this.bridge.getHabitat(), null);
            }

            @Override
            public void onStart() {
                // A null result leaves the local bridge untouched.
                if (this.loaded != null) {
                    // The order matters. Cached rounds are cleared first, then local statuses are
                    // copied onto the loaded rounds, which caches the changed ones on loaded. Only
                    // after that does copyFrom take loaded's data into the bridge.
                    bridge.clearCachedRounds();
                    WelveRaButtonsEventListener.this.copyChangedEntries(WelveRaButtonsEventListener.this.bridge, this.loaded);
                    WelveRaButtonsEventListener.this.bridge.copyFrom(this.loaded);

                    // The bridge is marked dirty after every successful reload, even when
                    // copyChangedEntries found no differing status.
                    WelveRaButtonsEventListener.this.bridge.setDirty(true);

                    WelveRaButtonsEventListener.this.controller.refreshViews(ButtonCell.class, -1);

                    WelveRaButtonsEventListener.this.controller.refreshViews(PrimaryCell.class, -1);
                }
            }
        };

        this.controller.executeRequest(loadWelveRa);
    }

    /**
     * Leaves the session's current WelveRa, looked up by its habitat id, rather than the bridge
     * field, and then refreshes the whole list.
     */
    private void leaveBridge() {
        final NetworkRequest loadWelveRa = new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                int identifier = WelveRaButtonsEventListener.this.context.session.getCurrentWelveRa().getHabitat().getId();
                WelveRaButtonsEventListener.this.context.session.leaveWelveRa(identifier);
                // The current WelveRa is cleared only if leaveWelveRa returns without throwing.
                WelveRaButtonsEventListener.this.context.session.setCurrentWelveRa(null);
            }

            @Override
            public void onStart() {
                WelveRaButtonsEventListener.this.controller.refreshList();
            }
        };
        this.controller.executeRequest(loadWelveRa);
    }

    private void copyBridgeLink() {
        // The copied flag is set before the link text is copied. Only the type-1 button cells are
        // then redrawn.
        bridge.setCopied(true);

        ActivityUtils.copyDescription(this.context, bridge, R.string.copy_bridge_link);

        this.controller.refreshViews(ButtonCell.class, 1);
    }

    /**
     * Chooses the call by the current published flag. Unpublishing changes local state only when
     * the server reports success. Publishing stores the returned link as the bridge key, marks it
     * published and resets copied. A null or empty link leaves the bridge unchanged.
     */
    private void toggleBridgeLink() {
        if (bridge.isPublished()) {
            final NetworkRequest unpublishSupportBrige = new NetworkRequest() {
                private boolean success;

                @Override
                public void execute() throws NetworkException {
                    this.success = WelveRaButtonsEventListener.this.context.session.unpublishWelveRa(WelveRaButtonsEventListener.this.bridge);
                }

                @Override
                public void onStart() {
                    if (this.success) {
                        WelveRaButtonsEventListener.this.bridge.setPublished(false);
                        WelveRaButtonsEventListener.this.controller.refreshList();
                    }
                }
            };

            this.controller.executeRequest(unpublishSupportBrige);
        } else {
            final NetworkRequest publishWelveRa = new NetworkRequest() {
                private String link;

                @Override
                public void execute() throws NetworkException {
                    this.link = WelveRaButtonsEventListener.this.context.session.publishWelveRa(WelveRaButtonsEventListener.this.bridge);
                }

                @Override
                public void onStart() {
                    if (!TextUtils.isEmpty(this.link)) {
                        WelveRaButtonsEventListener.this.bridge.setKey(this.link);
                        WelveRaButtonsEventListener.this.bridge.setPublished(true);
                        WelveRaButtonsEventListener.this.bridge.setCopied(false);
                        WelveRaButtonsEventListener.this.controller.refreshList();
                    }
                }
            };
            this.controller.executeRequest(publishWelveRa);
        }
    }

    /**
     * Sends the bridge to the server and adopts the saved battle rounds. Clearing the dirty flag
     * marks the local edits as stored, and only type-3 button cells are redrawn.
     */
    private void reloadEntries() {
        final NetworkRequest saveNetworkRequest = new NetworkRequest() {
            private WelveRa saved;

            @Override
            public void execute() throws NetworkException {
                this.saved = WelveRaButtonsEventListener.this.context.session.saveWelveRa(WelveRaButtonsEventListener.this.bridge);
            }

            @Override
            public void onStart() {
                if (this.saved != null) {
                    WelveRaButtonsEventListener.this.bridge.setBattleRounds(this.saved.getBattleRounds());

                    WelveRaButtonsEventListener.this.bridge.setDirty(false);

                    WelveRaButtonsEventListener.this.controller.refreshViews(ButtonCell.class, 3);
                }
            }
        };
        this.controller.executeRequest(saveNetworkRequest);
    }

    private void openHelp() {
        HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_support_bridge_id);
    }

    @Override
    public boolean handleEvent(final SectionEvent aSectionEvent) {
        final SectionItem item = aSectionEvent.getItem();
        // Cast for every item type before the switch, so each view sent here must be an
        // InteractiveCell.
        final InteractiveCell cell = (InteractiveCell) aSectionEvent.getView();
        ButtonCell buttonCell;
        switch (item.getType()) {
            case 0:
                toggleBridgeLink();
                return true;
            case 1:
                item.getPayload();
                copyBridgeLink();
                return true;
            case 2:
                buttonCell = (ButtonCell) cell;
                // A select tap reloads the bridge, and a right image tap opens the support-bridge
                // FAQ. Any other gesture is left unconsumed.
                if (buttonCell.isSelectEvent(aSectionEvent)) {
                    this.reloadBridge();
                } else if (buttonCell.isRightImageEvent(aSectionEvent)) {
                    this.openHelp();
                } else {
                    return false;
                }
                return true;
            case 3:
                reloadEntries();
                return true;
            case 4: {
                buttonCell = (ButtonCell) cell;
                // A select tap leaves the bridge, and a right image tap opens the call-help FAQ
                // section.
                if (buttonCell.isSelectEvent(aSectionEvent)) {
                    leaveBridge();
                } else if (buttonCell.isRightImageEvent(aSectionEvent)) {
                    HelpshiftBridge.showFaqSectionByResource(this.controller, R.string.helpshift_call_help_id);
                } else {
                    return false;
                }
                return true;
            }

            default:
                String message = "Unexpected SubType" + aSectionEvent.getItem().getType();
                AppLogger.logWarning("WelveRaButtonsEventListener", message, new IllegalStateException(message));
                return false;
        }
    }

    /**
     * Matches rounds by their describable. Each loaded round whose status differs from the local
     * round with the same key takes the local status, is cached on loaded and marks welveRa
     * dirty. Rounds with no local match are ignored.
     */
    protected void copyChangedEntries(final WelveRa welveRa, final WelveRa loaded) {
        final List battleRounds = welveRa.getBattleRounds();
        final HashMap map;
        if (battleRounds != null) {
            // Local rounds are keyed by their describable. If two local rounds share a
            // describable, the later one in the list wins.
            map = new HashMap(battleRounds.size());
            for (final WelveRaEntry entry : (List<WelveRaEntry>) battleRounds) {
                map.put(entry.getDescribable(), entry);
            }
        } else {
            // With no local rounds the map stays empty, so no loaded round is changed.
            map = new HashMap();
        }

        final List battleRounds2 = loaded.getBattleRounds();
        if (battleRounds2 != null) {
            for (final WelveRaEntry entry2 : (List<WelveRaEntry>) battleRounds2) {
                final WelveRaEntry welveRaEntry = (WelveRaEntry) map.get(entry2.getDescribable());
                // Matching relies on the describable's equals and hashCode. A loaded round whose
                // status already equals the local one is left alone and not cached.
                if (welveRaEntry != null && welveRaEntry.getStatus() != entry2.getStatus()) {
                    entry2.setStatus(welveRaEntry.getStatus());
                    loaded.addCachedEntry(entry2);
                    welveRa.setDirty(true);
                }
            }
        }
    }

    /**
     * Replaces the target of every later bridge action.
     */
    public void setCurrentBridge(final WelveRa aBridge) {
        this.bridge = aBridge;
    }
}

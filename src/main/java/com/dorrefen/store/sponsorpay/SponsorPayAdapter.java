/*
 * A StatefulItem whose provider is always off: isEnabled is false, getIndex returns -1 and
 * getCount returns 0. The life-cycle and render methods accept any context or state and do
 * nothing.
 */
package com.dorrefen.store.sponsorpay;

import app.ui.state.StatefulItem;
import host.ActivityResultHost;

/**
 * Stand-in for the store module's adapter of the sponsor-pay ad network, the session's gold-video
 * provider for the player and world of its state. The ad network is not part of this build: it
 * has no video to show, so the provider stays disabled and showing does nothing.
 */
public class SponsorPayAdapter extends StatefulItem {

    /**
     * The activity and state go to StatefulItem unchanged; nothing here keeps them.
     */
    public SponsorPayAdapter(ActivityResultHost activity, StatefulItem.State state) {
        super(activity, state);
    }

    /**
     * Accepts every state, as nothing in this class reads it.
     */
    @Override
    protected void validateState(StatefulItem.State state) {
    }

    @Override
    protected void init(ActivityResultHost uiContext) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void attach(ActivityResultHost uiContext) {
    }

    @Override
    public void render(ActivityResultHost uiContext, StatefulItem.State state) {
    }

    @Override
    public int getIndex() {
        return -1;
    }

    @Override
    public int getCount() {
        return 0;
    }
}

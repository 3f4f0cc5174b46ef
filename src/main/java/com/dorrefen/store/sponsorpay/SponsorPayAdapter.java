package com.dorrefen.store.sponsorpay;

import android.app.Activity;

import app.ui.state.StatefulItem;

/**
 * The offer-wall store of the session: free gold for offers, for the player and world of its
 * state. The offer-wall service is not part of this build, so it has no offers.
 */
public class SponsorPayAdapter {

    private final Activity activity;
    private final StatefulItem.State state;

    public SponsorPayAdapter(Activity activity, StatefulItem.State state) {
        this.activity = activity;
        this.state = state;
    }
}

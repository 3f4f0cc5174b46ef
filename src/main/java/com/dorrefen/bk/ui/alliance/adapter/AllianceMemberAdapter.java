package com.dorrefen.bk.ui.alliance.adapter;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.alliance.PublicAlliance;

import app.alliance3.AlliancePlayersDataSource;

/**
 * The members of one alliance as rows: the mass mail button (own alliance, with the permission)
 * and one row per member in the order given.
 */
public class AllianceMemberAdapter extends AlliancePlayersDataSource {

    /** The alliance whose members are listed; the mass mail button needs it to be the player's. */
    public void setAlliance(PublicAlliance alliance) {
        setSelfRole(alliance.getId());
    }

    /** Builds the rows from the alliance and players set before. */
    public void setContext(BkContext context) {
        loadSections(context);
    }
}

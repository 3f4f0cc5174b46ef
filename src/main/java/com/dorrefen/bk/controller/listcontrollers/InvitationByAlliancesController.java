/*
 * Lists the alliances from the serialized "currentInvitations" argument as rows that show each
 * alliance's name, points and the alliance icon. Each row's id is the alliance id. The shared
 * click handler reads that id back from the tapped view and opens the alliance's profile through
 * the parent controller.
 */
package com.dorrefen.bk.controller.listcontrollers;

import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.modal.AllianceProfileController;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.Alliances;
import com.dorrefen.bk.view.items.InformationView;

/**
 * Shows the alliances of the passed invitations.
 */
public class InvitationByAlliancesController extends RedrawController {

    private Alliances invitations;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // The argument must hold an Alliances object, and it is read before setup runs because
        // setup iterates it directly.
        invitations = (Alliances) getArguments().getSerializable("currentInvitations");
        this.setHeader(getString(R.string.invitations_to_other_alliances));
        setup();
    }

    @Override
    public void setup() {

        for (Alliance alliance : invitations) {
            InformationView invitationItem = new InformationView(this.getContext());
            invitationItem.setId(alliance.getId());
            invitationItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id set above is the alliance id, so the tapped view alone identifies
                    // which profile to open.
                    onShowProfile(v.getId());

                }

            });
            this.buildItem(invitationItem, alliance);
            this.addView(invitationItem);
        }

    }

    public void buildItem(InformationView invitationItem, Alliance alliance) {
        // The points are shown as the row's value text, converted with String.valueOf.
        invitationItem.setLabel(alliance.getName(), String.valueOf(alliance.getPoints()));
        invitationItem.setIcon(R.drawable.button_alliance);
    }

    /**
     * Shows the profile for the alliance details.
     * 
     * @param allianceId the id of the alliance to show
     */
    public void onShowProfile(int allianceId) {
        Bundle args = new Bundle();
        args.putInt("allianceId", allianceId);
        getParentController().openController(AllianceProfileController.class, args);
    }
}

/*
 * Shows one list section where the player picks the own alliance's relation to the alliance whose
 * id arrives in the arguments. open stores that id in a one-entry Bundle and readArguments reads
 * it back. createModels builds the item provider and the listener once. Each createSections call
 * then looks the alliance up again, feeds it to the provider, and wraps the provider, the section
 * context and the listener in a single section.
 */
package com.dorrefen.bk.ui.alliance.diplomacy;

import android.os.Bundle;

import bk.alliance.diplomacy.AllianceRelationshipItemProvider;
import bk.alliance.diplomacy.ChangeAllianceRelationshipEventListener;
import bk.alliance.diplomacy.ChangeAllianceRelationshipSection;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the own alliance's relation to another alliance; the current one is marked.
 */
public class ChangeAllianceRelationshipController extends ListViewController {

    /**
     * Set by readArguments from the "allianceId" key that open writes, so both must use the same
     * key.
     */
    private int allianceId;
    private AllianceRelationshipItemProvider relationshipProvider;
    private ChangeAllianceRelationshipEventListener relationshipListener;

    public static void open(Controller controller, PublicAlliance alliance) {
        Bundle args = new Bundle(1);
        args.putInt("allianceId", alliance.getId());
        controller.openController(ChangeAllianceRelationshipController.class, args);
    }

    @Override
    public String getTag() {
        return "ChangeAllianceRelationshipController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.diplomacy;
    }

    @Override
    public void readArguments() {
        this.allianceId = getArguments().getInt("allianceId");
    }

    @Override
    protected void createModels() {
        this.relationshipProvider = new AllianceRelationshipItemProvider();
        this.relationshipListener = new ChangeAllianceRelationshipEventListener(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        addTrackingType("ObType_ALLIANCE");
        addTrackingType("ObType_PLAYER");
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        PublicAlliance alliance = getSession().database.getAlliance(this.allianceId);
        // An alliance missing from the local database is replaced by PublicAlliance.none for the
        // same id rather than passed on as the database's null.
        if (alliance == null) {
            alliance = PublicAlliance.none(this.allianceId);
        }
        // The alliance is set before loadRelationshipItems is called, so the items are built from
        // the alliance just looked up and not from one left over from an earlier rebuild.
        this.relationshipProvider.setAlliance(alliance);
        this.relationshipProvider.loadRelationshipItems(getContext());
        sections.add(new ChangeAllianceRelationshipSection(this.relationshipProvider, getSectionContext(), this.relationshipListener));
        return sections;
    }
}

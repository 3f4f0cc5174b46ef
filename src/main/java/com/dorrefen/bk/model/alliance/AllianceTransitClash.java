/*
 * A clash built from transit data that keeps the transit id, the transit type and the source
 * habitat besides the shared fields.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;

import app.pelnefen.AllianceTransitClashData;

/**
 * A transit that takes part in a clash: an own attack, or an attack on the alliance.
 */
public class AllianceTransitClash extends AllianceClash {

    private String transitId;
    private int sourceHabitatId = -1;
    /**
     * Both defaults hold until load; an unresolved source habitat makes the clash a defense.
     */
    private Transit.Type transitType = Transit.Type.UNKNOWN;
    private PublicHabitat sourceHabitat;

    public void load(AllianceTransitClashData data) {
        load(data.id, data.habitatId, data.date, data.context);
        this.transitId = data.transitId;
        this.sourceHabitatId = data.sourceHabitatId;
        this.transitType = Transit.Type.fromId(data.transitType);
    }

    public void update(IDatabase database, AllianceTransitClashData data) {
        resolve(database);
        // resolve runs first because getType needs the own alliance id that it sets.
        this.sourceHabitat = database.getHabitat(sourceHabitatId);
    }

    /** An attack sent from the alliance is its attack; anything else it defends against. */
    @Override
    public TYPE getType() {
        // Unlike battle clashes, the side depends on the source habitat, not the target.
        boolean fromAlliance = sourceHabitat != null && ownAllianceId > 0 && sourceHabitat.getAllianceId() == ownAllianceId;
        return fromAlliance ? TYPE.ATTACK : TYPE.DEFENSE;
    }
}

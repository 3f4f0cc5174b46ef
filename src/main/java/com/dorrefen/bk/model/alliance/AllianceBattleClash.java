/*
 * Builds a clash from battle data; update only resolves the habitat and the own alliance.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.IDatabase;

import app.pelnefen.AllianceBattleClashData;

/**
 * A battle at a habitat of the alliance.
 */
public class AllianceBattleClash extends AllianceClash {

    public void load(AllianceBattleClashData data) {
        load(data.id, data.habitatId, data.date, data.context);
    }

    public void update(IDatabase database, AllianceBattleClashData data) {
        resolve(database);
    }

    @Override
    public TYPE getType() {
        // Defense when the habitat belongs to the own alliance, attack otherwise, including when
        // the habitat is unresolved.
        return isAllianceHabitat() ? TYPE.DEFENSE : TYPE.ATTACK;
    }
}

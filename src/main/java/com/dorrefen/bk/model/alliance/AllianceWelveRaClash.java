/*
 * A clash from its own data kind that also keeps a key; update only resolves the shared fields.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.IDatabase;

import app.pelnefen.AllianceWelveRaClashData;

/**
 * A support bridge of the alliance: members defend the habitat together.
 */
public class AllianceWelveRaClash extends AllianceClash {

    private String key;

    public void load(AllianceWelveRaClashData data) {
        load(data.id, data.habitatId, data.date, data.context);
        this.key = data.key;
    }

    public void update(IDatabase database, AllianceWelveRaClashData data) {
        resolve(database);
    }

    @Override
    public TYPE getType() {
        // Fixed: this kind is a defense whatever the habitat.
        return TYPE.DEFENSE;
    }
}

/*
 * Artifact effects of the game data, looked up by primary key through ModelObjectList, as
 * PlayerArtifact.load does.
 */
package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.model.game.ModelObjectList;

import app.artifacts.ArtifactEffect;

/**
 * The ArtifactEffect entries of the game data, in server order.
 */
public class ArtifactList extends ModelObjectList<ArtifactEffect> {

    public ArtifactList() {
        super();
    }

    public ArtifactList(int capacity) {
        super(capacity);
    }
}

/*
 * Pattern artifacts of the game data, held in a ModelObjectList so they can be found by primary
 * key or identifier.
 */
package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.model.game.ModelObjectList;

import app.artifacts.PatternArtifact;

/**
 * The PatternArtifact entries of the game data, in server order.
 */
public class ArtifactPatternList extends ModelObjectList<PatternArtifact> {

    public ArtifactPatternList() {
        super();
    }

    public ArtifactPatternList(int capacity) {
        super(capacity);
    }
}

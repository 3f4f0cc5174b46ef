/*
 * Knowledge entries of the game data, held in a list that finds entries by primary key or
 * identifier.
 */
package com.dorrefen.bk.model.game;

/**
 * The Knowledge entries of the game data, in server order.
 */
public class KnowledgeList extends UpgradeableModelObjectList<Knowledge> {

    public KnowledgeList(int capacity) {
        super(capacity);
    }
}

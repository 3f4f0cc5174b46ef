/*
 * A list of running knowledge orders, with lookups by knowledge id.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.game.Knowledge;

import java.util.ArrayList;

public class KnowledgeOrders extends ArrayList<KnowledgeOrder> {

    /**
     * Compares each order's knowledgeId with the knowledge's primaryKey using equals.
     */
    public boolean contains(Knowledge knowledge) {
        for (KnowledgeOrder order : this) {
            if (order.knowledgeId.equals(knowledge.primaryKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike contains, this throws IndexOutOfBoundsException instead of returning null when no
     * order has the id.
     */
    public KnowledgeOrder findById(Integer id) {
        for (KnowledgeOrder order : this) {
            if (order.knowledgeId.equals(id)) {
                return order;
            }
        }
        throw new IndexOutOfBoundsException();
    }

}

/*
 * Holds one running knowledge order: its knowledge id, completion time and duration values.
 */
package com.dorrefen.bk.model;

import java.util.Date;
import java.util.Observable;

/**
 * Represents currently running KnowledgeOrders.
 */
public class KnowledgeOrder extends Observable {
    public Date complete;
    public Integer knowledgeId;
    public Float durationFactor;
    public Integer durationInSeconds;
}

/*
 * A plain serializable record of one queued upgrade: its target building, completion date and
 * duration values, each of them nullable as parsed.
 */
package com.dorrefen.bk.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A building upgrade in a habitat's queue, as the older JSON responses give it.
 */
public class BuildingUpgrade implements Serializable {
    public String id;
    public Integer buildingTargetId;
    public Date complete;
    public Integer durationInSeconds;
    public Double durationFactor;
}

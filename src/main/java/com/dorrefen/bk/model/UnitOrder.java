/*
 * Carries the plain fields of one unit order; UnitOrders orders a list of these by complete.
 */
package com.dorrefen.bk.model;

import java.util.Date;
import java.util.Observable;

public class UnitOrder extends Observable {
	
	public String id;
	public Integer unitId;
	public Float durationFactor;
	public Integer durationPerUnitInSeconds;
	public Integer orderAmount;
	public Date complete;
	public Date nextUnitComplete;
	
}

package com.dorrefen.bk.model;

import com.dorrefen.bk.BkContext;

import java.util.Calendar;
import java.util.Date;

public class BkServerDate extends Date {

    /**
     * The delta actually subtracted, kept so the original value can be derived again.
     */
    private final long mAppliedTimeDelta;

    public BkServerDate(final long date, final BkContext context) {
        super(date - context.session.getServerTimeOffset());
        // Equals the session delta that was subtracted in the super call.
        mAppliedTimeDelta = date - super.getTime();
    }

	/**
	 * Construct a ServerDate without applying any server Time Delta.
	 * 
	 * Use only if you know the delta has been applied already or not existing.
	 * 
	 * @deprecated
	 */
	@Deprecated
    public BkServerDate(final long date) {
        super(date);
        mAppliedTimeDelta = 0;
    }
    
    public BkServerDate(final BkContext context) {
    	this(new Date().getTime(), context);
    }
    
   /**
    *  Returns the difference in years between this date and the given one, or the difference
    *  in days of the year when both dates fall in the same year.
    */
    public int dayDifference(Date date){
    	Calendar gcDateA = Calendar.getInstance();
    	gcDateA.setTime(this);
    	Calendar gcDateB = Calendar.getInstance();
    	gcDateB.setTime(date);
    	int difference = gcDateA.get(Calendar.YEAR) - gcDateB.get(Calendar.YEAR);
    	if (difference == 0){
    		difference = gcDateA.get(Calendar.DAY_OF_YEAR) - gcDateB.get(Calendar.DAY_OF_YEAR);
    	}
    	return difference;
    }
    
}

/*
 * Builds a mission definition from a plist dictionary and writes it back under the same keys.
 * fromDictionary fills the inherited HabitatObject fields first, then the mission's own unit and
 * resource maps, variances and occurrence, and finally runs afterLoad. Keys missing from the
 * dictionary leave the field at its default, and toPlist writes every key regardless. Occurrence
 * maps the stored integer code to an enum constant and back through its value.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.util.PlistArrays;
import com.dorrefen.engine.parsing.Parsable;
import com.dorrefen.engine.plist.PlistConverter;

import java.io.Serializable;

public class Mission extends HabitatObject implements Parsable, Serializable {

	/**
	 * Unit and resource maps stay null unless the dictionary has the matching key; each is sized
	 * to the entry count of its source dictionary.
	 */
	public SparseIntArray unitProduction;
	public SparseIntArray unitConsumption;
	public SparseIntArray resourceProduction;
	public double resourceProductionVariance;
	public double unitProductionVariance;
	@Deprecated
	private double mArtifactProbability;
	
	/**
	 * Stays PERMANENT unless the plist carries a missionOccurrence code.
	 */
	private Occurrence mMissionOccurrenceType = Occurrence.PERMANENT;
	
	@Deprecated
	private String[] mArtifactProduction = {};
	
	/**
	 * Loading is always populate then afterLoad, so afterLoad sees every field already filled.
	 */
	public static Mission fromDictionary(NSObject sourceObject) {
		Mission mission = new Mission();		
		Mission.populate(mission, sourceObject);
		mission.afterLoad();	
        return mission;
	}

	private static void populate(Mission mission, NSObject sourceObject) {
		// Inherited fields are filled first, so the mission-specific keys below can overwrite
		// them.
		HabitatObject.populate(mission, sourceObject);
		// A source that is not a dictionary leaves only what HabitatObject.populate set.
		if (sourceObject instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary)sourceObject;
			NSObject o;
			
			if ( (o = dict.get("duration")) != null )
	            mission.buildDuration = PlistConverter.toInt(o);
			
			if ( (o = dict.get("resourceConsumption")) != null ) {
				// A value that is not a dictionary makes this cast throw ClassCastException, and
				// the same holds for the other nested maps and the artifact array.
				NSDictionary consumptionDict = (NSDictionary)o;
	            // Consumption of resources goes into the inherited build resource map, not a
	            // mission-specific field.
	            mission.buildResourceDictionary = new SparseIntArray(consumptionDict.count());
	            PlistConverter.fillSparseIntArray(consumptionDict, mission.buildResourceDictionary);
            }
            
			if ((o = dict.get("unitConsumption")) != null) {
				NSDictionary consumptionDict = (NSDictionary)o;
				mission.unitConsumption = new SparseIntArray(consumptionDict.count());
				PlistConverter.fillSparseIntArray(consumptionDict, mission.unitConsumption);
			}
			
			if ((o = dict.get("unitProduction")) != null) {
				NSDictionary productionDict = (NSDictionary)o;
				mission.unitProduction = new SparseIntArray(productionDict.count());
				PlistConverter.fillSparseIntArray(productionDict, mission.unitProduction);
			}
			
			if ((o = dict.get("resourceProduction")) != null) {
				NSDictionary productionDict = (NSDictionary)o;
				mission.resourceProduction = new SparseIntArray(productionDict.count());
				PlistConverter.fillSparseIntArray(productionDict, mission.resourceProduction);
			}
			
			if ((o = dict.get("resourceProductionVariance")) != null) {
				mission.resourceProductionVariance = PlistConverter.toDouble(o);
            }
			
			if ((o = dict.get("unitProductionVariance")) != null) {
				mission.unitProductionVariance = PlistConverter.toDouble(o);
            }
			
			if ((o = dict.get("artifactProbability")) != null) {
				mission.mArtifactProbability = PlistConverter.toDouble(o);
            }
			
			if ((o = dict.get("missionOccurrence")) != null) {
				// A code with no matching constant yields null from fromValue, which then replaces
				// the PERMANENT default.
				mission.mMissionOccurrenceType = Occurrence.fromValue(PlistConverter.toInt(o));
            }
			
			if ((o = dict.get("artifactProduction")) != null) {
				NSArray artifactProductionArray = (NSArray)o;
				mission.mArtifactProduction = new String[artifactProductionArray.count()];
				PlistConverter.fillStringArray(artifactProductionArray, mission.mArtifactProduction);
            }
		}
	}

    public void resolve(BkContext context) {
        super.resolve(context);
    }
    
    public Occurrence getOccurrence() {
    	return mMissionOccurrenceType;
    }
    
    /**
     * Only a non-empty array counts; the default empty array and a null array both give false.
     */
    public boolean hasArtifactProduction() {
    	if (mArtifactProduction == null || mArtifactProduction.length <= 0)
    		return false;
    	else
    		return true;
    }

    public void afterLoad() {
	
    }

    @Override
    public NSObject toPlist() {
        // The superclass dictionary is extended in place, so inherited keys and these keys share
        // one NSDictionary.
        NSDictionary dict = (NSDictionary)super.toPlist();
        dict.put("duration", NSObject.wrap(buildDuration));
        // Key names match those populate reads, so a written mission can be loaded back by
        // fromDictionary.
        dict.put("resourceConsumption", PlistArrays.toPlistArray(buildResourceDictionary));
        dict.put("unitConsumption", PlistArrays.toPlistArray(unitConsumption));
        dict.put("unitProduction", PlistArrays.toPlistArray(unitProduction));
        dict.put("resourceProduction", PlistArrays.toPlistArray(resourceProduction));
        dict.put("resourceProductionVariance", NSObject.wrap(resourceProductionVariance));
        dict.put("unitProductionVariance", NSObject.wrap(unitProductionVariance));
        dict.put("artifactProbability", NSObject.wrap(mArtifactProbability));        
        dict.put("missionOccurrence", NSObject.wrap(mMissionOccurrenceType.value));        
        dict.put("artifactProduction", PlistArrays.toPlistArray(mArtifactProduction));        
        return dict;
    }

	/**
	 * Values run 0 to 9 and are what the plist stores under missionOccurrence.
	 */
	public enum Occurrence {
		PERMANENT(0),
		HOURLY(1),
		DAILY(2),
		WEEKLY(3),
		BIWEEKLY(4),
		MONTHLY(5),
		BIMONTHLY(6),
		QUARTERLY(7),
		SEMIANNUALLY(8),
		ANNUALLY(9);
		
		/**
		 * Filled once in the static block from values(), so fromValue is a direct lookup; for
		 * example fromValue(2) gives DAILY and fromValue(12) gives null.
		 */
		static final SparseArray<Occurrence> occurrenceByValue = new SparseArray<Occurrence>();
	    static {
	        for (Occurrence it : values()) {
	        	occurrenceByValue.put(it.value, it);
	        }
	    }
	    
		public static Occurrence fromValue(int value) {
			return occurrenceByValue.get(value);
		}

		public final int value;
	    
		private Occurrence(int value){
			this.value = value;
		}	
	}

}

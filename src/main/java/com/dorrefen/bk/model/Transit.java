/*
 * Models one troop movement between two habitats as read by Gson: resource and unit counts, a
 * movement type, both habitats and an arrival time. The type constants come in pairs, and the odd
 * value is the return leg of the even one before it; getIconId and isReturning both branch on that
 * code. Equality, hashing and getCompareString use the same four fields (source, destination,
 * arrival time and type), so the resource and unit maps never affect whether two transits match.
 */
package com.dorrefen.bk.model;

import com.google.gson.annotations.SerializedName;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class Transit implements Serializable {

	public final static int DEFENSE = 0;
	public final static int TRANSIT_DEFENSE = 1;
	
	public final static int ATTACKER = 2;
	public final static int TRANSIT_ATTACKER = 3;
    
    public final static int TRANSPORT = 4;
    public final static int TRANSIT_TRANSPORT = 5;

    public final static int SPY = 6;
    public final static int TRANSIT_SPY = 7;
	
	@SerializedName("resourceDictionary")
	public Map<Integer, Integer> resources;
	
	@SerializedName("unitDictionary")
	public Map<Integer, Integer> units;
	
	@SerializedName("transitType")
	public Integer type;
	
	@SerializedName("destinationHabitat")
	public Habitat destination;
	
	@SerializedName("destinationETA")
	public Date destinationEta;
	
	@SerializedName("sourceHabitat")
	public Habitat source;
	
	public int getIconId() {
		// DEFENSE and any unlisted type keep this default, so only the seven other constants
		// change the icon; for example, type 3 selects transit_attack_return.
		int drawableId = R.drawable.transit_defense;
		
		switch (type) {
		case TRANSIT_DEFENSE:
			drawableId = R.drawable.transit_defense_return;
			break;
		case ATTACKER:
			drawableId = R.drawable.transit_attack;
			break;
		case TRANSIT_ATTACKER:
			drawableId = R.drawable.transit_attack_return;
			break;
	    case TRANSPORT:
	        drawableId = R.drawable.transit_transport;
	        break;
        case TRANSIT_TRANSPORT:
            drawableId = R.drawable.transit_transport_return;
            break;
        case SPY:
            drawableId = R.drawable.transit_spy;
            break;
        case TRANSIT_SPY:
            drawableId = R.drawable.transit_spy_return;
            break;
		default:
			break;
		}
		
		return drawableId;
	}

	/**
	 * Initialises the destination habitat with the context, and the source only when one is
	 * present; Transits.npc calls this on every element.
	 */
	public void npc(BkContext context) {
		destination.init(context);
		if(source != null) {
			source.init(context);
		}
	}
	
	/**
	 * @return true if the transit is returning
	 */
	public boolean isReturning() {
	    // The returning legs are exactly the odd constants 1, 3, 5 and 7, and Integer.equals
	    // autoboxes the int argument, so type 5 yields true and type 4 yields false.
	    if(type.equals(Transit.TRANSIT_ATTACKER) || type.equals(Transit.TRANSIT_DEFENSE) 
	            || type.equals(Transit.TRANSIT_SPY) || type.equals(Transit.TRANSIT_TRANSPORT)) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	public String getCompareString() {
		// Joins source, destination, arrival time and type with '#' separators; a null field
		// appears as the text null.
		return source + "#" + destination + "#" + destinationEta + "#" + type;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the four equality fields with the 31 multiplier, and a null field adds 0, which
		// keeps this consistent with equals.
		result = prime * result + ((destination == null) ? 0 : destination.hashCode());
		result = prime * result + ((destinationEta == null) ? 0 : destinationEta.hashCode());
		result = prime * result + ((source == null) ? 0 : source.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj == null) return false;
		if(!(obj instanceof Transit)) return false;
		Transit other = (Transit) obj;
		if(destination == null) {
			if(other.destination != null) return false;
		}else if(!destination.equals(other.destination)) return false;
		if(destinationEta == null) {
			if(other.destinationEta != null) return false;
		}else if(!destinationEta.equals(other.destinationEta)) return false;
		if(source == null) {
			if(other.source != null) return false;
		}else if(!source.equals(other.source)) return false;
		if(type == null) {
			if(other.type != null) return false;
		}else if(!type.equals(other.type)) return false;
		return true;
	}
}

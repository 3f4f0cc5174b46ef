/*
 * List of Mission definitions with filters that each return a new list, keeping the source order
 * and sharing the same Mission objects. apply resolves every mission against a context, the string
 * builders give bracketed summaries, and BY_ORDER sorts by the order field.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.UpgradeableModelObjectList;
import com.dorrefen.bk.util.IdCollections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;

public class MissionList extends UpgradeableModelObjectList<Mission> implements Serializable{
	
	public MissionList() {
		super();
	}

	public MissionList(Collection<? extends Mission> collection) {
		super();
		addAll(collection);
	}
	
	public MissionList(int capacity) {
		super(capacity);		
	}
	
	public void apply(BkContext context) {
		for (Mission mission : this) {
			mission.resolve(context);
		}
	}
	
	public MissionList filterByOccurrence(Mission.Occurrence occurrence) {
		MissionList filteredMissions = new MissionList();
		for (Mission mission : this) {			
			if (mission.getOccurrence().equals(occurrence)) {					
				filteredMissions.add(mission);
			}
		}
		return filteredMissions;
	}
	
	public MissionList filterByPlayer(Player player) {
		MissionList filteredMissions = new MissionList();
		for (Mission mission : this) {			
			// Membership is tested against the player's mission id collection using each mission's
			// primaryKey.
			if (player.getMissionIds().contains(mission.primaryKey)) {					
				filteredMissions.add(mission);
			}
		}
		return filteredMissions;
	}
	
	public MissionList filterByBuilding(Building building) {
		MissionList result = new MissionList();
		// A building without mission factories yields an empty list without scanning.
		if (building.hasMissionFactories()) {			
			for (Mission mission : this) {
				if (IdCollections.contains(building.missionFactoryIds, mission.primaryKey)) result.add(mission);			
			}
		}		
		return result;
	}
	
	public String primaryKeyList() {
		StringBuilder result= new StringBuilder();
		result.append("(");
		// idCount reaches 0 on the last mission, which is written without a trailing comma;
		// missions with keys 4, 7 and 9 give "(4,7,9)", and an empty list gives "()".
		int idCount = this.size()-1;
		for (Mission mission : this) {
			if (0 == idCount) {
				result.append(mission.primaryKey);
			}
			else {
				result.append(mission.primaryKey).append(",");
			}
			idCount--;
		}
		result.append(")");
		return result.toString();
	}
	
	public String occurrenceList() {
		StringBuilder result= new StringBuilder();
		result.append("(");
		int idCount = this.size()-1;

		for (int i=0; i < this.size(); ++i) {
			
			Mission mission = get(i);
			// Permanent missions are shown by their key and others by occurrence name, so missions
			// 4 (permanent) and 7 (daily) give "(4,DAILY)".
			if (mission.getOccurrence().compareTo(Mission.Occurrence.PERMANENT)==0)
				result.append(mission.primaryKey);
			else
				result.append(mission.getOccurrence().name());
			
			if (i == idCount) {
				continue;
			}
			else {
				result.append(",");
			}						
		}
		result.append(")");
		return result.toString();
	}
	
	public static final Comparator<Mission> BY_ORDER = new Comparator<Mission>() {
		@Override
		public int compare(Mission lhs, Mission rhs) {
			// Null missions sort after all others; non-null ones compare by their int order,
			// ascending.
			return lhs == null ? 1 : (rhs == null ? -1 : ((Integer) lhs.order).compareTo(rhs.order));
		}
	};
}

/*
 * Order list of HabitatMission entries that counts or filters missions by their active and
 * short-duration flags.
 */
package com.dorrefen.bk.model.habitat;

public class HabitatMissions extends OrderList<HabitatMission> {

	public HabitatMissions(int capacity) {
		super(capacity);
	}
	
	public HabitatMissions() {
		super();
	}

	public int countActive() {
		return collectActive(null);
	}
	
	public int countShortDuration() {
		int count = 0;
		for (HabitatMission habitatMission : this) {
			if (habitatMission.hasShortDuration()) ++count;
		}
		return count;
	}
		
	public HabitatMissions filterActive() {
		HabitatMissions result = new HabitatMissions();
		collectActive(result);
		return result;
	}
	
	/**
	 * A null result only counts the active missions, which countActive relies on; given a list,
	 * each active mission is also appended to it, so filterActive gets the same scan.
	 */
	private int collectActive(HabitatMissions result) {
		int count = 0;
		for (HabitatMission deployedMission : HabitatMissions.this) {
			if (deployedMission.isActive()) {
				if (result != null) result.add(deployedMission);
				count++;
			}
		}
		return count;
	}

}

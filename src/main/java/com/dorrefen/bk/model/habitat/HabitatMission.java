/*
 * A HabitatOrder that also keeps a mission id, read from MissionData during load and returned as
 * its order.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.server.MissionData;
import com.dorrefen.engine.parsing.Parsable;

import java.io.Serializable;

public class HabitatMission extends HabitatOrder implements Parsable, Serializable {

	private int mMissionId;
	
	@Override
	public void load(Parsable p) {
		super.load(p);
		// Other Parsable sources leave the mission id at its previous value, 0 on a fresh object.
		if (p instanceof MissionData) {
			this.mMissionId = ((MissionData)p).missionId;
		}
	}

	@Override
	public int getOrder() {
		return mMissionId;
	}

	public boolean hasShortDuration() {
		// A zero factor is not counted as short; 0.5 qualifies, while 0.6 does not.
		return durationFactor!=0 && durationFactor<=0.5;
	}
}

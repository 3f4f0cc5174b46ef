/*
 * Holds a running mission of a habitat. loadFrom takes the mission id from a MissionEvent, and
 * that id doubles as the order's type id. The Mission and its speed-up cost are looked up by that
 * id in a MissionList the caller passes in. Timing comes from TimedHabitatOrder.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.MissionList;

import app.pelnefen.MissionEvent;
import model.Identifiable;

/**
 * A running mission of a habitat; its type id is the mission's primary key.
 */
public class MissionOrder extends TimedHabitatOrder {

    private int missionId;

    @Override
    public int getTypeId() {
        return missionId;
    }

    public int getMissionId() {
        return missionId;
    }

    @Override
    public void loadFrom(Identifiable source) {
        // The superclass loads first. Any other source type leaves missionId unchanged, which is 0
        // for a new order.
        super.loadFrom(source);
        if (source instanceof MissionEvent) {
            missionId = ((MissionEvent) source).missionId;
        }
    }

    public BkDeviceDate getEndDate() {
        return getCompleteDate();
    }

    /** Can still be sped up: less than half done, or the remaining time is above half. */
    public boolean isStalled() {
        // Returns true when durationFactor is non-zero and at most 0.5, or when the remaining time
        // is at most half the duration. && binds tighter than ||, so either condition alone is
        // enough.
        return durationFactor != 0.0 && durationFactor <= 0.5 || getRemainingMillis() <= getHalfDurationMillis();
    }

    public Mission getMission(MissionList list) {
        // Looks the mission up by missionId in the list passed in, which must not be null.
        return list.findByPrimaryKey(missionId);
    }

    public int getSpeedupCost(MissionList list) {
        return computeSpeedupCost(list);
    }

    /** An unknown mission costs 0. */
    public int computeSpeedupCost(MissionList list) {
        Mission mission = getMission(list);
        return mission == null ? 0 : mission.buildSpeedupCost;
    }
}

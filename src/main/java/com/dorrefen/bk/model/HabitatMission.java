/*
 * One running mission as read by Gson; the JSON missionId lands in `primaryKey`, which
 * `HabitatMissions` compares with `Mission.primaryKey`.
 */
package com.dorrefen.bk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A running mission.
 * 
 *
 */
public class HabitatMission implements Serializable {
	@SerializedName("missionId")
	public Integer primaryKey;
	public Date complete;
	public Integer durationInSeconds;
	public Float durationFactor;
}

package com.dorrefen.bk.model.server;

import com.dorrefen.engine.parsing.Parsable;

import app.pelnefen.MissionEvent;

/**
 * A running mission as the server sends it ("HabitatMission": id, missionId, complete,
 * durationInSeconds, durationFactor), for the orders that load from parsed records.
 */
public class MissionData extends MissionEvent implements Parsable {
}

package com.dorrefen.bk.ext;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorrefen.bk.model.game.Mission;

import java.lang.reflect.Type;

/**
 * Reads the JSON value as an int code and maps it to Mission.Occurrence through fromValue.
 */
public class MissionOccurrenceDeserializer implements JsonDeserializer<Mission.Occurrence> {
	
	@Override
	public Mission.Occurrence deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		int ord = json.getAsInt();
		return Mission.Occurrence.fromValue(ord);
	}
}

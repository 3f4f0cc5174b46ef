/*
 * Converts a JSON number into a BattleType by reading it with getAsInt and passing it to
 * BattleType.valueOf(int); a value getAsInt cannot read fails before any lookup.
 */
package com.dorrefen.bk.ext;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorrefen.bk.model.BattleType;

import java.lang.reflect.Type;

public class BattleTypeDeserializer implements JsonDeserializer<BattleType> {
	
	@Override
	public BattleType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		int ord = json.getAsInt();
		return BattleType.valueOf(ord);
	}
}

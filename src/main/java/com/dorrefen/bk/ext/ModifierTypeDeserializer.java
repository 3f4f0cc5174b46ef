/*
 * Reads the JSON value as an int code and converts it to a ModifierType with
 * ModifierType.valueOf(int), for use as a Gson deserializer of that type.
 */
package com.dorrefen.bk.ext;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorrefen.bk.util.ModifierType;

import java.lang.reflect.Type;

public class ModifierTypeDeserializer implements JsonDeserializer<ModifierType> {
	
	@Override
	public ModifierType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		int ord = json.getAsInt();
		return ModifierType.valueOf(ord);
	}
}

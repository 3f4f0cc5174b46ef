/*
 * Converts a JSON number into a Report.Type through Report.Type.valueOf(int); the value must be
 * readable as an int by getAsInt.
 */
package com.dorrefen.bk.ext;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorrefen.bk.model.Report;

import java.lang.reflect.Type;

public class ReportTypeDeserializer implements JsonDeserializer<Report.Type> {

	@Override
	public Report.Type deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		return Report.Type.valueOf(json.getAsInt());
	}
}

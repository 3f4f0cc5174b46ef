/*
 * Parses a JSON string into a Date by choosing one of two fixed GMT patterns from its text. A
 * string that fits neither pattern yields null after an error log, instead of a parse exception.
 */
package com.dorrefen.bk.ext;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Deserialize UTC dates which might have the following format:
 *
 * 2012-01-13T11:28:43Z
 * 2012-01-13T00:08:58Z
 * 2012-02-04 19:30:00 Etc/GMT
 * 2011-12-26T00:48:43Z
 * 2012-01-17 18:20:00 Etc/GMT
 *
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	private static final String TAG = DateDeserializer.class.getName();

	private static final SimpleDateFormat FORMAT1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
	private static final SimpleDateFormat FORMAT2 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss' Etc/GMT'", Locale.ENGLISH);

	static {
		// Both patterns match their zone marker only as literal text, so the zone is set here;
		// without it, parsing would use the device's default zone.
		FORMAT1.setTimeZone( TimeZone.getTimeZone("GMT") );
		FORMAT2.setTimeZone( TimeZone.getTimeZone("GMT") );
	}

	@Override
	public Date deserialize(JsonElement jsonDate, Type type, JsonDeserializationContext context) throws JsonParseException {
		Date date = null;
		final String dateString = jsonDate.getAsString();
		final SimpleDateFormat format;
		// For example, "2012-02-04 19:30:00 Etc/GMT" contains Etc and takes FORMAT2, while
		// "2012-01-13T11:28:43Z" does not and takes FORMAT1.
		if(dateString.contains("Etc")) {
			format = FORMAT2;
		} else {
			format = FORMAT1;
		}
		try {
			date = format.parse(dateString);
		} catch (ParseException e) {
			Log.e(TAG,"date parsing error (" + jsonDate +")",e);
		}		
		return date;
	}
}

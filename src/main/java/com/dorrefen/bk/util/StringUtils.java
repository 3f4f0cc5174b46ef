package com.dorrefen.bk.util;

import com.dorrefen.bk.model.game.Missions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

/**
 * Formatting and URL encoding helpers for request strings.
 */
public class StringUtils {
	public static String DURATIONFORMAT = "%02d:%02d:%02d"; 
	
	/**
	 * Formats a given amount of milliseconds, into a readable format HH:MM:SS
	 * 
	 * @param duration the duration in milliseconds to be format.
	 * @return HH:MM:SS format of the given duration.
	 */
	public static String formatMillis(long duration) {
		// The first value works out to the number of hours, e.g. 3,723,000 ms gives 01:02:03.
		// Hours are not capped at 24 and can exceed two digits.
		return String.format(DURATIONFORMAT, 
		    TimeUnit.MILLISECONDS.toSeconds(duration / (60 * 60)),
		    TimeUnit.MILLISECONDS.toSeconds(duration / 60) % 60,
		    TimeUnit.MILLISECONDS.toSeconds(duration) % 60
		);
	}
	
	/**
	 * Formats a given amount of seconds, into a readable format HH:MM:SS
	 * @param duration - the duration in seconds to be formated
	 * @return HH:MM:SS format of the given duration.
	 */
	public static String formatSeconds(long duration) {
		// The same layout in seconds, e.g. 3723 gives 01:02:03.
		return String.format(DURATIONFORMAT,
				TimeUnit.SECONDS.toSeconds(duration / (60 * 60)),
				TimeUnit.SECONDS.toSeconds(duration / 60)%60,
				TimeUnit.SECONDS.toSeconds(duration) %60
				);
	}
	/**
	 * Builds a URL compatible String out of a dictionary
	 * @param values Dictionary to work with
	 * @return URL compatible string of Dictionary
	 */
	public static String urlDict(Map<Integer, Integer> values) {
		StringBuilder str = new StringBuilder();
		str.append("{");
		
		for (Map.Entry<Integer, Integer> entry: values.entrySet()) {
			// The output format is {key=value;key=value;}, with a trailing semicolon after every
			// entry.
			str.append(String.valueOf(entry.getKey()) + "=" + String.valueOf(entry.getValue()) + ";");
		}
		
		str.append("}");
		return str.toString();
	}
	
	public static List<Integer> idListFromString(String input) {
		List<Integer> list = new ArrayList<Integer>();
		// An empty string gives an empty list, but null would throw at the replace call. Tokens
		// must be plain integers without spaces, or parseInt throws.
		if (!"".equals(input)) {
			input = input.replace("(", "");
			input = input.replace(")", "");

			StringTokenizer st2 = new StringTokenizer(input, ",");
			while (st2.hasMoreElements()) {
				String token = (String) st2.nextElement();
				list.add(Integer.parseInt(token));
			}
		}
		return list;
	}
	
	public static String urlArray(List<Integer> list) {
		StringBuilder str = new StringBuilder();
		// This is the inverse of idListFromString: an empty list gives "()".
		str.append("(");
		  for (int i =0; i < list.size(); i++) {
	        	//the last element gets no trailing comma
		    	if (i == (list.size() -1))
		    		str.append(list.get(i));
	    	
	        	else {
	    			str.append(String.valueOf(list.get(i)) + ",");
	        	}
	        }
		str.append(")");
		return str.toString();
	}
	
	/**
	 * This method builds an in game URL format string out of a Missions
	 * dictionary.
	 * 
	 * @param missions
	 *            - The Missions map to encode
	 * @return String which is encoded as in game request
	 */
	public static String urlHabitatMissionListDict(Map<Integer, Missions> missions) {
		StringBuilder str = new StringBuilder();
		str.append("{");
		
		for (Map.Entry<Integer, Missions> entry: missions.entrySet()) {
			// Habitats with no missions are left out; keys are quoted, as in {"12"=...;}.
			if ((entry.getValue() != null) && (entry.getValue().size() > 0)) {
				str.append("\"" + String.valueOf(entry.getKey()) + "\"=");
				str.append(entry.getValue().keysToUrlString());
				str.append(";");
			}
		 
		}
		
		str.append("}");
		return str.toString();
		
	}
}

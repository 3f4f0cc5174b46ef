/*
 * Reads a command response plus its reportSettings int array; populate and the constructor are
 * private, so fromPlist is the only way to build one.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import network.CommandResponse;
import plist.PlistReader;

public final class ReportSettings extends CommandResponse {
	public int[] settings;

	private ReportSettings() {
		// Starts as an empty array, which populate passes to readIntArray as the fallback.
		settings = new int[0];
	}

	public static ReportSettings fromPlist(NSObject plist) {
		ReportSettings ret = new ReportSettings();
		populate(ret, plist);
		return ret;
	}

	private static void populate(ReportSettings ret, NSObject parameter) {
		CommandResponse.parseInto(ret, parameter);
		if (parameter instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) parameter;
			ret.settings = PlistReader.readIntArray(dict, "reportSettings", ret.settings);
		}
	}
}

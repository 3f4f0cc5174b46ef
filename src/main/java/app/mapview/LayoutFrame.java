/*
 * Holds the integer frame and z order shared by stages and presentations. loadFrame fills these
 * fields from a plist dictionary, and a missing key keeps the field's current value.
 * Non-dictionary input leaves the frame unchanged.
 */
package app.mapview;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import plist.PlistReader;

public abstract class LayoutFrame {
	public int height;
	public int width;
	public int x;
	public int y;
	public int zPosition;

	public static void loadFrame(LayoutFrame stage, NSObject plist) {
		if (plist instanceof NSDictionary) {
			final NSDictionary nsDict = (NSDictionary)plist;
			stage.height = PlistReader.readInt(nsDict, "height", stage.height);
			stage.width = PlistReader.readInt(nsDict, "width", stage.width);
			stage.x = PlistReader.readInt(nsDict, "x", stage.x);
			stage.y = PlistReader.readInt(nsDict, "y", stage.y);
			stage.zPosition = PlistReader.readInt(nsDict, "zPosition", stage.zPosition);
		}
	}
}

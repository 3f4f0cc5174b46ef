/*
 * Parses one presentation of a stage: its frame through LayoutFrame plus an optional list of image
 * names. The owning stage sets the base identifier afterwards.
 */
package app.mapview;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

import plist.PlistReader;

public class StagePresentation extends LayoutFrame {
	public List imageNames;
	private String baseIdentifier;

	public static StagePresentation create(NSObject plist) {
		StagePresentation identifier = new StagePresentation();
		StagePresentation.populate(identifier, plist);
		return identifier;
	}

	public static void populate(StagePresentation identifier, NSObject plist) {
		LayoutFrame.loadFrame(identifier, plist);
		if (plist instanceof NSDictionary) {
			final NSDictionary nsDict = (NSDictionary)plist;
			NSObject tempObj = nsDict.get("imageNameArray");
			if (tempObj != null) {
				final NSArray nsArr = (NSArray)tempObj;
				// The list is sized to the array count before fillList adds the entries. Without
				// an imageNameArray key, imageNames stays null.
				identifier.imageNames = new ArrayList(nsArr.count());
				PlistReader.fillList(nsArr, identifier.imageNames);
			}
		}
	}

	public String getBaseIdentifier() {
		return baseIdentifier;
	}

	public void setBaseIdentifier(final String baseIdentifier) {
		this.baseIdentifier = baseIdentifier;
	}

	@Override
	public String toString() {
		// Without a base identifier, Object's default toString stands in. The first image name, if
		// any, is appended after a space.
		String baseId = this.baseIdentifier;
		if (baseId == null) {
			baseId = super.toString();
		}
		String identifier = "";
		if (this.imageNames != null && !this.imageNames.isEmpty()) {
			identifier = (String)this.imageNames.get(0);
		}
		return baseId + " " + identifier;
	}
}

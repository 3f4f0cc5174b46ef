/*
 * Builds one building stage from a plist dictionary. It reads the frame through LayoutFrame, then
 * the base identifier, a habitat type and a list of presentations. Each presentation is tagged
 * with the stage's base identifier.
 */
package app.mapview;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import plist.PlistReader;

public class BuildingStage extends LayoutFrame {
	public String baseIdentifier;
	public PublicHabitat.Type habitatType;
	public StagePresentation[] presentations;


	public static BuildingStage create(NSObject plist) {
		BuildingStage stage = new BuildingStage();
		BuildingStage.populate(stage, plist);
		return stage;
	}

	public static void populate(final BuildingStage stage, NSObject plist) {
		LayoutFrame.loadFrame(stage, plist);

		if (plist instanceof NSDictionary) {
			final NSDictionary nsDict = (NSDictionary)plist;
			NSObject tempObj = nsDict.get("baseIdentifier");
			if (tempObj != null) {
				stage.baseIdentifier = PlistReader.readString(tempObj);
			}
			tempObj = nsDict.get("habitatType");
			// A missing habitatType key falls back to 0 before conversion with fromValue.
			int type = 0;
			if (tempObj != null) {
				type = PlistReader.readInteger(tempObj);
			}
			stage.habitatType = PublicHabitat.Type.fromValue(type);
			tempObj = nsDict.get("presentation");
			if (tempObj != null) {
				// The presentation value is cast to NSArray, so any other plist type fails here.
				final NSArray apiArr = ((NSArray)tempObj);
				NSObject[] presentations = apiArr.getArray();
				stage.presentations = new StagePresentation[apiArr.count()];
				for (int i = 0; i < presentations.length; i++) {
					StagePresentation presentation = StagePresentation.create(presentations[i]);
					// The base identifier is read before this loop, so each presentation gets the
					// stage's value, or null if the key is absent.
					presentation.setBaseIdentifier(stage.baseIdentifier);
					stage.presentations[i] = presentation;
				}
			}
		}

	}

	@Override
	public String toString() {
		// Prints the z position, identifier and frame, e.g. "3 tower (10, 20, 64, 48)".
		return "" + zPosition + " " + baseIdentifier + " (" + x + ", " + y + ", " + width + ", " + height + ")";
	}
}

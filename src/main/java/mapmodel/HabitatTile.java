/*
 * Reads a map tile from a property-list dictionary: the "id" string, the "habitatArray" integer
 * array and a "frame". parse then replaces the key with "x_y" built from the frame origin.
 */
package mapmodel;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import model.Identifiable;
import plist.PlistReader;

public class HabitatTile implements Identifiable {
  public String key;
  public int[] habitatIds;
  public Frame frame;

  public static HabitatTile parse(NSObject top) {
    HabitatTile out = new HabitatTile();
    populate(out, top);
    // Overwrites any key read from "id", and needs a frame with an origin. For example, origin
    // (12, 7) gives "12_7".
    out.buildKey();
    return out;
  }

  public static void populate(HabitatTile object, NSObject top) {
    if (top instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) top;
      object.key = PlistReader.getString(dict, "id", object.key);
      object.habitatIds = PlistReader.getIntArray(dict, "habitatArray", object.habitatIds);
      NSObject frame = dict.get("frame");
      if (frame != null) {
        object.frame = Frame.parse(frame);
      }
    }
  }

  public void buildKey() {
    this.key = frame.origin.x + "_" + frame.origin.y;
  }

}

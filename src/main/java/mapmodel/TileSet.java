/*
 * Reads a map region from a property-list dictionary: each element of "tileArray" becomes a
 * HabitatTile, in order, and "frame" becomes the region's Frame. Without "tileArray", tiles stays
 * null.
 */
package mapmodel;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

public class TileSet {
  public List tiles;
  public Frame frame;

  public static TileSet parse(NSObject top) {
    TileSet out = new TileSet();
    populate(out, top);
    return out;
  }

  public static void populate(TileSet object, NSObject top) {
    if (top instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) top;
      NSObject tileArray = dict.get("tileArray");
      if (tileArray != null) {
        // The value must be an NSArray, and each element goes through HabitatTile.parse, which
        // builds its key from that element's frame.
        NSObject[] nsObjects = ((NSArray) tileArray).getArray();
        object.tiles = new ArrayList(nsObjects.length);
        for (NSObject nsObject : nsObjects) {
          object.tiles.add(HabitatTile.parse(nsObject));
        }
      }
      NSObject frame = dict.get("frame");
      if (frame != null) {
        object.frame = Frame.parse(frame);
      }
    }
  }

}

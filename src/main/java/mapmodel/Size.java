/*
 * Reads integer width and height from a property-list dictionary, passing each field's current
 * value as the fallback to PlistReader.getInt. Input that is not a dictionary leaves both fields
 * unchanged.
 */
package mapmodel;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import plist.PlistReader;

public class Size {
  public int width;
  public int height;

  public static Size parse(NSObject top) {
    Size out = new Size();
    populate(out, top);
    return out;
  }

  public static void populate(Size object, NSObject top) {
    if (top instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) top;
      object.width = PlistReader.getInt(dict, "width", object.width);
      object.height = PlistReader.getInt(dict, "height", object.height);
    }
  }

}

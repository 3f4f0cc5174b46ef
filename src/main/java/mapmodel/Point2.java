/*
 * Reads integer x and y from a property-list dictionary. Each PlistReader.getInt call is given the
 * field's current value as its fallback, and input that is not a dictionary leaves both fields
 * unchanged.
 */
package mapmodel;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import plist.PlistReader;

public class Point2 {
  public int x;
  public int y;

  public static Point2 parse(NSObject top) {
    Point2 out = new Point2();
    populate(out, top);
    return out;
  }

  public static void populate(Point2 object, NSObject top) {
    if (top instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) top;
      object.x = PlistReader.getInt(dict, "x", object.x);
      object.y = PlistReader.getInt(dict, "y", object.y);
    }
  }

}

/*
 * Reads a rectangle from a property-list dictionary: "size" becomes a Size and "origin" a Point2.
 * When the input is not a dictionary or a key is missing, the matching field stays null. parse
 * wraps populate around a new Frame.
 */
package mapmodel;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

public class Frame {
  public Size size;
  public Point2 origin;

  public static Frame parse(NSObject top) {
    Frame out = new Frame();
    populate(out, top);
    return out;
  }

  public static void populate(Frame object, NSObject top) {
    if (top instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) top;
      NSObject size = dict.get("size");
      if (size != null) {
        object.size = Size.parse(size);
      }
      NSObject origin = dict.get("origin");
      if (origin != null) {
        object.origin = Point2.parse(origin);
      }
    }
  }

}

/*
 * Reads a product id string and an integer state from a dictionary node into a ProductState. parse
 * creates the instance and runs fillFromDictionary once.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import model.Identifiable;
import plist.PlistReader;

public class ProductState implements Identifiable {
    public String productId;
    public int state;

    /**
     * @param plist NSObject
     * @return ProductState
     */
    public static ProductState parse(NSObject plist) {
        ProductState object = new ProductState();
        fillFromDictionary(object, plist);
        return object;
    }

    /**
     * @param object ProductState
     * @param plist  NSObject
     */
    public static void fillFromDictionary(ProductState object, NSObject plist) {
        // Non-dictionary input leaves productId null and state 0.
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse productId
            object.productId = PlistReader.getString(dict, "productId", object.productId);

            // Parse state
            object.state = PlistReader.getInt(dict, "state", object.state);
        }
    }
}

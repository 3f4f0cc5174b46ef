/*
 * Reads a single double, the total expenses for purchased goods, from a plist dictionary. parse
 * builds a zeroed instance, and parseInto overwrites the total only when the input is a
 * dictionary.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import plist.PlistReader;

public class PurchaseExpenses {
    public double totalExpenses;

    public PurchaseExpenses() {
        this.totalExpenses = 0.0d;
    }

    public static PurchaseExpenses parse(NSObject nSObject) {
        PurchaseExpenses purchaseExpenses = new PurchaseExpenses();
        parseInto(purchaseExpenses, nSObject);
        return purchaseExpenses;
    }

    public static void parseInto(PurchaseExpenses purchaseExpenses, NSObject nSObject) {
        if (nSObject instanceof NSDictionary) {
            purchaseExpenses.totalExpenses = PlistReader.getDouble((NSDictionary) nSObject, "totalExpensesForPurchasedGoods", purchaseExpenses.totalExpenses);
        }
    }
}

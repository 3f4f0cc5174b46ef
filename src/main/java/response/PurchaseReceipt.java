/*
 * Reads a status integer from a plist dictionary into a new receipt. Any other input, null
 * included, returns status 0, and for a dictionary the initial 0 is passed to getInt as its
 * default.
 */
package response;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import plist.PlistReader;

/**
 * The server's answer for one verified purchase: status 0 credited, 1 failed, 2 credited before.
 */
public class PurchaseReceipt {
    public int status;

    public static PurchaseReceipt parse(NSObject plist) {
        PurchaseReceipt receipt = new PurchaseReceipt();
        if (plist instanceof NSDictionary) {
            receipt.status = PlistReader.getInt((NSDictionary) plist, "status", receipt.status);
        }
        return receipt;
    }
}

/*
 * Reads a payment request plist dictionary into message, habitat name, payment amount and habitat
 * id. A missing key keeps the field's current value, so a fresh object reports amount -1 and
 * habitat id 0 when those keys are absent.
 */
package network;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import plist.PlistReader;

public class PaymentInfo {
	
	public String message;
	public String habitatName;
	public int paymentAmount = -1;
	public int habitatId;

	public static PaymentInfo parse(NSObject plist) {
		PaymentInfo result = new PaymentInfo();
		parseInto(result, plist);
		return result;
	}

	public static void parseInto(PaymentInfo result, NSObject plist) {
		if (plist instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) plist;
			result.paymentAmount = PlistReader.getInt(dict, "paymentAmount", result.paymentAmount);
			result.message = PlistReader.getString(dict, "message", result.message);
			result.habitatName = PlistReader.getString(dict, "habitatName", result.habitatName);
			result.habitatId = PlistReader.getInt(dict, "habitatId", result.habitatId);
		}
	}
}

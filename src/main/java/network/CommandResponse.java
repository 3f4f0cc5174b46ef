/*
 * Reads a server reply plist into a command response: a dictionary's clientCommand and
 * requestInformation entries go to their own parsers, and info is read as a string. Absent keys,
 * or input that is not a dictionary, leave the field values as they were, so parseInto can fill an
 * object that already holds values.
 */
package network;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.net.ClientCommand;

import plist.PlistReader;

public class CommandResponse {
	
	public ClientCommand clientCommand;
	public PaymentInfo requestInformation;
	public String info;

	public static CommandResponse parse(NSObject plist) {
		CommandResponse result = new CommandResponse();
		parseInto(result, plist);
		return result;
	}

	public static void parseInto(CommandResponse result, NSObject plist) {
		if (plist instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) plist;
			
			NSObject clientCommandUnparsed = dict.get("clientCommand");
			if (clientCommandUnparsed != null) {
				result.clientCommand = ClientCommand.parse(clientCommandUnparsed);
			}
			
			NSObject requestInformationUnparsed = dict.get("requestInformation");
			if (requestInformationUnparsed != null) {
				result.requestInformation = PaymentInfo.parse(requestInformationUnparsed);
			}
			
			result.info = PlistReader.getString(dict, "info", result.info);
		}
	}
}

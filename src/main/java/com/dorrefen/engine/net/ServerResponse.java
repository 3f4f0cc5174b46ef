/*
 * Turns a parsed login-server answer into an error command, or none.
 */
package com.dorrefen.engine.net;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import plist.PlistReader;

/**
 * The answer of the login server: error is the client command it sent (or a command built from
 * a plain "error" text), null when the request succeeded.
 */
public class ServerResponse {

    public ClientCommand error;

    public static ServerResponse parse(NSObject plist) {
        ServerResponse response = new ServerResponse();
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            NSObject command = dict.get("clientCommand");
            // A clientCommand entry wins over a plain "error" text when both are present.
            if (command != null) {
                response.error = ClientCommand.parse(command);
            } else {
                // For example {"error": "Invalid token"} becomes a command with that message and
                // action 1; a non-dictionary answer, or one with neither key, leaves error null.
                String message = PlistReader.getString(dict, "error", null);
                if (message != null) {
                    response.error = ClientCommand.Builder.builder().message(message)
                            .action(ClientCommand.ACTION_SHOW_MESSAGE).build();
                }
            }
        }
        return response;
    }
}

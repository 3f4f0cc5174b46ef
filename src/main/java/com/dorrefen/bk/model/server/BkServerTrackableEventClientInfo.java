/*
 * Parses the client-side presentation data of a trackable event from a plist dictionary: image
 * keys, localization keys with their argument lists, and a list of buttons. fromDictionary fills a
 * fresh instance and then calls the onParsed hook. Each argument list and the button list stay
 * null unless their key is present. ButtonInfo objects come either from server dictionaries or
 * from the local factory methods, which set resolved text, icon keys, links and actions directly.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import java.util.ArrayList;
import java.util.List;

import model.Identifiable;

import static plist.PlistReader.fillList;
import static plist.PlistReader.readBoolean;
import static plist.PlistReader.readString;

public class BkServerTrackableEventClientInfo implements Identifiable {

    /**
     * onParsed runs only after every field has been filled, so an override can rely on the parsed
     * values.
     */
    public static BkServerTrackableEventClientInfo fromDictionary(NSObject nsObject) {
        BkServerTrackableEventClientInfo trackableEventClientInfo = new BkServerTrackableEventClientInfo();
        fillFromDictionary(trackableEventClientInfo, nsObject);
        trackableEventClientInfo.onParsed();
        return trackableEventClientInfo;
    }
    /**
     * Input that is not a dictionary leaves every field at its default. Each list value is cast to
     * NSArray, which throws ClassCastException for any other type. Lists are created with the
     * array's count and filled by fillList.
     */
    private static void fillFromDictionary(BkServerTrackableEventClientInfo trackableEventClientInfo, NSObject nsObject) {
        if(nsObject instanceof NSDictionary) {
            NSDictionary plist = (NSDictionary)nsObject;
            trackableEventClientInfo.imageKey = readString(plist, "imageKey", trackableEventClientInfo.imageKey);
            trackableEventClientInfo.titleLocKey = readString(plist, "titleLocKey", trackableEventClientInfo.titleLocKey);
            NSObject titleLocArgs = plist.get("titleLocArgs");
            if(titleLocArgs != null) {
                NSArray titleLocArgsArray = (NSArray) titleLocArgs;
                trackableEventClientInfo.titleLocArgs = new ArrayList(titleLocArgsArray.count());
                fillList(titleLocArgsArray, trackableEventClientInfo.titleLocArgs);
            }
            trackableEventClientInfo.descriptionLocKey = readString(plist, "descriptionLocKey", trackableEventClientInfo.descriptionLocKey);
            NSObject descriptionLocArgs = plist.get("descriptionLocArgs");
            if(descriptionLocArgs != null) {
                NSArray descriptionLocArgsArray = (NSArray) descriptionLocArgs;
                trackableEventClientInfo.descriptionLocArgs = new ArrayList(descriptionLocArgsArray.count());
                fillList(descriptionLocArgsArray, trackableEventClientInfo.descriptionLocArgs);
            }
            trackableEventClientInfo.successTitleLocKey = readString(plist, "successTitleLocKey", trackableEventClientInfo.successTitleLocKey);
            NSObject successTitleLocArgs = plist.get("successTitleLocArgs");
            if(successTitleLocArgs != null) {
                NSArray successTitleLocArgsArray = (NSArray) successTitleLocArgs;
                trackableEventClientInfo.successTitleLocArgs = new ArrayList(successTitleLocArgsArray.count());
                fillList(successTitleLocArgsArray, trackableEventClientInfo.successTitleLocArgs);
            }
            trackableEventClientInfo.onProgressLocKey = readString(plist, "onProgressLocKey", trackableEventClientInfo.onProgressLocKey);
            trackableEventClientInfo.requirementImageKey = readString(plist, "requirementImageKey", trackableEventClientInfo.requirementImageKey);
            trackableEventClientInfo.facebookNameLocKey = readString(plist, "facebookNameLocKey", trackableEventClientInfo.facebookNameLocKey);
            NSObject facebookNameLocArgs = plist.get("facebookNameLocArgs");
            if(facebookNameLocArgs != null) {
                NSArray facebookNameLocArgsArray = (NSArray) facebookNameLocArgs;
                trackableEventClientInfo.facebookNameLocArgs = new ArrayList(facebookNameLocArgsArray.count());
                fillList(facebookNameLocArgsArray, trackableEventClientInfo.facebookNameLocArgs);
            }
            trackableEventClientInfo.facebookDescLocKey = readString(plist, "facebookDescLocKey", trackableEventClientInfo.facebookDescLocKey);
            NSObject facebookDescLocArgs = plist.get("facebookDescLocArgs");
            if(facebookDescLocArgs != null) {
                NSArray facebookDescLocArgsArray = (NSArray) facebookDescLocArgs;
                trackableEventClientInfo.facebookDescLocArgs = new ArrayList(facebookDescLocArgsArray.count());
                fillList(facebookDescLocArgsArray, trackableEventClientInfo.facebookDescLocArgs);
            }
            // Each element becomes a ButtonInfo. An element that is not a dictionary still yields
            // a button, with null text and action NOTHING.
            NSObject buttonList = plist.get("buttonList");
            if(buttonList != null) {
                NSArray buttonListArray = (NSArray) buttonList;
                trackableEventClientInfo.buttons = new ArrayList(buttonListArray.count());
                for(NSObject o: buttonListArray.getArray()) {
                    trackableEventClientInfo.buttons.add(ButtonInfo.fromDictionary(o));
                }
            }
        }
    }

    /**
     * Called once by fromDictionary after parsing; it does nothing here.
     */
    public void onParsed() {

    }

    public String imageKey;
    public String requirementImageKey;
    public String titleLocKey;
    /**
     * The argument lists are raw-typed and hold whatever fillList puts into them.
     */
    public List titleLocArgs;
    public String descriptionLocKey;
    public List descriptionLocArgs;
    public String onProgressLocKey;
    public List buttons;

    public String successTitleLocKey;
    public List successTitleLocArgs;

    public String facebookNameLocKey;
    public List facebookNameLocArgs;
    public String facebookDescLocKey;
    public List facebookDescLocArgs;

    public enum ButtonAction {
        ACCEPT,
        ACKNOWLEDGE,
        NOTHING
    }

    /**
     * The text field holds resolved display text for locally created buttons, but a localization
     * key for parsed ones, since parsing reads "textLocKey".
     */
    public static class ButtonInfo {
        public String iconKey;
        public String text;
        public String link;
        public boolean dismissesEvent;
        /**
         * Parsing never sets the action, so only acceptButton and continueButton produce a value
         * other than NOTHING.
         */
        public ButtonAction action = ButtonAction.NOTHING;

        // static button creators for internal use
        public static ButtonInfo acceptButton(BkContext context) {
            // Dismisses the event with action ACKNOWLEDGE.
            ButtonInfo buttonInfo = new ButtonInfo();
            buttonInfo.link = null;
            buttonInfo.iconKey = "event_button_red_accept";
            buttonInfo.text = context.getString(R.string.accept);
            buttonInfo.dismissesEvent = true;
            buttonInfo.action = ButtonAction.ACKNOWLEDGE;
            return buttonInfo;
        }

        public static ButtonInfo backButton(BkContext context) {
            // Dismisses the event but keeps the default action NOTHING.
            ButtonInfo buttonInfo = new ButtonInfo();
            buttonInfo.link = null;
            buttonInfo.iconKey = "event_button_red_back";
            buttonInfo.text = context.getString(R.string.back);
            buttonInfo.dismissesEvent = true;
            return buttonInfo;
        }

        public static ButtonInfo rateButton(BkContext context) {
            // Carries the "rate_app" link and keeps the event open.
            ButtonInfo buttonInfo = new ButtonInfo();
            buttonInfo.link = "rate_app";
            buttonInfo.iconKey = "event_button_red_star";
            buttonInfo.text = context.getString(R.string.rate_app);
            buttonInfo.dismissesEvent = false;
            return buttonInfo;
        }

        public static ButtonInfo facebookButton(BkContext context) {
            // Carries the "like_on_facebook" link and keeps the event open.
            ButtonInfo buttonInfo = new ButtonInfo();
            buttonInfo.link = "like_on_facebook";
            buttonInfo.iconKey = "event_button_red_facebook";
            buttonInfo.text = context.getString(R.string.share_on_facebook);
            buttonInfo.dismissesEvent = false;
            return buttonInfo;
        }

        public static ButtonInfo continueButton(BkContext context) {
            // Shares the accept icon but has action ACCEPT rather than ACKNOWLEDGE.
            ButtonInfo buttonInfo = new ButtonInfo();
            buttonInfo.link = null;
            buttonInfo.iconKey = "event_button_red_accept";
            buttonInfo.text = context.getString(R.string._continue);
            buttonInfo.dismissesEvent = true;
            buttonInfo.action = ButtonAction.ACCEPT;
            return buttonInfo;
        }

        public static ButtonInfo fromDictionary(NSObject nsObject) {
            ButtonInfo ButtonInfo = new ButtonInfo();
            fillFromDictionary(ButtonInfo, nsObject);
            return ButtonInfo;
        }

        /**
         * Input that is not a dictionary leaves the button unchanged. dismissesEvent stays false
         * when its key is missing, and the action is never read from the dictionary.
         */
        public static void fillFromDictionary(ButtonInfo buttonInfo, NSObject nsObject) {
            if(nsObject instanceof NSDictionary) {
                NSDictionary plist = (NSDictionary)nsObject;
                buttonInfo.text = readString(plist, "textLocKey", buttonInfo.text);
                buttonInfo.iconKey = readString(plist, "iconKey", buttonInfo.iconKey);
                buttonInfo.link = readString(plist, "link", buttonInfo.link);
                buttonInfo.dismissesEvent = readBoolean(plist, "dismissesEvent", buttonInfo.dismissesEvent);
            }
        }
    }
}

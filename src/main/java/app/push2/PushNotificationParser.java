/*
 * Turns the string map of a push payload into a Bundle that holds the type, title, message and
 * expanded message, plus the world and habitat names the notification refers to. The "type" entry
 * chooses a branch. Most branches fill localized string resources with payload values, while an
 * app notification without a message type copies its title and text straight from the payload.
 * Unknown types are logged as warnings and give a null title and message rather than throwing. A
 * null map gives an empty Bundle.
 */
package app.push2;

import android.content.Context;
import android.os.Bundle;

import com.dorrefen.bk.R;

import app.util.AppLogger;
import app.util.Strings;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class PushNotificationParser {

    // values of the "type" entry
    private static final int ATTACK_WARNING = 0;
    private static final int MESSAGE_RECEIVED = 1;
    private static final int APP_NOTIFICATION = 2;
    private static final int SPY_CAPTURED = 3;
    private static final int ALLIANCE_HELP = 4;

    // values of the "messageType" entry of an app notification
    private static final int GENERAL_EVENT = 1;
    private static final int RECRUIT_EVENT = 2;
    private static final int RESOURCE_EVENT = 3;
    private static final int WORLD_EVENT = 4;
    private static final int GLOBAL_EVENT = 5;

    /**
     * Every payload value is cast to String, so a value of any other class throws
     * ClassCastException here.
     */
    public static Bundle buildNotificationBundle(Context context, Map data) {
        String messageTitle;
        String message;
        String bigMessage = null;
        Bundle notificationBundle = new Bundle();
        if (data != null) {
            // The fallback -1 matches no type constant, so that case falls to the default branch.
            int messageType = Strings.parseIntOr((String) data.get("type"), -1);
            String worldName = (String) data.get("worldName");
            switch (messageType) {
                case ALLIANCE_HELP:
                    String allianceHelpWorldName = worldName;
                    messageTitle = context.getString(R.string.alliance_help);
                    message = context.getString(R.string.alliance_help_push_notification);
                    notificationBundle.putString("worldName", allianceHelpWorldName);
                    break;
                case ATTACK_WARNING:
                    String habitat = (String) data.get("habitatName");
                    String attackWarningWorldName = worldName;
                    messageTitle = context.getString(R.string.attack_warning);
                    // The message is filled with both the world and the habitat name, and both are
                    // also stored for whatever opens the notification.
                    message = context.getString(R.string.you_are_under_attack, worldName, habitat);
                    notificationBundle.putString("worldName", attackWarningWorldName);
                    notificationBundle.putString("habitatName", habitat);
                    break;
                case SPY_CAPTURED:
                    String habitatName = (String) data.get("habitatName");
                    String spyCapturedWorldName = worldName;
                    messageTitle = context.getString(R.string.spy_captured);
                    message = context.getString(R.string.spy_captured_at_x1_s, habitatName);
                    // Only this branch sets a separate expanded text that names the world. Every
                    // other branch copies the short message into it further down.
                    bigMessage = context.getString(R.string.my_lord_a_spy_has_been_captured_at_x1_s_in_x2_s, habitatName, worldName);
                    notificationBundle.putString("worldName", spyCapturedWorldName);
                    notificationBundle.putString("habitatName", habitatName);
                    break;
                case MESSAGE_RECEIVED:
                    notificationBundle.putString("worldName", worldName);
                    messageTitle = context.getString(R.string.new_message);
                    message = context.getString(R.string.you_have_a_new_message, worldName);
                    break;
                case APP_NOTIFICATION:
                    // The fallback 0 means "no event type" and sends the notification to the
                    // branch that uses payload text.
                    int notificationMessageType = Strings.parseIntOr((String) data.get("messageType"), 0);
                    if (notificationMessageType != 0) {
                        String args = "";
                        if (data.containsKey("messageArgs")) {
                            String messageArgs = (String) data.get("messageArgs");
                            // Single quotes are stripped before parsing, so ["it's"] becomes
                            // ["its"]. A null value is passed on unchanged.
                            messageArgs = messageArgs != null ? messageArgs.replace("'", "") : messageArgs;

                            try {
                                JSONArray jsonArray = new JSONArray(messageArgs);
                                if (jsonArray.length() > 0) {
                                    // Only the first array element is used as the format argument.
                                    // An empty array leaves args as "".
                                    args = jsonArray.getString(0);
                                }

                            } catch (JSONException e) {
                                // On a parse failure args stays "", so the event message is still
                                // built, with an empty argument.
                                AppLogger.logError(PushNotificationParser.class.getName(), e.getLocalizedMessage(), e);
                            }
                        }

                        // Every event sub type shares the same "new message" title, including
                        // unknown ones.
                        messageTitle = context.getString(R.string.new_message);
                        switch (notificationMessageType) {
                            case GENERAL_EVENT:
                                message = context.getString(R.string.general_special_offer_event, args);
                                break;
                            case RECRUIT_EVENT:
                                message = context.getString(R.string.recruit_event, args);
                                break;
                            case RESOURCE_EVENT:
                                message = context.getString(R.string.resource_event, args);
                                break;
                            case WORLD_EVENT:
                                message = context.getString(R.string.new_world_event, args);
                                break;
                            case GLOBAL_EVENT:
                                // The global event text takes no argument, so any parsed args are
                                // ignored.
                                message = context.getString(R.string.new_global_event);
                                break;
                            default:
                                // An unknown sub type keeps the title set above but leaves the
                                // message null.
                                message = null;
                                String pushError = "Unexpected notificationMessageType" + notificationMessageType;
                                AppLogger.logWarning("BkPushNotificationParser", pushError, new IllegalStateException(pushError));

                        }
                    } else {
                        // The presence of the "message" key decides this branch. The title is read
                        // separately and is null if "messageTitle" is absent.
                        if (data.containsKey("message")) {
                            messageTitle = (String) data.get("messageTitle");
                            message = (String) data.get("message");
                        } else {
                            messageTitle = null;
                            message = null;
                        }
                    }
                    break;
                default:
                    messageTitle = null;
                    message = null;
                    String pushError = "Unexpected messageType" + messageType;
                    AppLogger.logWarning("BkPushNotificationParser", pushError, new IllegalStateException(pushError));
            }
            // The expanded text falls back to the short message, which may itself be null.
            if (bigMessage == null)
                bigMessage = message;

            // The raw type is stored even when it matched no case, for example -1.
            notificationBundle.putInt("type", messageType);
            notificationBundle.putString("messageTitle", messageTitle);
            notificationBundle.putString("message", message);
            notificationBundle.putString("bigMessage", bigMessage);
        }
        return notificationBundle;
    }
}

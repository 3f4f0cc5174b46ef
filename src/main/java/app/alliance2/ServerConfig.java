/*
 * Response model built from a property-list dictionary sent by the server: login worlds, feature
 * switches, device time, a notification bitmap and an optional message carrying text, a link, a
 * kill flag and a client version limit. fromPlist first runs the inherited parseInto and then
 * reads each key into the matching field. The nested ConfigMessage and VersionLimit parse their
 * own sub-dictionaries in the same way. The static helpers on ConfigMessage then decide, for the
 * running client's Android version number, whether the message text or the kill flag applies.
 */
package app.alliance2;

import android.text.TextUtils;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.TransitCell;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.pelnefen.PlayerProfile;
import network.CommandResponse;
import plist.PlistReader;

public class ServerConfig extends CommandResponse {

    public final List connectedWorlds = new ArrayList();
    public final List availableWorlds = new ArrayList();
    public String serverVersion;
    public boolean facebookLoginEnabled = false;
    public boolean googleLoginEnabled = false;
    public BkDeviceDate deviceTime = null;
    public String deviceToken = null;
    /**
     * Integer.MIN_VALUE marks that no bitmap was read; fromPlist hands this same literal to the
     * reader instead of the field.
     */
    public int notificationBitmap = Integer.MIN_VALUE;
    public boolean helpshiftEnabled = true;
    public boolean showTosPopup = false;
    public boolean blockPelneFenRequests = true;
    public String commandMessage;
    public ConfigMessage message;

    public ServerConfig() {
    }

    public static ServerConfig fromPlist(NSObject plist) {
        ServerConfig result = new ServerConfig();
        parseInto(result, plist);

        // A plist that is not a dictionary leaves every field below at its initial value, and only
        // parseInto has acted on it.
        if (plist instanceof NSDictionary) {
            NSDictionary nsd = (NSDictionary) plist;
            result.serverVersion = PlistReader.getString(nsd, "serverVersion", result.serverVersion);
            result.facebookLoginEnabled = PlistReader.getBoolean(nsd, "facebookLoginSwitchOn", result.facebookLoginEnabled);
            result.googleLoginEnabled = PlistReader.getBoolean(nsd, "googleLoginSwitchOn", result.googleLoginEnabled);

            result.deviceToken = PlistReader.getString(nsd, "deviceToken", result.deviceToken);

            TransitCell transitcell = null;
            // When no date is read, transitcell stays null, deviceTime stays null, and each
            // PlayerProfile.parse below receives that null.
            Date date = PlistReader.getDate(nsd, "time", result.deviceTime);
            if (date != null) {
                transitcell = new TransitCell(date);
                result.deviceTime = BkDeviceDate.create(date.getTime(), transitcell);
            }

            NSObject connectedWorlds = nsd.get("loginConnectedWorlds");
            if (connectedWorlds != null) {
                // The value must be an NSArray, or this cast throws ClassCastException. Each
                // element becomes one PlayerProfile, added in array order.
                NSObject[] array = ((NSArray) connectedWorlds).getArray();
                for (NSObject plist1 : array) {
                    result.connectedWorlds.add(PlayerProfile.parse(plist1, transitcell));
                }
            }

            NSObject availableWorlds = nsd.get("allAvailableWorlds");
            if (availableWorlds != null) {
                NSObject[] array = ((NSArray) availableWorlds).getArray();
                for (NSObject plist1 : array) {
                    result.availableWorlds.add(PlayerProfile.parse(plist1, transitcell));
                }
            }

            result.notificationBitmap = PlistReader.getInt(nsd, "notificationEnabledBitmap", Integer.MIN_VALUE);
            result.helpshiftEnabled = PlistReader.getBoolean(nsd, "featureHelpshift", result.helpshiftEnabled);
            result.showTosPopup = PlistReader.getBoolean(nsd, "showTosPopup", result.showTosPopup);
            result.blockPelneFenRequests = PlistReader.getBoolean(nsd, "blockPelneFenRequests", result.blockPelneFenRequests);

            result.commandMessage = PlistReader.getString(nsd, "command.message", null);

            // message stays null when the key is absent; the ConfigMessage helpers accept null and
            // treat it as a message that does not apply.
            NSObject configMessage = nsd.get("messageDictionary");
            if (configMessage != null) {
                result.message = ConfigMessage.fromPlist(configMessage);
            }
        }

        return result;
    }

    public static class ConfigMessage {
        protected String text;
        public String link;
        public boolean kill;
        public VersionLimit maxClientVersion;

        /**
         * Returns the text only when the message applies to this version and the text is neither
         * null nor empty, otherwise null. Example: with a limit of 120 and version 121, the result
         * is null even though text is set.
         */
        public static String getText(int androidVersion, ConfigMessage msg) {
            if (isCompatible(androidVersion, msg) && !TextUtils.isEmpty(msg.text)) {
                return msg.text;
            } else {
                return null;
            }
        }

        public static ConfigMessage fromPlist(NSObject plist) {
            ConfigMessage result = new ConfigMessage();
            parse(result, plist);
            return result;
        }

        /**
         * A null message is incompatible. A missing limit, or a limit of -1 or 0, means no limit
         * at all. Otherwise the message applies while the client version is at most the limit:
         * with a limit of 120, version 120 passes and 121 fails.
         */
        protected static boolean isCompatible(int androidVersion, ConfigMessage msg) {
            boolean result = false;
            if (msg != null) {
                result = true;

                if (msg.maxClientVersion != null) {
                    if (msg.maxClientVersion.androidVersion != -1 && msg.maxClientVersion.androidVersion != 0) {
                        if (msg.maxClientVersion.androidVersion < androidVersion) {
                            result = false;
                        }
                    }
                }
            }

            return result;
        }

        /**
         * The kill flag counts only for a compatible message. Because && stops before reading
         * msg.kill when msg is null, a null message gives false without an exception.
         */
        public static boolean isKillActive(int androidVersion, ConfigMessage msg) {
            return isCompatible(androidVersion, msg) && msg.kill;
        }

        public static void parse(ConfigMessage result, NSObject plist) {
            if (plist instanceof NSDictionary) {
                NSDictionary nsd = (NSDictionary) plist;
                result.text = PlistReader.getString(nsd, "text", result.text);
                result.link = PlistReader.getString(nsd, "link", result.link);
                result.kill = PlistReader.getBoolean(nsd, "kill", result.kill);

                NSObject maxClientVersion = nsd.get("maxClientVersion");
                if (maxClientVersion != null) {
                    result.maxClientVersion = VersionLimit.fromPlist(maxClientVersion);
                }
            }
        }

        public static class VersionLimit {
            /**
             * -1 is the unset value, and isCompatible treats it, like 0, as no limit.
             */
            public int androidVersion = -1;

            public static VersionLimit fromPlist(NSObject plist) {
                VersionLimit result = new VersionLimit();
                parse(result, plist);
                return result;
            }

            public static void parse(VersionLimit result, NSObject plist) {
                if (plist instanceof NSDictionary) {
                    NSDictionary nsd = (NSDictionary) plist;
                    result.androidVersion = PlistReader.getInt(nsd, "android", result.androidVersion);
                }
            }
        }
    }
}

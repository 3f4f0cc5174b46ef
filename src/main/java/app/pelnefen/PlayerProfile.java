/*
 * Parses a player's public profile and derives status checks from it. parse reads the string
 * fields from the dictionary. It converts the vacation and last-login dates into BkDeviceDate
 * values only when a Board is passed in. It parses the nested worldStatus and banned dictionaries
 * into WorldStatus and BanInfo, and finally derives numericId from the string id. equals and
 * hashCode depend only on numericId, and the vacation checks compare BkDeviceDate.now() with the
 * stored start and end.
 */
package app.pelnefen;

import android.text.format.DateFormat;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Board;
import com.dorrefen.bk.model.BkDeviceDate;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

public class PlayerProfile implements Identifiable {

    /**
     * Set from id by parseNumericId; two profiles with the same numeric id are equal even when
     * their names or other fields differ.
     */
    public Integer numericId;
    public WorldStatus worldStatus;
    public BkDeviceDate vacationStart;
    public BkDeviceDate vacationEnd;
    public BkDeviceDate lastLogin;
    public BanInfo ban;
    public String id;
    public int remainingVacationHours;
    public String name;
    public String country;
    public String language;
    public String mapUrl;
    public String url;

    /**
     * @param plist the PlistNSObject
     * @param board used for the vacation and last login dates, which are skipped when it is null
     * @return PlayerProfile
     */
    public static PlayerProfile parse(NSObject plist, Board board) {
        PlayerProfile object = new PlayerProfile();
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;

            // Parse id
            object.id = PlistReader.getString(dict, "id", object.id);

            // Parse mapUrl
            object.mapUrl = PlistReader.getString(dict, "mapURL", object.mapUrl);

            // Parse url
            object.url = PlistReader.getString(dict, "url", object.url);

            // Parse name
            object.name = PlistReader.getString(dict, "name", object.name);

            // Parse country
            object.country = PlistReader.getString(dict, "country", object.country);

            // Parse language
            object.language = PlistReader.getString(dict, "language", object.language);

            // Parse remainingVacationHours
            object.remainingVacationHours = PlistReader.getInt(dict, "remainingVacationHours", object.remainingVacationHours);

            /* Parse Vacation, LastLogin
             * These are only set when a board is given
             */
            if (board != null) {
                // Each raw Date is read first and becomes a BkDeviceDate through fromTime with the
                // board only below; a null result leaves the matching field unset.
                Date vacationStart = PlistReader.getDate(dict, "vacationStartDate", object.vacationStart);
                Date vacationEnd = PlistReader.getDate(dict, "vacationEarliestEndDate", object.vacationEnd);
                Date lastLogin = PlistReader.getDate(dict, "lastLoginDate", object.lastLogin);

                if (vacationStart != null) {
                    object.vacationStart = BkDeviceDate.fromTime(vacationStart.getTime(), board);
                }
                if (vacationEnd != null) {
                    object.vacationEnd = BkDeviceDate.fromTime(vacationEnd.getTime(), board);
                }
                if (lastLogin != null) {
                    object.lastLogin = BkDeviceDate.fromTime(lastLogin.getTime(), board);
                }
            }

            // Parse worldStatus
            if (dict.get("worldStatus") != null) {
                // Both nested parsers accept any node and always return an object; this check only
                // skips absent keys.
                object.worldStatus = WorldStatus.parse(dict.get("worldStatus"));
            }

            // Parse banned
            if (dict.get("banned") != null) {
                object.ban = BanInfo.parse(dict.get("banned"));
            }
        }

        // This runs even for non-dictionary input, where id is still null. Integer.parseInt then
        // throws NumberFormatException, just as it does for a non-numeric id such as "abc".
        object.parseNumericId();

        return object;
    }

    /**
     * @param context BkContext
     * @return String
     */
    public String getBanMessage(BkContext context) {
        // ban must be non-null or this throws NullPointerException. The result is the note, a
        // newline, then a localized line holding both ban dates in the context's date format.
        return new StringBuilder()
                .append(ban.banNote)
                .append("\n")
                .append(context.getString(R.string.active_from_xs_to_xs,
                        DateFormat.getDateFormat(context).format(ban.startBanDate),
                        DateFormat.getDateFormat(context).format(ban.endBanDate)))
                .toString();
    }

    /**
     * @param context BkContext
     * @return String
     */
    public String getWorldStatusMessage(BkContext context) {
        // Also dereferences ban, so a parsed banned entry is required. Levels 1, 2 and 3 each map
        // to their own string resource; 0 and any other value give the empty string.
        switch (ban.warnLevel) {
            case 0:
                return "";
            case 1:
                return context.getString(R.string.warning_for_world);
            case 2:
                return context.getString(R.string.temporarily_banned_from_world);
            case 3:
                return context.getString(R.string.banned_from_world);
            default:
                break;
        }

        return "";
    }

    /**
     * True only strictly between start and end, and both must be present. now() is read twice, so
     * the two comparisons can see slightly different instants.
     */
    public boolean isOnVacation() {
        return vacationStart != null && vacationEnd != null
                && BkDeviceDate.now().after(vacationStart)
                && BkDeviceDate.now().before(vacationEnd);
    }

    /**
     * There are two ways to get true. The first is a started vacation with no end date. The second
     * is any end date already past, even with a null start. For example, a start yesterday with a
     * null end gives true, and a null start with an end yesterday also gives true.
     */
    public boolean isVacationOver() {
        if (vacationStart != null && vacationEnd == null
                && BkDeviceDate.now().after(vacationStart)) {
            return true;
        }
        return vacationEnd != null
                && BkDeviceDate.now().after(vacationEnd);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof PlayerProfile)) {
            return false;
        }
        PlayerProfile other = (PlayerProfile) o;
        // Two profiles that both have a null numericId compare equal.
        if (numericId == null) {
            return other.numericId == null;
        }
        return numericId.equals(other.numericId);
    }

    /**
     * a shorthand to set the numericId value from the id.
     */
    public void parseNumericId() {
        // Replaces numericId on every call; id must be a decimal integer string, for example
        // "1024" gives 1024.
        this.numericId = Integer.parseInt(id);
    }

    /**
     * @return boolean
     */
    public boolean isVacationUpcoming() {
        // False when there is no start date; true only while now() is strictly before the start.
        return this.vacationStart != null && BkDeviceDate.now().before(this.vacationStart);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same single value as equals. A null id gives 31*1+0 = 31, and numericId 5 gives
        // 31+5 = 36.
        result = prime * result + ((numericId == null) ? 0 : numericId.hashCode());
        return result;
    }


    @Override
    public String toString() {
        return name;
    }

    /**
     * Filled from the banned entry. A non-dictionary node gives warnLevel 0 with null dates and
     * note.
     */
    public static class BanInfo {
        public int warnLevel;
        public Date startBanDate;
        public Date endBanDate;
        public String banNote;

        /**
         * @param plist NSObject
         * @return BanInfo
         */
        public static BanInfo parse(NSObject plist) {
            BanInfo object = new BanInfo();
            if (plist instanceof NSDictionary) {
                NSDictionary dict = (NSDictionary) plist;

                // Parse warnLevel
                object.warnLevel = PlistReader.getInt(dict, "warnLevel", object.warnLevel);

                // Parse startBanDate
                object.startBanDate = PlistReader.getDate(dict, "startBanDate", object.startBanDate);

                // Parse endBanDate
                object.endBanDate = PlistReader.getDate(dict, "endBanDate", object.endBanDate);

                // Parse banNote
                object.banNote = PlistReader.getString(dict, "banNote", object.banNote);
            }

            return object;
        }
    }

    /**
     * Filled from the worldStatus entry. A non-dictionary node gives id 0 and a null description.
     */
    public static class WorldStatus {
        public int id;
        public String description;

        /**
         * @param plist NSObject
         * @return WorldStatus
         */
        public static WorldStatus parse(NSObject plist) {
            WorldStatus object = new WorldStatus();
            if (plist instanceof NSDictionary) {
                NSDictionary dict = (NSDictionary) plist;

                // Parse id
                object.id = PlistReader.getInt(dict, "id", object.id);

                // Parse description
                object.description = PlistReader.getString(dict, "description", object.description);
            }

            return object;
        }
    }
}

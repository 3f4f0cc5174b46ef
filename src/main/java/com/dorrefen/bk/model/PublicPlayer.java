/*
 * Holds the state of one player as others see it, filled in two steps. load copies the raw fields
 * from PlayerData and stamps the load time. update then turns the stored alliance id and castle
 * ids into objects from the database. update must run after load, and after the alliance and
 * castles of the same batch are stored; otherwise they resolve to null and are left out. Flags
 * such as validity, ownerlessness, vacation protection and staleness are computed on each call
 * from the id, nick, vacation start and load time, and many getters are aliases over the same
 * fields.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.pelnefen.PlayerData;
import app.util.TimeUtils;

/**
 * A player as others see it: name, points, rank, alliance and castles.
 */
public class PublicPlayer implements Describable, java.io.Serializable {

    /** Players whose data is older than this are reloaded when their profile is shown. */
    private static final long OUTDATED_MILLIS = 5 * 60 * 1000L;

    /**
     * Stays -1 until load, so isValid, which needs an id above 0, is false for an unloaded player.
     */
    public int id = -1;
    public String nick;
    public int points;
    public int rank;
    protected int allianceId;
    public int alliancePermission;
    /**
     * Starts empty so update can loop over it even before load.
     */
    protected int[] habitatIds = new int[0];
    protected Date vacationStart;
    /**
     * Stays 0 before load, so isOutdated is true until the first load.
     */
    protected long loadedAt;
    protected PublicAlliance alliance;
    public List<PublicHabitat> habitats = new ArrayList<>();
    /** Whether the player is chosen in a member selection list. */
    public transient boolean isSelected;

    public void load(PlayerData data) {
        this.id = data.id;
        this.nick = data.nick;
        this.points = data.points;
        this.rank = data.rank;
        this.allianceId = data.allianceId;
        this.alliancePermission = data.alliancePermission;
        // When the data carries no castle ids, the ids from the previous load are kept.
        if (data.habitatIds != null) {
            this.habitatIds = data.habitatIds;
        }
        // The server time is converted to a device date; null means the player is not on vacation.
        this.vacationStart = data.vacationStartDate == null ? null
                : BkDeviceDate.fromServerTime(data.vacationStartDate.getTime(), data.context);
        this.loadedAt = TimeUtils.currentTime();
    }

    /** Resolves the alliance and the castles once every object of the update is stored. */
    public void update(IDatabase database, PlayerData data) {
        // An allianceId of 0 or below means no alliance, and no lookup is made.
        this.alliance = allianceId > 0 ? database.getAlliance(allianceId) : null;
        List<PublicHabitat> list = new ArrayList<>(habitatIds.length);
        for (int habitatId : habitatIds) {
            PublicHabitat habitat = database.getHabitat(habitatId);
            // Castles the database does not hold are skipped, so this list can be shorter than
            // habitatIds.
            if (habitat != null) {
                list.add(habitat);
            }
        }
        // A fresh list is assigned, so a list a caller fetched earlier is not changed.
        this.habitats = list;
    }

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getName(BkContext context) {
        // Never returns null: an ownerless player gives "".
        return nick != null ? nick : "";
    }

    /** The name, or a placeholder for castles that belong to nobody. */
    public String getDisplayName(BkContext context) {
        if (nick == null || nick.isEmpty()) {
            return context.getString(R.string.renegade);
        }
        return nick;
    }

    public int getPoints() {
        return points;
    }

    public int getRank() {
        return rank;
    }

    public boolean hasAlliance() {
        return allianceId > 0;
    }

    public boolean isInAlliance() {
        return hasAlliance();
    }

    /** The alliance; a placeholder with id 0 when the player has none or it is not loaded. */
    public PublicAlliance getAlliance() {
        // Also returns the placeholder when the player has an alliance id that update has not
        // resolved yet.
        if (alliance == null || !hasAlliance()) {
            return PublicAlliance.none(allianceId);
        }
        return alliance;
    }

    public int getAllianceId() {
        return allianceId;
    }

    public String getAllianceName(BkContext context) {
        // Gives "" both for no alliance and for an alliance that update has not resolved.
        return hasAlliance() && alliance != null ? alliance.getName() : "";
    }

    public int getAlliancePermission() {
        return alliancePermission;
    }

    public int getAlliancePermissions() {
        return alliancePermission;
    }

    public int getPermission() {
        return alliancePermission;
    }

    public void setPermission(int permission) {
        this.alliancePermission = permission;
    }

    /** The permission bits this player holds, as single-bit values. */
    public int[] getGrantedPermissionIds() {
        // The bit count sizes the array, and the loop stops as soon as that many bits are found;
        // for example, 10 (0b1010) gives [2, 8].
        int count = Integer.bitCount(alliancePermission);
        int[] ids = new int[count];
        int i = 0;
        for (int bit = 0; bit < 31 && i < count; bit++) {
            if ((alliancePermission & (1 << bit)) != 0) {
                ids[i++] = 1 << bit;
            }
        }
        return ids;
    }

    public int[] getHabitatIds() {
        return habitatIds;
    }

    /** The player's castles that are known, by id. */
    public HabitatMap getHabitatMap() {
        HabitatMap map = new HabitatMap(habitats.size());
        for (PublicHabitat habitat : habitats) {
            map.putHabitat(habitat.getId(), habitat);
        }
        return map;
    }

    public boolean hasProfile() {
        // A profile needs a positive id and a non-empty name.
        return isValid() && !isOwnerless();
    }

    public boolean isValid() {
        return id > 0;
    }

    /** Castles of nobody carry a player without a name. */
    public boolean isOwnerless() {
        return nick == null || nick.isEmpty();
    }

    /** Protected while on vacation. */
    public boolean isProtected() {
        // Counts as protected once the vacation start is now or in the past; a start still in the
        // future does not protect yet.
        return vacationStart != null && !vacationStart.after(new Date(TimeUtils.currentTime()));
    }

    public boolean isOutdated() {
        // With a 300000 ms limit, data loaded 6 minutes (360000 ms) ago is outdated.
        return TimeUtils.currentTime() - loadedAt > OUTDATED_MILLIS;
    }

    public boolean isSamePlayer(PublicPlayer other) {
        // Compares ids only, so two unloaded players, both with id -1, count as the same player.
        return other != null && other.id == id;
    }

    public boolean isSameAs(PublicPlayer other) {
        return isSamePlayer(other);
    }

    @Override
    public String toString() {
        // A missing nick prints as "null".
        return nick + " (" + id + ")";
    }

    public boolean isOnVacation() {
        return isProtected();
    }

    /** A link that opens the player's profile. */
    @Override
    public String getShareLink(BkContext context) {
        // The link is the app's link prefix, then "://player?" and the id.
        return context.getString(R.string.link_prefix) + "://player?" + id;
    }
}

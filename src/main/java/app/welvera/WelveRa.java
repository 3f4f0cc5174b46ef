/*
 * Holds the client-side state of one habitat's support bridge: the habitat, its battle rounds, the
 * share key, the published and copied flags, a set of cached round entries and the next allowed
 * calculation time. readFromPlist fills only the key, the published flag and the calculation time
 * from a plist dictionary. copyFrom merges a newer object into this one, keeping the current
 * habitat, key, cached rounds and time when the newer object lacks them. addCachedEntry collects
 * edited entries and marks the bridge dirty; getChanges and clearChanges read and reset that set
 * after saving.
 */
package app.welvera;

import android.text.TextUtils;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.Board;
import com.dorrefen.bk.model.Describable;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.alliance.welvera.WelveRaEntry;

import plist.PlistReader;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The support bridge model of a habitat.
 */
public class WelveRa implements Describable {
    private PublicHabitat habitat;
    private List battleRounds;
    /**
     * Has the bridge been published
     */
    private boolean published;
    /**
     * The unique key for sharing
     */
    private String key;
    /**
     * Has the user copied the bridge link
     */
    private boolean copied;
    /**
     * Cached round entries
     */
    private Set cachedRounds;
    /**
     * Next allowed calculation time
     */
    private BkDeviceDate nextCalculationTime;
    /**
     * Set when cached entries have changed
     */
    private boolean dirty;

    /**
     * Casts p to NSDictionary without a check, so any other plist type throws ClassCastException.
     * A missing key becomes "" and a missing published flag becomes false, but the habitat,
     * rounds, copied flag and cached entries are left untouched.
     */
    public static void readFromPlist(NSObject p, WelveRa bridge,
        Board board) {
        NSDictionary dictionary = (NSDictionary) p;

        String key = PlistReader.readString(dictionary, "key", "");

        boolean hasPublished = PlistReader.readBoolean(dictionary, "published", false);

        Date nextAllowedCalculationTime =
            PlistReader.readDate(dictionary, "nextAllowedCalculationTime", null);

        bridge.key = key;
        bridge.published = hasPublished;
        // The calculation time is only overwritten when the plist has a date, so an absent entry
        // keeps the previous value.
        if (nextAllowedCalculationTime != null) {
            // Converts the date's epoch milliseconds into a BkDeviceDate relative to the given
            // board.
            bridge.nextCalculationTime =
                BkDeviceDate.fromTime(nextAllowedCalculationTime.getTime(), board);
        }
    }

    public void addCachedEntry(WelveRaEntry entry) {
        if (entry != null) {
            // The set is created lazily, so getCachedRounds returns null until the first entry is
            // added.
            if (cachedRounds == null) {
                cachedRounds = new HashSet<>();
            }
            // HashSet.add keeps an existing equal element, so removing first lets the newer entry
            // object replace one that equals it. Dirty is set even when the entry is unchanged.
            cachedRounds.remove(entry);
            cachedRounds.add(entry);
            dirty = true;
        }
    }

    @Override
    public String getShareLink(BkContext context) {
        return String.format(Locale.US, "%s://bridge?%d&%s&%s",
            context.getString(R.string.link_prefix), habitat.getId(), key,
            context.worldManager.getCurrentWorld().identifier);
    }

    /**
     * Unlike clearChanges, this leaves the dirty flag as it is.
     */
    public void clearCachedRounds() {
        cachedRounds = null;
    }

    /**
     * battleRounds, published and copied are always overwritten, even with null or false; habitat,
     * a non-empty key, cached rounds and the calculation time are only taken when present. The
     * dirty flag is not copied.
     */
    public void copyFrom(WelveRa newObject) {
        if (newObject.habitat != null) {
            habitat = newObject.habitat;
        }
        battleRounds = newObject.battleRounds;
        published = newObject.published;
        if (!TextUtils.isEmpty(newObject.key)) {
            key = newObject.key;
        }
        copied = newObject.copied;
        if (newObject.cachedRounds != null) {
            cachedRounds = newObject.cachedRounds;
        }
        if (newObject.nextCalculationTime != null) {
            nextCalculationTime = newObject.nextCalculationTime;
        }
    }

    public List getBattleRounds() {
        return battleRounds;
    }

    public Set getCachedRounds() {
        return cachedRounds;
    }

    public PublicHabitat getHabitat() {
        return habitat;
    }

    public String getKey() {
        return key;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isCopied() {
        return copied;
    }

    public boolean isPublished() {
        return published;
    }

    public boolean canAccessHabitat(BkContext context) {
        return context.session.player.getHabitats().containsHabitat(habitat);
    }

    public void setBattleRounds(List battleRounds) {
        this.battleRounds = battleRounds;
    }

    public void setHabitat(PublicHabitat habitat) {
        this.habitat = habitat;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setCopied(boolean copied) {
        this.copied = copied;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The bridge's battle rounds, as the server sent them. */
    public void setEntries(List entries) {
        // Writes the same field as setBattleRounds.
        this.battleRounds = entries;
    }

    /** The round entries changed since the last save. */
    public Set getChanges() {
        // Returns a fresh empty set when nothing is cached, so callers can iterate without a null
        // check; anything added to that set is not kept.
        return cachedRounds != null ? cachedRounds : new HashSet<>();
    }

    /** Forgets the changes after they were saved. */
    public void clearChanges() {
        // Resets both the entries and the dirty flag, so the save button binds as disabled
        // afterwards.
        cachedRounds = null;
        dirty = false;
    }

    /**
     * Whether the player can use the bridge without its key: it is published, or it is at one of
     * the player's own castles.
     */
    public boolean isPublic(BkContext context) {
        return published || canAccessHabitat(context);
    }

    @Override
    public String toString() {
        return "WelveRa{" +
            "mHabitat=" + habitat +
            ", mBattleRounds=" + battleRounds +
            ", mHasPublished=" + published +
            ", mKey='" + key + '\'' +
            ", mHasCopied=" + copied +
            ", mCachedRounds=" + cachedRounds +
            '}';
    }
}

/*
 * Base for the alliance's clash kinds. Subclasses call load with the server fields, then resolve
 * against the database, and each decides its TYPE from the resolved habitat and the player's own
 * alliance id. The shared comparator and the expiry test work on the device date that load
 * derives.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.ModelContext;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.Comparator;
import java.util.Date;

/**
 * A fight the alliance is in: a habitat and when it happens.
 */
public abstract class AllianceClash {

    /** Whether the alliance attacks or defends. */
    public enum TYPE {
        ATTACK(com.dorrefen.bk.R.string.attack),
        DEFENSE(com.dorrefen.bk.R.string.defending_troops);

        private final int emptyMessage;

        TYPE(int emptyMessage) {
            this.emptyMessage = emptyMessage;
        }

        /** Text shown when there is no clash of the type. */
        public int getEmptyMessage() {
            return emptyMessage;
        }
    }

    /** Earliest first; clashes without a date last. */
    public static final Comparator<AllianceClash> COMPARATOR = new Comparator<AllianceClash>() {
        @Override
        public int compare(AllianceClash lhs, AllianceClash rhs) {
            Date a = lhs.getDate();
            Date b = rhs.getDate();
            if (a == null || b == null) {
                // A lhs without a date against a rhs with one gives 1, which puts lhs after rhs.
                return a == null ? (b == null ? 0 : 1) : -1;
            }
            return a.compareTo(b);
        }
    };

    protected String id;
    /**
     * -1 until load gives a real habitat id.
     */
    protected int habitatId = -1;
    protected BkDeviceDate date;
    protected PublicHabitat habitat;

    protected void load(String id, int habitatId, Date date, ModelContext context) {
        this.id = id;
        this.habitatId = habitatId;
        this.date = BkDeviceDate.fromServerDate(date, context);
    }

    protected int ownAllianceId;

    protected void resolve(IDatabase database) {
        // Reads the selected player's alliance here, so the type reflects the player at resolve
        // time, not later.
        this.habitat = database.getHabitat(habitatId);
        com.dorrefen.bk.model.PublicPlayer own = database.getPlayer(database.getSelectedPlayerId());
        // 0 when the player is missing, which the positive-id check in isAllianceHabitat rejects.
        this.ownAllianceId = own != null ? own.getAllianceId() : 0;
    }

    /** The habitat belongs to the own alliance. */
    protected boolean isAllianceHabitat() {
        return habitat != null && ownAllianceId > 0 && habitat.getAllianceId() == ownAllianceId;
    }

    public String getId() {
        return id;
    }

    public PublicHabitat getHabitat() {
        return habitat;
    }

    public BkDeviceDate getDate() {
        return date;
    }

    public boolean isExpired(Date now) {
        // A date equal to now counts as expired; a clash without a date never expires.
        return date != null && !date.after(now);
    }

    public abstract TYPE getType();
}

/*
 * Wraps one report header from the server. fill copies the id, kind, date, castle id, published
 * flag and detail content, and looks up the report's castle in the session database. The other
 * getters read from the detail content and put defaults in place of missing values: an unknown
 * kind becomes TRANSIT_FINISHED, a missing transit kind becomes UNKNOWN, and missing battle party
 * arrays become an empty array. Several getters return the same field under different names. After
 * fill, only the published flag changes, through setFlagged.
 */
package com.dorrefen.bk.model;

import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.server.BkServerReportBattleParty;
import com.dorrefen.bk.model.server.BkServerReportHabitat;

import java.util.Locale;

import app.pelnefen.JalraLia;
import app.pelnefen.ReportHeader;
import app.pelnefen.ServerSnapshot;

/**
 * A report of the player: what happened (battle, transit, spy, mission, research, conquest),
 * where and when, and the details the server sent with it.
 */
public class Report implements Describable, java.io.Serializable {

    /** Report kinds; the id is the bit of the kind in report filters. */
    public enum Type {
        ATTACK_WARNING(0, Category.BATTLE),
        BATTLE_ROUND_FINISHED(1, Category.BATTLE),
        TRANSIT_FINISHED(2, Category.TRANSIT),
        DELIVERED_RESOURCES(3, Category.TRANSIT),
        DELIVERED_DEFENSE(4, Category.TRANSIT),
        SPY_FINISHED(5, Category.SPY),
        SPY_CAPTURED(6, Category.SPY),
        MISSION_FINISHED(7, Category.MISSION),
        KNOWLEDGE_RESEARCHED(8, Category.KNOWLEDGE),
        CONQUEST(9, Category.CONQUEST),
        CONQUEST_FAILED(10, Category.CONQUEST),
        LOST_CASTLE(11, Category.CONQUEST),
        LOST_FOREIGN_DEFENDER(12, Category.BATTLE);

        public final int id;
        public final Category category;

        Type(int id, Category category) {
            this.id = id;
            this.category = category;
        }

        /**
         * Looks the id up among all kinds, overloading Enum.valueOf(String); an unknown id such as
         * 42 falls back to TRANSIT_FINISHED instead of failing.
         */
        public static Type valueOf(int id) {
            for (Type type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return TRANSIT_FINISHED;
        }
    }

    /** The group a report kind belongs to. */
    public enum Category {
        BATTLE, TRANSIT, SPY, MISSION, KNOWLEDGE, CONQUEST;

        /**
         * Capitalizes only the first letter, so SPY gives "Spy"; Locale.US keeps the lowercasing
         * free of locale-specific rules.
         */
        public String getName() {
            String name = name().toLowerCase(Locale.US);
            return Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
    }

    private int id;
    /**
     * This default lets getCategory and isShareable work before fill.
     */
    private Type type = Type.TRANSIT_FINISHED;
    private BkDeviceDate date;
    private int habitatId;
    private boolean published;
    /**
     * Content starts as a new JalraLia, so getters called before fill read its defaults instead of
     * a null.
     */
    private JalraLia content = new JalraLia();
    private PublicHabitat habitat;

    public void fill(ReportHeader header, ServerSnapshot snapshot, BkSession session) {
        this.id = header.reportId;
        this.type = Type.valueOf(header.type);
        // The server date is converted to a device date through the session.
        this.date = BkDeviceDate.fromServerDate(header.date, session);
        this.habitatId = header.habitat;
        this.published = header.published;
        // When the header carries no content, the previous content is kept.
        if (header.content != null) {
            this.content = header.content;
        }
        // Null when the database does not hold the castle; getDefenderHabitat falls back to this
        // value.
        this.habitat = session.database.getHabitat(habitatId);
    }

    public int getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public Category getCategory() {
        return type.category;
    }

    public BkDeviceDate getDate() {
        return date;
    }

    public PublicHabitat getHabitat() {
        return habitat;
    }

    /** What the server sent with the report (habitats, units, resources, battle parties). */
    public JalraLia getContent() {
        return content;
    }

    /** Published (shared with the alliance). */
    public boolean isFlagged() {
        return published;
    }

    /** Battle and spy reports can be shared. */
    public boolean isShareable() {
        // Depends only on the category: SPY_CAPTURED can be shared, CONQUEST cannot.
        return type.category == Category.BATTLE || type.category == Category.SPY;
    }

    public boolean isSuccessful() {
        return content.successful;
    }

    public BattleType getBattleType() {
        return BattleType.fromType(content.battleType);
    }

    public Transit.Type getTransitType() {
        // A null transit kind reads as UNKNOWN.
        return content.transitType != null ? content.transitType : Transit.Type.UNKNOWN;
    }

    private static PublicHabitat habitat(IDatabase database, BkServerReportHabitat reportHabitat) {
        // Null when the report names no castle or the database does not hold it.
        return reportHabitat == null ? null : database.getHabitat(reportHabitat.id);
    }

    /**
     * The source castle of the content, resolved through the database.
     */
    public PublicHabitat getAttackerHabitat(BkContext context, IDatabase database, BkSession session) {
        return habitat(database, content.sourceHabitat);
    }

    public PublicHabitat getDefenderHabitat(BkContext context, IDatabase database, BkSession session) {
        PublicHabitat defender = habitat(database, content.destinationHabitat);
        // Falls back to the report's own castle when no destination castle can be resolved.
        return defender != null ? defender : habitat;
    }

    public SparseIntArray getUnits() {
        return content.units;
    }

    /**
     * The same map as getUnits.
     */
    public SparseIntArray getReturnedUnits() {
        return content.units;
    }

    public SparseIntArray getResources() {
        return content.resourceAmounts;
    }

    public SparseIntArray getCarriedResources() {
        // The same map as getResources.
        return content.resourceAmounts;
    }

    public SparseIntArray getBuildings() {
        return content.buildings;
    }

    public int getMissionId() {
        return content.missionId;
    }

    public int getKnowledgeId() {
        return content.knowledgeId;
    }

    public int getArtifactId() {
        return content.artifact;
    }

    public JalraLia.Conqueror getConqueror() {
        return content.conqueror;
    }

    /** Copper the spy cost. */
    public int getCost() {
        return content.copperAmount;
    }

    public int getResourceAmount() {
        return content.silverAmount;
    }

    public int getTotalResourceAmount() {
        // Sums every value in the map, so {1: 100, 2: 250} gives 350; a missing map gives 0.
        int total = 0;
        if (content.resourceAmounts != null) {
            for (int i = 0; i < content.resourceAmounts.size(); i++) {
                total += content.resourceAmounts.valueAt(i);
            }
        }
        return total;
    }

    private static BkServerReportBattlePartyArray orEmpty(BkServerReportBattlePartyArray parties) {
        // The shared EMPTY array stands in for a missing one, so callers can loop without checking
        // for null.
        return parties != null ? parties : BkServerReportBattlePartyArray.EMPTY;
    }

    public BkServerReportBattlePartyArray getAllParties() {
        return orEmpty(content.battleParties);
    }

    public BkServerReportBattlePartyArray getDefenderParties() {
        return orEmpty(content.defenderUnits);
    }

    public BkServerReportBattlePartyArray getAttackerParties() {
        return orEmpty(content.ownOffenderUnits);
    }

    public BkServerReportBattlePartyArray getOwnParties() {
        return orEmpty(content.ownDefenderUnits);
    }

    public BkServerReportBattlePartyArray getHabitatDefenderParties() {
        return orEmpty(content.foreignUnits);
    }

    public BkServerReportBattleParty getOwnParty() {
        // The same field as getSourceParty; it can be null, with no empty default.
        return content.offenderUnits;
    }

    public BkServerReportBattleParty getSourceParty() {
        return content.offenderUnits;
    }

    public void setFlagged(boolean flagged) {
        this.published = flagged;
    }

    /** A link that opens the report. */
    @Override
    public String getShareLink(BkContext context) {
        // The link is the app's link prefix, then "://report?" and the id.
        return context.getString(com.dorrefen.bk.R.string.link_prefix) + "://report?" + id;
    }
}

/*
 * Declares the session store of server objects that the model classes query by id, together with
 * the update, clean-up and event hooks around it. The abstract methods are the store's own
 * operations. The default methods at the end only forward to them under other names or combine two
 * of them, so an implementation supplies the abstract set and gets the rest. The dirty flag and
 * the pending-message flag together decide whether message lists count as new or as outdated.
 */
package com.dorrefen.bk.model;

import android.content.Context;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.alliance.AllianceBattleClash;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.alliance.AllianceTransitClash;
import com.dorrefen.bk.model.alliance.AllianceWelveRaClash;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.model.alliance.ForumThreadList;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.habitat.BuffOrder;
import com.dorrefen.bk.model.habitat.BuildingQueueEntryList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservationList;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;
import com.dorrefen.bk.model.habitat.MissionOrder;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitatOrder;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.UnitOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.habitat.HabitatBlockCache;
import app.habitat.PoliticalMapTileCollection;
import app.pelnefen.StartupGameData;
import app.tracking.TimedTrackableEvent;
import forum.ForumEntry;

/**
 * The session's store of server objects. Lookups by id answer null for unknown ids.
 */
public interface IDatabase {

    /** Called when a database event fires, after the update that raised it. */
    interface IOnEventListener {
        /**
         * The events a listener can be registered for; onEvent carries no argument, so a listener
         * learns which event fired only from the event it was registered under.
         */
        enum Event {
            OUR_PLAYER_HAS_CHANGED_ALLIANCE,
            PLAYER_HAS_CHANGED_ALLIANCE,
            OUR_PLAYER_HAS_LOST_CASTLE,
            OUR_PLAYER_HAS_CONQUERED_CASTLE
        }

        void onEvent();
    }

    boolean hasPendingMessages();

    void markClean();

    void addEventListener(IOnEventListener.Event event, IOnEventListener listener);

    HabitatList getHabitatGroup(int[] habitatIds);

    void removeDiscussions(Messages idMessages);

    List<AllianceTransitClash> getTransitClashes();

    List<AllianceWelveRaClash> getWelveRaClashes();

    boolean isDirty();

    BuffOrder getBuff(String buffId);

    HabitatReservation getHabitatReservation(int habitatId);

    Transit getTransit(String id);

    MissionOrder getMissionOrder(String id);

    void clearPoliticalMapTiles();

    PoliticalMapTileCollection getPoliticalMapTiles();

    void onLowMemory();

    TimedTrackableEvent takeTutorialEvent();

    AllianceSharing getAllianceSharing(String id);

    HabitatUpgrade getHabitatUpgrade(String id);

    int getPerformanceLevel(Context context);

    DiscussionEntry getDiscussionEntry(String id);

    int getSelectedPlayerId();

    ForumThread getForumThread(String id);

    DiscussionMemberChange getDiscussionMemberChange(int id);

    UnitOrder getUnitOrder(String id);

    Discussion getDiscussion(String id);

    HabitatUnits getHabitatUnit(String id);

    TimedTrackableEvent getTutorialEvent(String eventName);

    Collection<TimedTrackableEvent> getTrackingEvents();

    void removeForumThreads(String[] ids);

    /**
     * Loads a startup data set into the store; the context is the one the loaded records receive.
     */
    void update(StartupGameData startupGameData, ModelContext context, GameModel gameModel);

    TrackableEventDefinition getTrackableEvent(String eventName);

    Messages getSystemMessages();

    Messages getDiscussions();

    void removeSystemMessages(Messages idMessages);

    void removeDiscussion(String idMessage);

    PublicPlayer getPlayer(int playerId);

    PublicHabitat getHabitat(int habitatId);

    HabitatReservationList getHabitatReservations();

    List<String> getDebugInfo();

    void clearMovementsInArea(BkContext context, int minX, int maxX, int minY, int maxY);

    HabitatBlockCache getMapTileIndex();

    PublicAlliance getAlliance(int id);

    List<AllianceBattleClash> getBattleClashes();

    ForumEntry getForumEntry(String id);

    PlayerArtifact getArtifact(String id);

    ArrayList<PublicHabitat> getHabitats(Collection habitatIdCollection);

    /**
     * Player compares this counter for Habitat.class with the value it cached to decide when to
     * rebuild its castle list.
     */
    int getUpdateCounter(Class clazz);

    ForumThreadList getForumThreads();

    BuildingQueueEntryList getBuildingUpgrades(String... ids);

    KnowledgeOrder getKnowledgeOrder(String id);

    PublicHabitatOrder getHabitatTransfer(String id);

    /*
     * Other names callers use for the lookups above.
     */

    default PublicHabitat getPublicHabitat(int habitatId) {
        return getHabitat(habitatId);
    }

    default PublicHabitat findPublicHabitat(int habitatId) {
        return getHabitat(habitatId);
    }

    /** The own habitat with this id, or null when it is unknown or not own. */
    default Habitat findHabitat(int habitatId) {
        // Own habitats are the Habitat subclass of PublicHabitat, so a foreign id and an unknown
        // id both give null here.
        PublicHabitat habitat = getHabitat(habitatId);
        return habitat instanceof Habitat ? (Habitat) habitat : null;
    }

    default Transit findTransit(String id) {
        // A null id is answered with null without calling getTransit.
        return id == null ? null : getTransit(id);
    }

    default HabitatReservationList getReservations() {
        return getHabitatReservations();
    }

    default int getVersion(Class clazz) {
        return getUpdateCounter(clazz);
    }

    default PoliticalMapTileCollection getMapTiles() {
        return getPoliticalMapTiles();
    }

    default PoliticalMapTileCollection getTileCollection() {
        return getPoliticalMapTiles();
    }

    default void updateVisibleArea(BkContext context, int minX, int maxX, int minY, int maxY) {
        // Forwards the bounds unchanged to clearMovementsInArea, min before max for each axis.
        clearMovementsInArea(context, minX, maxX, minY, maxY);
    }

    default Collection<TimedTrackableEvent> getTrackableEvents() {
        return getTrackingEvents();
    }

    default void clearDiscussions() {
        // Clears whatever list getDiscussions returns, so the clear reaches the store only when
        // that method hands out its own list.
        getDiscussions().clear();
    }

    default boolean hasMessages() {
        return hasPendingMessages();
    }

    /** True while an update has brought messages the lists have not shown yet. */
    default boolean hasNewMessages() {
        // Both flags are needed: pending messages on a clean store answer false.
        return isDirty() && hasPendingMessages();
    }

    /** Messages are outdated until they are fetched (see BkSession.fetchMessageTitles). */
    default boolean isMessagesOutdated() {
        // Reads only the dirty flag, so it is true after any update that dirties the store, with
        // or without new messages.
        return isDirty();
    }

    /** The discussions between players (the system messages are listed apart), newest first. */
    default CopyOnWriteArrayList<AbstractMessage> getPlayerMessages() {
        // Copies the discussions into a fresh list before sorting, so the store's own order is not
        // changed; the copy-on-write result can be iterated while an update runs.
        Messages<AbstractMessage> all = new Messages<>();
        all.addAll(getDiscussions());
        all.sort();
        return new CopyOnWriteArrayList<>(all);
    }
}

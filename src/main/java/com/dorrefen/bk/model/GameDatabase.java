/*
 * Holds the game client's state in memory as keyed tables of players, habitats, alliances, orders,
 * transits, messages, forum data, map tiles and tracking events, filled from server snapshots.
 * update takes the lock, raises the update counter and runs applyUpdate. applyUpdate loads each
 * non-null section of the snapshot through a per-type update method and stamps that model class
 * with the counter in changeStamps. A second pass then lets the loaded objects resolve their links
 * to each other through this database. Readers compare getUpdateCounter values to see what
 * changed, and events collected during the update are passed to listeners after the lock is
 * released.
 */
package com.dorrefen.bk.model;

import android.content.Context;
import android.util.SparseArray;

import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.IDatabase.IOnEventListener.Event;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceBattleClash;
import com.dorrefen.bk.model.alliance.AllianceClash;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.alliance.AllianceWelveRaClash;
import com.dorrefen.bk.model.alliance.AllianceTransitClash;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.model.alliance.ForumThreadList;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.habitat.BuffOrder;
import com.dorrefen.bk.model.habitat.BuildingQueueEntry;
import com.dorrefen.bk.model.habitat.BuildingQueueEntryList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatReservationList;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;
import com.dorrefen.bk.model.habitat.MissionOrder;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitatOrder;
import com.dorrefen.bk.model.habitat.TimedHabitatOrder;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.model.server.BkServerDiscussionEntry;

import app.support.DeviceProfile;
import forum.ForumEntry;
import app.habitat.HabitatBlock;
import app.habitat.HabitatBlockCache;
import map.PoliticalMapTile;
import app.habitat.PoliticalMapTileCollection;
import mapmodel.HabitatTile;
import app.tracking.TimedTrackableEvent;
import app.util.ArrayUtils;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import app.pelnefen.AllianceBattleClashData;
import app.pelnefen.AllianceData;
import app.pelnefen.AllianceRelation;
import app.pelnefen.AllianceWelveRaClashData;
import app.pelnefen.AllianceTransitClashData;
import app.pelnefen.ArtifactData;
import app.pelnefen.BuildingTarget;
import app.pelnefen.DiplomacyStatus;
import app.pelnefen.DiscussionThread;
import app.pelnefen.ForumMessage;
import app.pelnefen.ForumThread2;
import app.pelnefen.Habitat2;
import app.pelnefen.HabitatBuff;
import app.pelnefen.HabitatKnowledgeData;
import app.pelnefen.HabitatReservation2;
import app.pelnefen.HabitatTransferData;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import app.pelnefen.MissionEvent;
import app.pelnefen.PlayerAction;
import app.pelnefen.PlayerData;
import app.pelnefen.ServerSnapshot;
import app.pelnefen.StartupGameData;
import app.pelnefen.SystemMessage2;
import app.pelnefen.TrackableEvent;
import app.pelnefen.TransitData;

/** In memory IDatabase implemenation
 * 
 *
 */
public class GameDatabase implements IDatabase {
	private static final String TAG = GameDatabase.class.toString();
	
	/*
	 * Database tables. Each one referenced directly.
	 */
		
	private final SparseArray<PublicPlayer> players;
	/**
	 * Keyed by habitat id. Habitats of the selected player are held as Habitat and all others as
	 * PublicHabitat. An entry is replaced by a new object, not edited, when it must change type.
	 */
	private final SparseArray<PublicHabitat> habitats;
	private final SparseArray<PublicAlliance> alliances;
	/**
	 * Keyed by entry id. Before each batch of building targets is loaded, entries whose completion
	 * date has passed are purged.
	 */
	private final Map<String, BuildingQueueEntry> buildingUpgrades;
	private final Map<String, HabitatUnits> habitatUnits;
	private final Map<String, Transit> transits;
	private final Map<String, UnitOrder> unitOrders;
	private final Map<String, MissionOrder> missionOrders;
	private final Map<String, KnowledgeOrder> habitatKnowledge;
	/**
	 * Keyed by the diplomacy partner id, because updateHabitatUpgrade stores DiplomacyStatus data
	 * here. When a full alliance with member ids arrives, the map is cut down to those keys.
	 */
	private final Map<String, HabitatUpgrade> habitatUpgrades;
	/**
	 * Not final because onLowMemory swaps in an empty map. getMapTileIndex builds mapTilesCache
	 * from this map.
	 */
	private Map<String, HabitatBlock> mapTiles;
	/**
	 * Index derived from mapTiles. getMapTileIndex rebuilds it lazily whenever the HabitatBlock
	 * stamp differs from mapTilesVersion.
	 */
	private HabitatBlockCache mapTilesCache;
	private final Map<String, PlayerArtifact> playerArtifacts;
	private final PoliticalMapTileCollection politicalMapTiles;
	private final Map<String, BuffOrder> buffs;
	private final Map<String, PublicHabitatOrder> habitatTransfers;
	private final Map<String, TrackableEventDefinition> trackableEvents;
	private final Map<String, TimedTrackableEvent> trackingEvents;
	/**
	 * Keyed by reservation id. clearAllianceData replaces it with a new empty array instead of
	 * clearing it, and stamps HabitatReservation.
	 */
	private SparseArray<HabitatReservation> habitatReservations;
	/**
	 * Each write path builds a new map and assigns it here instead of changing the existing map.
	 * Any map a caller obtained earlier therefore keeps its contents.
	 */
	private Map<String, ForumThread> forumThreads;
	private Map<String, ForumEntry> forumEntries;
	private final Map<String, DiscussionEntry> discussionEntries;
	private final SparseArray<DiscussionMemberChange> discussionMemberChanges;
	
	/**
	 * Discussions are searched by id with findById and sorted after each snapshot that carries
	 * discussions.
	 */
	private final Messages discussions;
	private final Messages systemMessages;
	
	/*
	 * Session variables.
	 */
	private TimedTrackableEvent tutorialEvent;
	/**
	 * Keyed by alliance relation id. Dropped together with the other alliance data when the own
	 * player changes alliance.
	 */
	private Map<String, AllianceSharing> allianceSharings;
	/**
	 * Rebuilt from each snapshot that carries transit clashes. getTransitClashes hands the list
	 * out once and nulls this field.
	 */
	private List<AllianceTransitClash> transitClashes;
	private List<AllianceWelveRaClash> welveRaClashes;
	private List<AllianceBattleClash> battleClashes;
	
	// Support
	/** Whether the data has been modified since it was last marked clean */
	private final AtomicBoolean dirty = new AtomicBoolean();
	/** Own player id */
	private int selectedPlayerId = -1;
	
	/**
	 * Incremented once per update call, so the first update stamps 1. A rerun of applyUpdate after
	 * a habitat type change reuses the same value.
	 */
	private int updateCounter = 0;
	/**
	 * Maps a model class to the counter of the last update that touched it. getUpdateCounter falls
	 * back to the global counter for classes with no stamp.
	 */
	private final Map<Class<?>, Integer> changeStamps;
	/**
	 * Held for the whole of applyUpdate. getUpdateCounter reads isLocked to report an update in
	 * progress, and isLocked is true no matter which thread holds the lock.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * Listeners for each event, called in the order they were added. The map and lists are plain
	 * collections with no synchronization.
	 */
	private final Map<Event, List<IOnEventListener>> eventListeners = new HashMap<Event, List<IOnEventListener>>(1);
	/**
	 * HabitatBlock stamp from which mapTilesCache was last built. getUpdateCounter only returns -1
	 * or a counter of zero or more, so -2 never matches and the next getMapTileIndex call rebuilds
	 * the cache.
	 */
	private int mapTilesVersion = -2;
	
	public GameDatabase() {
		// Starts dirty, so the empty initial state counts as modified until markClean is called.
		this.dirty.set(true);
		this.players = new SparseArray<PublicPlayer>();
		this.habitats = new SparseArray<PublicHabitat>();
		this.alliances = new SparseArray<PublicAlliance>();
		this.buildingUpgrades = new HashMap<String, BuildingQueueEntry>();
		this.habitatUnits = new HashMap<String, HabitatUnits>();
		this.transits = new HashMap<String, Transit>();
		this.unitOrders = new HashMap<String, UnitOrder>();
		this.missionOrders = new HashMap<String, MissionOrder>();
		this.habitatKnowledge = new HashMap<String, KnowledgeOrder>();
		this.habitatUpgrades = new HashMap<String, HabitatUpgrade>();
		this.mapTiles = new HashMap<String, HabitatBlock>();
		this.mapTilesCache = new HabitatBlockCache(0);
		this.playerArtifacts = new HashMap<String, PlayerArtifact>();
		this.politicalMapTiles = new PoliticalMapTileCollection();
		this.buffs = new HashMap<String, BuffOrder>();
		this.habitatTransfers = new HashMap<String, PublicHabitatOrder>(0);
		this.trackableEvents = new HashMap<String, TrackableEventDefinition>();
		this.trackingEvents = new HashMap<String, TimedTrackableEvent>();
		this.habitatReservations = new SparseArray<HabitatReservation>();		
		this.forumThreads = new HashMap<String, ForumThread>(0);
		this.forumEntries = new HashMap<String, ForumEntry>(0);
		this.discussionEntries = new HashMap<String, DiscussionEntry>();
		this.discussionMemberChanges = new SparseArray<DiscussionMemberChange>();
		this.discussions = new Messages<>();
		this.systemMessages = new Messages<>();
		this.allianceSharings = new HashMap<String, AllianceSharing>();
		this.changeStamps = new HashMap<Class<?>, Integer>();
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#hasPendingMessages()
	 */
	@Override
	public boolean hasPendingMessages() {
		// True as soon as either the system message collection or the discussion collection holds
		// at least one item.
		return (this.systemMessages.size() > 0 || this.discussions.size() > 0);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#markClean()
	 */
	@Override
	public void markClean() {
		this.dirty.set(false);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#addEventListener(com.dorrefen.bk.model.IDatabase.IOnEventListener.Event, com.dorrefen.bk.model.IDatabase.IOnEventListener)
	 */
	@Override
	public void addEventListener(final Event event, final IOnEventListener listener) {
		// The list for an event is created on first use. Adding the same listener twice makes it
		// fire twice per event.
		List<IOnEventListener> listeners = this.eventListeners.get(event);
		if(listeners == null) {
			listeners = new ArrayList<IOnEventListener>(1);
			this.eventListeners.put(event, listeners);
		}
		listeners.add(listener);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getHabitatGroup(int[])
	 */
	@Override
	public HabitatList getHabitatGroup(int[] habitatIds) {
		// Null or empty ids give an empty list. Each stored habitat is cast to Habitat, so the ids
		// must belong to the own player's habitats, or a ClassCastException is thrown. An id with
		// no entry passes null to the builder.
		HabitatList.HabitatListBuilder builder = HabitatList.HabitatListBuilder.create();
		if(habitatIds != null && habitatIds.length != 0) {
			for(int id : habitatIds) builder.addHabitat((Habitat) this.getHabitat(id));
		}
		return builder.build();
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#removeDiscussions(com.dorrefen.bk.model.Messages)
	 */
	@Override
	public void removeDiscussions(final Messages idMessages) {
		this.discussions.removeAll(idMessages);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getTransitClashes()
	 */
	@Override
	public List<AllianceTransitClash> getTransitClashes() {
		// Returns null while an update holds the lock, so a half-filled list is never handed out.
		if(this.getUpdateCounter(null) == -1) {
			return null;
		}
		final List<AllianceTransitClash> transitClashes = this.transitClashes;
		// The list can be taken only once. The field is cleared, so a second call before the next
		// snapshot with clashes returns null.
		if(transitClashes != null) this.transitClashes = null;
		// Sorted in place with AllianceClash.COMPARATOR after the field has been cleared.
		if(transitClashes != null) Collections.sort(transitClashes, AllianceClash.COMPARATOR);
		return transitClashes;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getWelveRaClashes()
	 */
	@Override
	public List<AllianceWelveRaClash> getWelveRaClashes() {
		// Follows the same rules as getTransitClashes: null during an update, the list can be
		// taken once, and it is sorted with AllianceClash.COMPARATOR before it is returned.
		if(this.getUpdateCounter(null) == -1) {
			return null;
		}
		final List<AllianceWelveRaClash> supportClashes = this.welveRaClashes;
		if(supportClashes != null) this.welveRaClashes = null;
		if(supportClashes != null) Collections.sort(supportClashes, AllianceClash.COMPARATOR);
		return supportClashes;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#isDirty()
	 */
	@Override
	public boolean isDirty() {
		return this.dirty.get();	
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getBuff(java.lang.String)
	 */
	@Override
	public BuffOrder getBuff(final String buffId) {
		return this.buffs.get(buffId);
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getHabitatReservation(int)
	 */
	@Override
	public HabitatReservation getHabitatReservation(final int habitatId) {
		return this.habitatReservations.get(habitatId);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getTransit(java.lang.String)
	 */
	@Override
	public Transit getTransit(final String id) {
		return this.transits.get(id);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getMissionOrder(java.lang.String)
	 */
	@Override
	public MissionOrder getMissionOrder(final String id) {
		return this.missionOrders.get(id);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#clearPoliticalMapTiles()
	 */
	@Override
	public void clearPoliticalMapTiles() {
		this.politicalMapTiles.clear();	
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getPoliticalMapTiles()
	 */
	@Override
	public PoliticalMapTileCollection getPoliticalMapTiles() {
		// Returns the live collection. Changes made by clearPoliticalMapTiles,
		// clearMovementsInArea or onLowMemory are seen through it.
		return this.politicalMapTiles;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		// Nothing is released until the own player has been loaded, so a low-memory call during
		// startup leaves everything in place.
		int ownPlayerId = this.selectedPlayerId;
		final Player ownPlayer = (Player) this.getPlayer(ownPlayerId);
		if(ownPlayer == null) {
			return;
		}
		// Cleanup temporary items
		this.mapTilesCache = new HabitatBlockCache(0);
		// Resetting the version means the next getMapTileIndex call rebuilds the index from the
		// now empty mapTiles.
		this.mapTilesVersion = -2;
		this.mapTiles = new HashMap<String, HabitatBlock>();
		this.politicalMapTiles.clear();
		this.discussions.clear();
		this.discussionEntries.clear();
		this.discussionMemberChanges.clear();
		this.systemMessages.clear();
		// Marked dirty because the in-memory contents have just changed.
		this.dirty.set(true);
		// The forum maps are replaced only when they are null or non-empty. An empty map is left
		// as it is.
		if(this.forumThreads == null || !this.forumThreads.isEmpty()) this.forumThreads = new HashMap<String, ForumThread>();
		if(this.forumEntries == null || !this.forumEntries.isEmpty()) this.forumEntries = new HashMap<String, ForumEntry>();
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#takeTutorialEvent()
	 */
	@Override
	public TimedTrackableEvent takeTutorialEvent() {
		// The event can be taken once: it is cleared and returned, so later calls return null
		// until updateTrackableEvent sets a new tutorial event.
		final TimedTrackableEvent tutorialEvent = this.tutorialEvent;
		this.tutorialEvent = null;
		return tutorialEvent;	
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getAllianceSharing(java.lang.String)
	 */
	@Override
	public AllianceSharing getAllianceSharing(final String id) {
		return this.allianceSharings.get(id);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getHabitatUpgrade(java.lang.String)
	 */
	@Override
	public HabitatUpgrade getHabitatUpgrade(final String id) {
		return this.habitatUpgrades.get(id);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getPerformanceLevel(android.content.Context)
	 */
	@Override
	public int getPerformanceLevel(final Context context) {
		// The fifth value from DeviceProfile.getMemoryStats is put in a bucket. 80 or more gives
		// 3, 70 to 79 gives 2, 60 to 69 gives 1, and anything lower gives 0. For example, a value
		// of 75 fails the first test and passes the second, so the method returns 2.
		long availableMemory = DeviceProfile.getMemoryStats(context)[4];
		if (availableMemory >= 80) {
			return 3;
		} else if (availableMemory >= 70) {
			return 2;
		} else if (availableMemory >= 60) {
			return 1;
		} else {
			return 0;
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getDiscussionEntry(java.lang.String)
	 */
	@Override
	public DiscussionEntry getDiscussionEntry(String id) {
		return this.discussionEntries.get(id);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getSelectedPlayerId()
	 */
	@Override
	public int getSelectedPlayerId() {
		return this.selectedPlayerId;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getForumThread(java.lang.String)
	 */
	@Override
	public ForumThread getForumThread(String id) {
		return this.forumThreads.get(id);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getDiscussionMemberChange(int)
	 */
	@Override
	public DiscussionMemberChange getDiscussionMemberChange(int id) {
		return this.discussionMemberChanges.get(id);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getUnitOrder(java.lang.String)
	 */
	@Override
	public UnitOrder getUnitOrder(String id) {
		return this.unitOrders.get(id);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getDiscussion(java.lang.String)
	 */
	@Override
	public Discussion getDiscussion(String id) {
		// Discussions live in the Messages collection and not in a map, so they are looked up by
		// id with findById and cast.
		return (Discussion) this.discussions.findById(id);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getHabitatUnit(java.lang.String)
	 */
	@Override
	public HabitatUnits getHabitatUnit(String id) {
		return this.habitatUnits.get(id);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getTutorialEvent(java.lang.String)
	 */
	@Override
	public TimedTrackableEvent getTutorialEvent(String eventName) {
		return this.trackingEvents.get(eventName);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getTrackingEvents()
	 */
	@Override
	public Collection<TimedTrackableEvent> getTrackingEvents() {
		// Returns null instead of an empty collection when no events are stored. Otherwise it
		// returns the live values view of the map.
		if(!this.trackingEvents.isEmpty()) {
			return this.trackingEvents.values();
		}
		return null;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#removeForumThreads(java.lang.String[])
	 */
	@Override
	public void removeForumThreads(final String[] ids) {
		// Scans the ids until it finds the first one that is stored. In one pass it then removes
		// all the given ids from a copy of the thread map, collects the entry ids of the removed
		// threads, swaps in the copy, and drops those entries from a copy of the entry map. It
		// then stops. If no id is stored, nothing changes. For example, ids {a, b} against stored
		// {b, c}: a is skipped, b matches, and the result is {c} with b's entries gone.
		Set<String> oldForumThreadsIds = this.forumThreads.keySet();
		for(String id: ids) {
			// An old thread has been removed, so the data is out of date: rewrite data stores
			if(oldForumThreadsIds.contains(id)) {
				Map<String, ForumThread> forumThreads = new HashMap<String, ForumThread>(this.forumThreads);
				List<String> oldForumEntryIds = new ArrayList<String>();
				for(String threadId: ids) {
					ForumThread thread = forumThreads.get(threadId);
					if(thread != null) {
						if(!thread.getEntries().isEmpty()) {
							// The raw entries collection is cast to ForumEntry, so each thread's
							// entries must be ForumEntry objects.
							for(ForumEntry forumEntry: (Collection<ForumEntry>) thread.getEntries()) {
								oldForumEntryIds.add(forumEntry.getId());
							}
						}
					}
					forumThreads.remove(threadId);
				}
				this.forumThreads = forumThreads;
				if(!oldForumEntryIds.isEmpty()) {
					Map<String, ForumEntry> forumEntries = new HashMap<String, ForumEntry>(this.forumEntries);
					forumEntries.keySet().removeAll(oldForumEntryIds);
					this.forumEntries = forumEntries;
				}
				break;
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#update(app.pelnefen.StartupGameData, com.dorrefen.bk.model.ModelContext, com.dorrefen.bk.model.game.GameModel)
	 */
	@Override
	public void update(final StartupGameData startupGameData, final ModelContext context, final GameModel gameModel) {
		// The first update adopts the snapshot's selected player. Later snapshots with a negative
		// selected player are given the stored id, so applyUpdate still finds the own player.
		if(this.selectedPlayerId == -1) this.selectedPlayerId = startupGameData.selectedPlayer;
		else if(startupGameData.selectedPlayer < 0) startupGameData.selectedPlayer = this.selectedPlayerId;
		
		List<Event> fireEvents = null;
		// Locking makes getUpdateCounter return -1 and the clash getters return null until
		// applyUpdate has finished.
		this.lock.lock();
		try {
			// The counter is raised before the call, so every class touched by this update gets
			// the new value, for example 4 after three earlier updates.
			fireEvents = this.applyUpdate(startupGameData, startupGameData.data, ++this.updateCounter, context, gameModel);
		} finally { this.lock.unlock(); }
		// Requests a garbage collection after the snapshot objects have been loaded into the
		// model.
		System.gc();
		
		// Listeners run only after the lock is released. A listener that reads getUpdateCounter or
		// the clash getters therefore gets real values and not -1 or null.
		if(fireEvents != null && !fireEvents.isEmpty()) {
			for(Event event: fireEvents) {
				List<IOnEventListener> listeners = this.eventListeners.get(event);
				if(listeners != null) {
					for(IOnEventListener listener: listeners) listener.onEvent();
				}
			}	
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getTrackableEvent(java.lang.String)
	 */
	@Override
	public TrackableEventDefinition getTrackableEvent(String eventName) {
		return this.trackableEvents.get(eventName);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getSystemMessages()
	 */
	@Override
	public Messages getSystemMessages() {
		return this.systemMessages;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getDiscussions()
	 */
	@Override
	public Messages getDiscussions() {
		return this.discussions;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#removeSystemMessages(com.dorrefen.bk.model.Messages)
	 */
	@Override
	public void removeSystemMessages(final Messages idMessages) {
		this.systemMessages.removeAll(idMessages);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#removeDiscussion(java.lang.String)
	 */
	@Override
	public void removeDiscussion(String idMessage) {
		this.discussions.removeById(idMessage);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getPlayer(int)
	 */
	@Override
	public PublicPlayer getPlayer(final int playerId) {
		return this.players.get(playerId);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getHabitat(int)
	 */
	@Override
	public PublicHabitat getHabitat(final int habitatId) {
		return this.habitats.get(habitatId);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getHabitatReservations()
	 */
	@Override
	public HabitatReservationList getHabitatReservations() {
		// Copies the reservations into a new list in SparseArray key order, which is ascending
		// reservation id.
		HabitatReservationList list = new HabitatReservationList(this.habitatReservations.size());
		for(int i = 0; i < this.habitatReservations.size(); i++) {
			list.add(this.habitatReservations.valueAt(i));
		}
		return list;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getDebugInfo()
	 */
	@Override
	public List<String> getDebugInfo() {
		// Builds one line per table with its size, for display. The last line is added only when
		// the selected player is loaded, and it needs that player's alliance to be non-null.
		List<String> info = new ArrayList<String>();
		info.add("Players: " + this.players.size());
		info.add("# Habitat info");
		info.add("Habitats: " + this.habitats.size());
		info.add("BuildingUpgrades: " + this.buildingUpgrades.size());
		info.add("HabitatUnit: " + this.habitatUnits.size());
		info.add("Transits: " + this.transits.size());
		info.add("UnitOrder: " + this.unitOrders.size());
		info.add("HabitatMission: " + this.missionOrders.size());
		info.add("HabitatKnowledge: " + this.habitatKnowledge.size());
		info.add("Buff: " + this.buffs.size());
		info.add("HabitatUpgrades: " + this.buildingUpgrades.size());
		info.add("# Alliance info");
		info.add("Alliances: " + this.alliances.size());
		info.add("# Map info");
		info.add("MapTiles: " + this.mapTiles.size());
		info.add("PoliticalMapTiles: " + this.politicalMapTiles.size());
		info.add("# Forum/Messages info");
		info.add("ForumThread: " + this.forumThreads.size());
		info.add("ForumThreadEntries: " + this.forumEntries.size());
		info.add("Discussions: " + this.discussions.size());
		info.add("DiscussionEntries: " + this.discussionEntries.size());
		info.add("DiscussionMemberChanges: " + this.discussionMemberChanges.size());
		info.add("SystemMessages: " + this.systemMessages.size());
		info.add("# Player info");
		info.add("TrackableEvents: " + this.trackableEvents.size());
		info.add("TrackingEvents: " + this.trackingEvents.size());
		info.add("PlayerArtifacts: " + this.playerArtifacts.size());
		info.add("Selected player id: " + this.selectedPlayerId);
		PublicPlayer player = this.getPlayer(this.selectedPlayerId);
		if(player != null) {
			info.add("Selected player alliance id: " + player.getAlliance().getId());
		}
		return info;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#clearMovementsInArea(com.dorrefen.bk.BkContext, int, int, int, int)
	 */
	@Override
	public void clearMovementsInArea(final BkContext context, final int minX, final int maxX, final int minY, final int maxY) {
		// Does nothing unless getPerformanceLevel reports 3.
		if(this.getPerformanceLevel(context) == 3) {
			// Tiles that do not pass the coordinate test are collected first and removed in one
			// call after the loop, so the collection is not changed while it is being iterated.
			List<PoliticalMapTile> remove = new ArrayList<PoliticalMapTile>();
			for(PoliticalMapTile tile: (Iterable<PoliticalMapTile>) this.politicalMapTiles) {
				if(tile.getX() >= minX && tile.getX() <= maxX && (tile.getY() >= minY || tile.getY() <= maxY)) {
					continue;
				}
				remove.add(tile);
			}
			this.politicalMapTiles.removeAll(remove);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getMapTileIndex()
	 */
	@Override
	public HabitatBlockCache getMapTileIndex() {
		// While an update holds the lock the stamp is -1, and the existing index is returned
		// unchanged.
		int updateCounter = this.getUpdateCounter(HabitatBlock.class);
		// For example, with a HabitatBlock stamp of 5 and a version of -2, the index is rebuilt
		// and the version becomes 5. A later call with the stamp still at 5 returns the same cache
		// object.
		if(updateCounter != -1 && updateCounter != this.mapTilesVersion) {
			this.mapTilesVersion = updateCounter;
			final Collection<HabitatBlock> tiles = this.mapTiles.values();
			// A new cache is filled and then assigned, so a caller holding the old cache is not
			// affected by the rebuild.
			HabitatBlockCache mapTilesCache = new HabitatBlockCache(tiles.size());
			for(HabitatBlock tile: tiles) mapTilesCache.put(tile.getIndex(), tile);
			this.mapTilesCache = mapTilesCache;
		}
		return this.mapTilesCache;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getAlliance(int)
	 */
	@Override
	public PublicAlliance getAlliance(final int id) {
		return this.alliances.get(id);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getBattleClashes()
	 */
	@Override
	public List<AllianceBattleClash> getBattleClashes() {
		// Same rules as the other clash getters: null while locked, the list can be taken once,
		// and it is sorted before it is returned.
		if(this.getUpdateCounter(null) == -1) {
			return null;
		}
		final List<AllianceBattleClash> battleClashes = this.battleClashes;
		if(battleClashes != null) {
			this.battleClashes = null;
		}
		if(battleClashes != null) {
			Collections.sort(battleClashes, AllianceClash.COMPARATOR);
		}
		return battleClashes;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getForumEntry(java.lang.String)
	 */
	@Override
	public ForumEntry getForumEntry(String id) {
		return this.forumEntries.get(id);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getArtifact(java.lang.String)
	 */
	@Override
	public PlayerArtifact getArtifact(String id) {
		PlayerArtifact playerArtifact = this.playerArtifacts.get(id);
		return playerArtifact;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getHabitats(java.util.Collection)
	 */
	@Override
	public ArrayList<PublicHabitat> getHabitats(final Collection habitatIdCollection) {
		// Ids with no stored habitat are skipped, so the result can be shorter than the input. The
		// raw collection is treated as holding Integer ids.
		ArrayList<PublicHabitat> habitats = new ArrayList<PublicHabitat>(habitatIdCollection.size());

		for (Integer habitatId : (Collection<Integer>) habitatIdCollection) {
			PublicHabitat habitat = (PublicHabitat) this.habitats.get(habitatId, null);
			if (habitat != null) {
				habitats.add(habitat);
			}
		}
		
		return habitats;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getUpdateCounter(java.lang.Class)
	 */
	@Override
	public int getUpdateCounter(final Class clazz) {
		// Returns -1 while any thread, including the one running applyUpdate, holds the lock.
		// Model code called during an update therefore also sees -1.
		if(this.lock.isLocked()) return -1;
		// A class with a stamp returns that stamp, while a null class or an unstamped class
		// returns the global counter. For example, if PublicPlayer was stamped 3 and the counter
		// is now 5, PublicPlayer gives 3 and an unstamped class gives 5.
		if(clazz != null) {
			Integer updateCounter = this.changeStamps.get(clazz);
			if(updateCounter != null) return updateCounter;
		}
		return this.updateCounter;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getForumThreads()
	 */
	@Override
	public ForumThreadList getForumThreads() {
		// Builds a new sorted list from the current thread values on every call.
		ForumThreadList list = new ForumThreadList(this.forumThreads.values());
		list.sortThreads();
		return list;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getBuildingUpgrades(java.lang.String[])
	 */
	@Override
	public BuildingQueueEntryList getBuildingUpgrades(String... ids) {
		// Ids with no stored entry are skipped. A null or empty argument gives an empty list.
		if(ids != null && ids.length > 0) {
			BuildingQueueEntryList list = new BuildingQueueEntryList(ids.length);
			for(String id: ids) {
				if(this.buildingUpgrades.containsKey(id)) list.addEntry(this.buildingUpgrades.get(id));
			}
			return list;
		}
		return new BuildingQueueEntryList(0);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getKnowledgeOrder(java.lang.String)
	 */
	@Override
	public KnowledgeOrder getKnowledgeOrder(String id) {
		return this.habitatKnowledge.get(id);
	}
	
	
	/* (non-Javadoc)
	 * @see com.dorrefen.bk.model.IDatabase#getHabitatTransfer(java.lang.String)
	 */
	@Override
	public PublicHabitatOrder getHabitatTransfer(String id) {
		return this.habitatTransfers.get(id);
	}
	
	
	/**
	 * Removes transits that hasArrived reports as arrived at the current device time. It runs on
	 * every update that carries a snapshot body, even one without transit data.
	 */
	private void removeArrivedTransits() {
		final BkDeviceDate date = BkDeviceDate.now();
		if(!this.transits.isEmpty()) {
			final int transitsCount = this.transits.size();
			// The keys are copied to an array first, so entries can be removed from the map inside
			// the loop without breaking iteration.
			String[] transitIds = new String[transitsCount];
			this.transits.keySet().toArray(transitIds);
			String transitId;
			Transit transit;
			for(int i = 0; i < transitsCount; ++i) {
				transitId = transitIds[i];
				transit = this.transits.get(transitId);
				if(transit.hasArrived(date)) {
					this.transits.remove(transit.getId());
				}
			}
		}
	}
	
	
	/**
	 * Forgets everything tied to the own player's previous alliance and stamps each affected class
	 * with the counter. Readers polling getUpdateCounter then see the change.
	 */
	private void clearAllianceData(int allianceId, int updateCounter) {
		this.alliances.remove(allianceId);
		this.changeStamps.put(Alliance.class, updateCounter);
		this.changeStamps.put(PublicAlliance.class, updateCounter);
		// The forum maps, sharings and reservations are replaced and stamped only when they are
		// null or non-empty, so an empty table keeps its old stamp. The three clash lists are
		// always nulled and stamped.
		if(this.forumThreads == null || !this.forumThreads.isEmpty()) {
			this.forumThreads = new HashMap<String, ForumThread>(0);
			this.changeStamps.put(ForumThread.class, updateCounter);
		}
		if(this.forumEntries == null || !this.forumEntries.isEmpty()) {
			this.forumEntries = new HashMap<String, ForumEntry>(0);
			this.changeStamps.put(ForumEntry.class, updateCounter);
		}
		
		this.battleClashes = null;
		this.changeStamps.put(AllianceBattleClash.class, updateCounter);
		this.transitClashes = null;
		this.changeStamps.put(AllianceTransitClash.class, updateCounter);
		this.welveRaClashes = null;
		this.changeStamps.put(AllianceWelveRaClash.class, updateCounter);
		if(this.allianceSharings == null || !this.allianceSharings.isEmpty()) {
			this.allianceSharings = new HashMap<String, AllianceSharing>(0);
			this.changeStamps.put(AllianceSharing.class, updateCounter);
		}
		if(this.habitatReservations == null || this.habitatReservations.size() > 0) {
			this.habitatReservations = new SparseArray<HabitatReservation>(0);
			this.changeStamps.put(HabitatReservation.class, updateCounter);
		}
	}
	
	
	/**
	 * Every value in the map must be a TimedHabitatOrder, because each value is cast to read its
	 * completion date.
	 */
	private void purgeExpired(final long now, final Map<String, ?> map) {
		final List<String> toRemove = new ArrayList<String>();
		for(Map.Entry<String, ?> pair: map.entrySet()) {
			final long time = ((TimedHabitatOrder) pair.getValue()).getCompleteDate().getTime();
			// An entry is dropped when TimeUtils.clampedDifference of its completion time and now
			// is zero or less. Keys are gathered in the loop and removed after it, which avoids
			// changing the map while iterating.
			if(TimeUtils.clampedDifference(time, now) <= 0) {
				toRemove.add(pair.getKey());
			}
		}
		map.keySet().removeAll(toRemove);
	}
	
	/**
	 * An unknown id changes nothing. Otherwise every HabitatUnits whose habitatId matches is
	 * removed along with the habitat itself. The HabitatUnits stamp is set even when no units
	 * matched.
	 */
	private void removeHabitat(int habitatId, int updateCounter) {
		PublicHabitat habitat = habitats.get(habitatId);
		if (habitat != null) {
			changeStamps.put(HabitatUnits.class, updateCounter);
			
			//use remove all to remove all units in the habitat
			List <String> unitsToRemove = new ArrayList<String>();
			for (Map.Entry<String, HabitatUnits> entry : habitatUnits.entrySet()) {
				if (habitatId == entry.getValue().habitatId) {
					unitsToRemove.add(entry.getKey());
				}
			}
			habitatUnits.keySet().removeAll(unitsToRemove);
			habitats.remove(habitatId);
		}
	}
	
	
	private List<Event> checkCastleOwnership(final int updateCounter, List<Event> fireEvents, final PlayerData srvPlayer, final PublicPlayer player) {
		// Arrays.equals depends on order, so the same ids in a different order also enter the
		// block. In that case the two newElements calls decide whether any event is added.
		final int[] habitatIds1 = player.getHabitatIds();
		if(srvPlayer.hasHabitats() && !Arrays.equals(srvPlayer.habitatIds, habitatIds1)) {
			// Ids returned by newElements for the server ids against the local ids are treated as
			// lost, removed from the tables, and reported with OUR_PLAYER_HAS_LOST_CASTLE.
			final int[] habitatsLost = ArrayUtils.newElements(srvPlayer.habitatIds, habitatIds1);
			// the player has lost some habitats
			if(habitatsLost != null) {
				for(int i : habitatsLost) {
					removeHabitat(i, updateCounter);
				}
				fireEvents = this.addEvent(Event.OUR_PLAYER_HAS_LOST_CASTLE, fireEvents);
			}
			// Ids returned by newElements for the local ids against the server ids are treated as
			// won. They raise OUR_PLAYER_HAS_CONQUERED_CASTLE, and nothing is removed.
			final int[] habitatsWon = ArrayUtils.newElements(habitatIds1, srvPlayer.habitatIds);
			// the player has won some new habitats
			if(habitatsWon != null) {
				fireEvents = this.addEvent(Event.OUR_PLAYER_HAS_CONQUERED_CASTLE, fireEvents);
			}
		}
		return fireEvents;
	}
	
	
	/**
	 * Runs before the own player is reloaded, so player still holds the previous alliance. For
	 * example, a local alliance 12 with a server alliance 0 clears the data of alliance 12 and
	 * adds OUR_PLAYER_HAS_CHANGED_ALLIANCE. The player's alliance must not be null.
	 */
	private List<Event> checkAllianceChange(final int updateCounter, List<Event> fireEvents, final int serverAllianceId, final PublicPlayer player) {
		final PublicAlliance alliance = player.getAlliance();
		if(alliance.getId() != serverAllianceId) {
			this.clearAllianceData(alliance.getId(), updateCounter);
			fireEvents = this.addEvent(Event.OUR_PLAYER_HAS_CHANGED_ALLIANCE, fireEvents);
		}
		return fireEvents;
	}
	
	
	/**
	 * Handles the habitats whose type changed. An own habitat that is already a Habitat has every
	 * habitat in its habitat map removed from the table, and those ids are handed to
	 * Player.updateHabitats before the data is reloaded. A habitat of another player is simply
	 * removed, so the rerun of applyUpdate recreates it with the right class.
	 */
	private void processOwnHabitats(final int selectedPlayer, List<Habitat2> habitats2) {
		final Player player = (Player)this.getPlayer(selectedPlayer);
		for(Habitat2 habitatData: habitats2) {
			if(habitatData.player == selectedPlayer) {
				final PublicHabitat habitat = this.getHabitat(habitatData.id);
				if(habitat instanceof Habitat) {
					final HabitatMap habitats = ((Habitat)habitat).getHabitatMap();
					final int habitatCount = habitats.size();
					final int[] ownHabitatIds = new int[habitatCount];
					for(int i = 0; i < habitatCount; ++i) {
						final int id = habitats.habitatAt(i).getId();
						ownHabitatIds[i] = id;
						this.habitats.remove(id);
					}
					player.updateHabitats(this, ownHabitatIds);
				}
				this.updateHabitat(habitatData, habitat);
			} else {
				this.habitats.remove(habitatData.id);
			}
		}
		// Ends by calling onLowMemory, which empties map tiles, political tiles, messages and
		// forum data and marks the database dirty.
		this.onLowMemory();
	}
	
	
	/**
	 * Converts each listed PublicHabitat that is not yet a Habitat into one by calling upgrade,
	 * and stamps Habitat. Null ids and ids with no stored habitat are ignored.
	 */
	private void upgradeHabitats(int updateCounter, final int[] habitatIds, final int ownPlayer) {
		if(habitatIds == null) return;
		for(int i: habitatIds) {
			final PublicHabitat publicHabitat = this.habitats.get(i);
			if(publicHabitat != null) {
				if(!(publicHabitat instanceof Habitat)) {
					final Habitat upgraded = publicHabitat.upgrade(this, ownPlayer);
					this.habitats.put(i, upgraded);
					this.changeStamps.put(Habitat.class, updateCounter);
				}
			}
		}
	}
	
	/**
	 * The order of steps matters. Players come first, so the alliance and castle checks compare
	 * the server data with the previous local player before updatePlayer loads it. Each order
	 * table is purged before it is refilled. Links between objects are resolved only in the second
	 * phase, after every table has been filled.
	 */
	private List<Event> applyUpdate(final StartupGameData startupGameData, final ServerSnapshot data, int updateCounter, final ModelContext context, final GameModel gameModel) {
		List<Event> fireEvents = null;
		final long now = TimeUtils.currentTime();
		// Map tiles are applied even when the snapshot has no data body.
		if(startupGameData.map != null) {
			this.changeStamps.put(HabitatBlock.class, updateCounter);
			for(HabitatTile habitatTile: (List<HabitatTile>) startupGameData.map.tiles) this.updateMapTile(habitatTile);
		}
		// Without a data body nothing else changes and no events are returned.
		if(data == null) return null;
		boolean foundOwnPlayer = false;
		int ownPlayer = startupGameData.selectedPlayer;
		if(data.players != null) {
			this.changeStamps.put(PublicPlayer.class, updateCounter);	
			for(PlayerData serverPlayer: data.players) {
				if(serverPlayer.id == ownPlayer) {
					int serverAllianceId = serverPlayer.allianceId;
					this.changeStamps.put(Player.class, updateCounter);
					final PublicPlayer player = this.players.get(ownPlayer);
					// On the first load the own player is not stored yet, so the upgrade, alliance
					// and castle checks are skipped and no events are raised.
					if(player != null) {
						if(serverPlayer.hasHabitats()) {
							this.upgradeHabitats(updateCounter, serverPlayer.habitatIds, serverPlayer.id);
						}
						fireEvents = this.checkAllianceChange(updateCounter, fireEvents, serverAllianceId, player);
						fireEvents = this.checkCastleOwnership(updateCounter, fireEvents, serverPlayer, player);
					}
					foundOwnPlayer = true;
				}
				// Every player, including the own one, is loaded here. Their links are resolved in
				// the second phase.
				this.updatePlayer(serverPlayer, startupGameData.selectedPlayer, context);
			}
		}
		
		if(data.trackingEvents != null) {
			this.changeStamps.put(TimedTrackableEvent.class, updateCounter);
			// Events are replaced only when the own player is in the same snapshot. Otherwise the
			// stamp is raised but the stored events stay. Each event is routed by hasDefaultName
			// in updateTrackableEvent, whichever list it arrived in.
			if(foundOwnPlayer) {
				this.tutorialEvent = null;
				this.trackingEvents.clear();
				for(TrackableEvent event: data.trackingEvents) this.updateTrackableEvent(event, context);
			}
		}
		if(data.trackableEvents != null) {
			this.changeStamps.put(TrackableEventDefinition.class, updateCounter);
			if(foundOwnPlayer) {
				this.trackableEvents.clear();
				for(TrackableEvent event: data.trackableEvents) this.updateTrackableEvent(event, context);
			}
		}
		
		if(data.diplomacies != null) {
			// Diplomacy statuses are stored in habitatUpgrades, so it is HabitatUpgrade that gets
			// stamped.
			this.changeStamps.put(HabitatUpgrade.class, updateCounter);
			for(DiplomacyStatus status: data.diplomacies) this.updateHabitatUpgrade(status);
		}
		if(data.habitatUpgradeOrders != null) {
			this.changeStamps.put(PublicHabitatOrder.class, updateCounter);
			// Expired transfers are purged before the snapshot's entries are loaded. Entries that
			// the snapshot still carries are added back even if their time has passed.
			this.purgeExpired(now, this.habitatTransfers);
			for(HabitatTransferData transferData: data.habitatUpgradeOrders) this.updateHabitatTransfer(transferData, context);
		}
		if(data.habitatBuildingUpgrades != null) {
			this.changeStamps.put(BuildingQueueEntry.class, updateCounter);
			this.purgeExpired(now, this.buildingUpgrades);
			for(BuildingTarget buildingTarget: data.habitatBuildingUpgrades) this.updateBuildingUpgrade(buildingTarget, context);
		}
		if(data.habitatUnitOrders != null) {
			this.changeStamps.put(UnitOrder.class, updateCounter);
			this.purgeExpired(now, this.unitOrders);
			for(app.pelnefen.UnitOrder unitOrder: data.habitatUnitOrders) this.updateUnitOrder(unitOrder, context);
		}
		
		if(data.habitatUnits != null) {
			this.changeStamps.put(HabitatUnits.class, updateCounter);
			for(NSObject nsDict : data.habitatUnits.getArray()) {
				this.updateHabitatUnit(nsDict);
			}
		}
		
		// Arrived transits are removed before new ones are loaded. updateTransit also refuses to
		// store transits that have already arrived.
		this.removeArrivedTransits();
		
		if(data.transits != null) {
			this.changeStamps.put(Transit.class, updateCounter);
			// One timestamp is used for the whole batch, so every transit is judged against the
			// same moment.
			final BkDeviceDate date = BkDeviceDate.now();
			for(TransitData transitData: data.transits) this.updateTransit(transitData, date, context);
		}
		
		if(data.habitatMissions != null) {
			this.changeStamps.put(MissionOrder.class, updateCounter);
			this.purgeExpired(now, this.missionOrders);
			for(MissionEvent missionEvent: data.habitatMissions) this.updateMissionOrder(missionEvent, context);
		}
		
		if(data.habitatKnowledgeOrders != null) {
			this.changeStamps.put(KnowledgeOrder.class, updateCounter);
			this.purgeExpired(now, this.habitatKnowledge);
			for(HabitatKnowledgeData habitatKnowledge: data.habitatKnowledgeOrders) this.updateHabitatKnowledge(habitatKnowledge, context);
		}
		
		if(data.forumMessages != null) {
			this.changeStamps.put(ForumEntry.class, updateCounter);
			// Entries are created or reloaded here, and their links are resolved in the second
			// phase.
			for(ForumMessage forumMessage: data.forumMessages) this.updateForumEntry(forumMessage, context);
		}
		if(data.alliances != null) this.changeStamps.put(Alliance.class, updateCounter);
		if(data.alliances != null) for(AllianceData allianceData: data.alliances) this.updateAlliance(allianceData, startupGameData.selectedPlayer);
		
		// Special habitat processing step
		if(data.habitats != null && data.reports == null) {
			boolean typeChanged = this.applyHabitats(startupGameData.selectedPlayer, data.habitats, updateCounter, context);
			// Habitat type change detected, run the update again
			if(typeChanged) {
				// When a habitat changed type, the whole update is run again with the same
				// counter, and the events from both runs are merged. The second run repeats every
				// section, including the player checks.
				List<Event> otherEvents = this.applyUpdate(startupGameData, data, updateCounter, context, gameModel);
				return this.mergeLists(otherEvents, fireEvents);
			}
		}
		
		if(data.habitatBuffs != null) {
			this.changeStamps.put(BuffOrder.class, updateCounter);
			for(HabitatBuff buffData: data.habitatBuffs) this.updateBuff(buffData, context);
		}
		if(data.discussions != null) {
			this.changeStamps.put(Discussion.class, updateCounter);
			for(DiscussionThread discussionThreadDO: data.discussions) this.updateDiscussion(discussionThreadDO, context);
			
		}
		if(data.discussionEntries != null) {
			this.changeStamps.put(DiscussionEntry.class, updateCounter);
			for(BkServerDiscussionEntry discussionEntryDO: data.discussionEntries) this.updateDiscussionEntry(discussionEntryDO, context);
		}
		if(data.discussionMemberChanges != null) {
			this.changeStamps.put(DiscussionMemberChange.class, updateCounter);
			for(PlayerAction discussionMemberChangeDO: data.discussionMemberChanges) this.updateDiscussionMemberChange(discussionMemberChangeDO, context);
		}
		
		if(data.systemMessages != null) {
			this.changeStamps.put(SystemMessage.class, updateCounter);
			for(SystemMessage2 systemMessageDO: data.systemMessages) this.updateSystemMessage(systemMessageDO, context);
		}
		if(data.playerArtifacts != null) {
			this.changeStamps.put(PlayerArtifact.class, updateCounter);
			for(final ArtifactData artifact: data.playerArtifacts) this.updateArtifact(artifact, context, gameModel);
		}
		if(data.habitatReservations != null) {
			this.changeStamps.put(HabitatReservation.class, updateCounter);
			for(HabitatReservation2 goodHabitatReservationDO: data.habitatReservations) this.updateReservation(goodHabitatReservationDO, context);
		}
		if(data.allianceClashBattles != null) {
			this.changeStamps.put(AllianceBattleClash.class, updateCounter);
			// The list is assigned before it is filled and replaces any list that was not yet
			// taken. Each clash is loaded and linked at once through createBattleClash.
			final List<AllianceBattleClash> clashes = new ArrayList<AllianceBattleClash>(data.allianceClashBattles.length);
			this.battleClashes = clashes;
			for(final AllianceBattleClashData data1: data.allianceClashBattles) {
				final AllianceBattleClash clash = this.createBattleClash(data1, context);
				clashes.add(clash);
			}
		}
		
		if(data.allianceClashTransits != null) {
			this.changeStamps.put(AllianceTransitClash.class, updateCounter);
			// Built the same way as the battle clashes, replacing any list that was not yet taken.
			final List<AllianceTransitClash> clashes = new ArrayList<AllianceTransitClash>(data.allianceClashTransits.length);
			this.transitClashes = clashes;
			for(final AllianceTransitClashData data1: data.allianceClashTransits) {
				final AllianceTransitClash clash = this.createTransitClash(data1, context);
				clashes.add(clash);
			}
		}
		
		if(data.allianceClashSupportBridges != null) {
			this.changeStamps.put(AllianceWelveRaClash.class, updateCounter);
			// Built the same way as the battle clashes, replacing any list that was not yet taken.
			final List<AllianceWelveRaClash> clashes = new ArrayList<AllianceWelveRaClash>(data.allianceClashSupportBridges.length);
			this.welveRaClashes = clashes;
			for(final AllianceWelveRaClashData data1: data.allianceClashSupportBridges) {
				final AllianceWelveRaClash clash = this.createWelveRaClash(data1, context);
				clashes.add(clash);
			}
		}
		
		if(data.allianceSharings != null) {
			this.changeStamps.put(AllianceSharing.class, updateCounter);
			for(AllianceRelation allianceSharingDO: data.allianceSharings) this.updateAllianceSharing(allianceSharingDO);
		}
		
		/*
		 * Cross reference update phase 2
		 * ============================================================================
		 */
		
		if(data.discussionEntries != null) {
			// The second phase runs after all tables are filled, so update(this, ...) can look up
			// other objects by id. The first phase stored an entry for every id in these arrays.
			for(BkServerDiscussionEntry entry: data.discussionEntries) ((DiscussionEntry)this.discussionEntries.get(entry.id)).update(this, entry);
		}
		if(data.discussionMemberChanges != null) {
			for(PlayerAction change: data.discussionMemberChanges) ((DiscussionMemberChange)this.discussionMemberChanges.get(change.id)).update(this, change);
		}
		// The discussions are linked only after their entries and member changes have been linked.
		if(data.discussions != null) this.updateDiscussions(data);
		
		if(data.players != null) {
			// Players are linked after alliances and habitats are stored, since update receives
			// this database to look them up.
			for(PlayerData player: data.players) ((PublicPlayer)this.players.get(player.id)).update(this, player);
		}
		// Needs the own player to be stored, because refreshForumThreads reads its statistics.
		if(data.forumThreads != null) refreshForumThreads(data, (Player)this.getPlayer(startupGameData.selectedPlayer), context);
		
		if(data.forumMessages != null) for(ForumMessage forumMessage: data.forumMessages) ((ForumEntry)this.forumEntries.get(forumMessage.id)).update(this, forumMessage);
		
		if(data.alliances != null) {
			for(AllianceData allianceData: data.alliances) {
				if(allianceData.isFullAlliance()) {
					// habitatUpgrades is cut down to keys that appear in the member ids of the
					// full alliance.
					if(allianceData.memberIds != null) this.habitatUpgrades.keySet().retainAll(Arrays.asList(allianceData.memberIds));
					if(allianceData.removedIds != null || allianceData.addedIds != null) {
						// The removed and added ids are combined and dropped as keys from
						// habitatReservations, and HabitatReservation is stamped.
						int[] removedIds = ArrayUtils.concat(allianceData.removedIds, allianceData.addedIds);
						ArrayUtils.removeKeys(this.habitatReservations, removedIds);
						this.changeStamps.put(HabitatReservation.class, updateCounter);
					}
					// Only the first full alliance in the snapshot is used for this pruning.
					break;
				}
			}
		}
		
		return fireEvents;
	}
	
	
	/**
	 * Each discussion in the snapshot that is already stored is linked through update. Ids that
	 * are not stored are skipped, and the whole collection is sorted afterwards.
	 */
	private void updateDiscussions(final ServerSnapshot data) {
		if (data.discussionEntries != null) {
			for (DiscussionThread discussionsDO : data.discussions) {
				final Discussion discussion = this.getDiscussion(discussionsDO.id);
				if (discussion != null) {
					discussion.update(this, discussionsDO);
				}
			}
		} else {
			for (DiscussionThread discussionsDO : data.discussions) {
				Discussion discussion = (Discussion) this.discussions.findById(discussionsDO.id);
				if (discussion != null) {
					discussion.update(this, discussionsDO);
				}
			}
		}
		this.discussions.sort();
	}

	
	/**
	 * Merge two lists and return the result of the operation
	 * 
	 * @param otherEvents Events to be added to the resulting list
	 * @param fireEvents2 List with events, elements from otherEvents will be added to this list
	 * @return fireEvents2 with the elements of otherEvents added, or otherEvents when fireEvents2
	 * is null and otherEvents is not empty.
	 */
	private List<Event> mergeLists(List<Event> otherEvents, List<Event> fireEvents2) {
		if(otherEvents != null && !otherEvents.isEmpty()) {
			if(fireEvents2 == null) {
				fireEvents2 = otherEvents;
			} else {
				fireEvents2.addAll(otherEvents);
			}
		}
		return fireEvents2;
	}
	
	
	/* ========================================================================
	 * Update methods
	 * ========================================================================*/


	/**
	 * If the alliance belongs to the own player the {@link Alliance} class is
	 * instantiated, otherwise the {@link PublicAlliance} class is instantiated.
	 */
	private void updateAlliance(AllianceData allianceDO, int ownPlayerId) {
		// A stored PublicAlliance that now receives full alliance data is replaced by a new
		// Alliance object. isOwnedBy decides the class only when the entry is first created. The
		// data is loaded first and then linked through update.
		PublicAlliance existing = this.alliances.get(allianceDO.id);
		boolean isOwnAlliance = allianceDO.isOwnedBy(ownPlayerId);
		boolean exists = (existing != null);

		if (!exists) {
			existing = isOwnAlliance ? new Alliance() : new PublicAlliance();
			this.alliances.put(allianceDO.id, existing);
		} else if (allianceDO.isFullAlliance() && !(existing instanceof Alliance)) {
			// Something that has not been an alliance
			// suddenly is one... Cast "upwards" the class.
			existing = new Alliance();
			this.alliances.put(allianceDO.id, existing);
		}
		existing.load(allianceDO);
		existing.update(this, allianceDO);
	}
	
	
	private void updateAllianceSharing(AllianceRelation allianceSharingDO) {
		// Sharings are reused by relation id, then loaded and linked through update.
		AllianceSharing existing = this.allianceSharings.get(allianceSharingDO.relationId);
		boolean exists = (existing != null);
		if (!exists) {
			existing = new AllianceSharing();
			this.allianceSharings.put(allianceSharingDO.relationId, existing);
		}
		existing.load(allianceSharingDO);
		existing.update(this, allianceSharingDO);
	}
	
	
	private void updateBuildingUpgrade(BuildingTarget baseTarget, ModelContext context) {
		// A new entry is built for each target and replaces any stored entry with the same id, so
		// no earlier state is carried over.
		BuildingQueueEntry entry = new BuildingQueueEntry();
		baseTarget.context = context;
		entry.loadFrom(baseTarget);
		this.buildingUpgrades.put(entry.getId(), entry);	
	}
	
	
	private void updateHabitatUpgrade(final DiplomacyStatus habitatUpgradeDO) {
		// The stored object for the partner is reused if present. It is only loaded, and no
		// linking pass is run.
		HabitatUpgrade upgrade = (HabitatUpgrade) this.habitatUpgrades.get(habitatUpgradeDO.partnerId);
		if(upgrade == null) {
			upgrade = new HabitatUpgrade();
			this.habitatUpgrades.put(habitatUpgradeDO.partnerId, upgrade);
		}
		upgrade.load(habitatUpgradeDO);	
	}
	
	
	private void updateDiscussion(DiscussionThread discussionsDO, ModelContext context) {
		// The context must be a Board, since it is cast before being attached to the data. New
		// discussions are appended to the Messages collection.
		discussionsDO.model = (Board) context;
		Discussion discussion = (Discussion) this.discussions.findById(discussionsDO.id);
		if(discussion == null) {
			discussion = new Discussion();
			this.discussions.add(discussion);
		}
		discussion.load(discussionsDO);
	}
	
	
	private void updateDiscussionEntry(BkServerDiscussionEntry entry, ModelContext context) {
		// The context is cast to Board. The entry is created or reloaded, and its links are
		// resolved in the second phase.
		entry.board = (Board) context;
		DiscussionEntry discussionEntry = (DiscussionEntry)this.discussionEntries.get(entry.id);
		if(discussionEntry == null) {
			discussionEntry = new DiscussionEntry();
			discussionEntry.load(entry);
			this.discussionEntries.put(entry.id, discussionEntry);
		} else {
			discussionEntry.load(entry);
		}
	}
	
	
	private void updateDiscussionMemberChange(PlayerAction memberChangeDO, ModelContext context) {
		// The context is cast to Board. The change is created or reloaded here and linked in the
		// second phase.
		memberChangeDO.model = (Board) context;
		DiscussionMemberChange memberChange = this.discussionMemberChanges.get(memberChangeDO.id);
		if(memberChange == null) {
			memberChange = new DiscussionMemberChange();
			memberChange.load(memberChangeDO);
			this.discussionMemberChanges.put(memberChangeDO.id, memberChange);
		} else {
			memberChange.load(memberChangeDO);
		}
	}

	
	/**
	 * Works on the map it is given. Callers pass a copy, so this.forumThreads does not change
	 * until the copy is assigned.
	 */
	private ForumThread getOrCreateForumThread(ForumThread2 forumThreadDO, Map<String, ForumThread> forumThreadList, ModelContext context) {
		forumThreadDO.model = (Board) context;
		ForumThread forumThread = forumThreadList.get(forumThreadDO.id);
		if (forumThread == null) {
			ForumThread forumThread2 = new ForumThread();
			forumThread2.load(forumThreadDO);
			forumThreadList.put(forumThreadDO.id, forumThread2);
			forumThread = forumThread2;
		} else {
			forumThread.load(forumThreadDO);
		}
		return forumThread;
	}
	
	
	/**
	 * Unlike the thread map, entries are created or reloaded in place in this.forumEntries.
	 */
	private void updateForumEntry(ForumMessage details, ModelContext context) {
		ForumEntry item2 = this.forumEntries.get(details.id);
		details.model = (Board) context;
		if(item2 == null) {
			item2 = new ForumEntry();
			item2.load(details);
			this.forumEntries.put(details.id, item2);
		} else {
			item2.load(details);
		}
	}
	
	
	/**
	 * Keeps every stored thread and adds or refreshes those in the snapshot, then assigns the
	 * copy.
	 */
	private void mergeForumThreads(final ServerSnapshot data, ModelContext context) {
		Map<String, ForumThread> copy = new HashMap<String, ForumThread>(this.forumThreads);
		for(ForumThread2 forumThreadDO: data.forumThreads) {
			ForumThread thread = getOrCreateForumThread(forumThreadDO, copy, context);
			thread.update(this, forumThreadDO);
		}
		this.forumThreads = copy;
	}
	
	
	/**
	 * Keeps only the snapshot's threads. For example, stored {a, b} with a snapshot of {b, c}
	 * gives {b, c}: b keeps its existing object and c is created.
	 */
	private void applyForumThreads(final ServerSnapshot data, ModelContext context) {
		// Keep only the threads that are part of this response
		Map<String, ForumThread> threads = new HashMap<String, ForumThread>(data.forumThreads.length);
		for(ForumThread2 forumThreadDO: data.forumThreads) {
			ForumThread thread = this.forumThreads.get(forumThreadDO.id);
			if(thread != null) threads.put(thread.getId(), thread);
		}
		for(ForumThread2 forumThreadDO: data.forumThreads) {
			getOrCreateForumThread(forumThreadDO, threads, context).update(this, forumThreadDO);
		}
		this.forumThreads = threads;
	}
	
	
	/**
	 * A habitat not yet stored is created as Habitat if the own player owns it, and as
	 * PublicHabitat otherwise. A stored habitat whose type changed is left untouched here for
	 * processOwnHabitats to handle. The PublicHabitat stamp is set on every call.
	 */
	private boolean applyHabitat(Habitat2 item, int ownPlayer, int updateCounter, ModelContext context) {
		boolean typeChanged = false;
		item.model = (Board) context;
		PublicHabitat item1 = this.habitats.get(item.id);
		if(item1 == null) {
			item1 = (ownPlayer == item.player) ? new Habitat() : new PublicHabitat();
			item1.load(item);
			this.habitats.put(item.id, item1);
			item1.update(this, item);
		} else {
			typeChanged = this.hasTypeChanged(item1, item);
			if(!typeChanged) this.updateHabitat(item, item1);
		}
		this.changeStamps.put(PublicHabitat.class, updateCounter);
		if(item1 instanceof Habitat) this.changeStamps.put(Habitat.class, updateCounter);
		return typeChanged;
	}
	
	
	/**
	 * Once one type change is found, later items are not applied. They are only checked, and those
	 * that also changed are added to the list for processOwnHabitats. The rest are applied in the
	 * rerun of applyUpdate.
	 */
	private boolean applyHabitats(int ownPlayer, Habitat2[] items, int updateCounter, ModelContext context) {
		boolean typeChanged = false;
		List<Habitat2> habitats = null;
		
		for(Habitat2 item: items) {
			if(!typeChanged) {
				typeChanged = this.applyHabitat(item, ownPlayer, updateCounter, context);
				if(typeChanged) {
					habitats = new ArrayList<Habitat2>();
					habitats.add(item);
				}
			} else {
				PublicHabitat item1 = this.getHabitat(item.id);
				if(this.hasTypeChanged(item1, item)) habitats.add(item);
			}
		}
		if(typeChanged) {
			this.processOwnHabitats(ownPlayer, habitats);
		}
		return typeChanged;
	}


	/**
	 * A missing habitat counts as unchanged, and so does a publicHabitatType of -1. Otherwise the
	 * stored type is compared with the type that matches the id.
	 */
	private boolean hasTypeChanged(PublicHabitat item1, Habitat2 item) {
		return item1 != null && item.publicHabitatType != -1 && !item1.getType().equals(PublicHabitat.Type.PublicType.byId(item.publicHabitatType));
	}
	
	
	private void updateHabitat(final Habitat2 item, PublicHabitat habitat) {
		// A habitat of the selected player held as PublicHabitat is replaced by a new Habitat,
		// which is loaded from the snapshot data and not from the old object.
		if(item.player == this.selectedPlayerId && !(habitat instanceof Habitat)) {
			habitat = new Habitat();
			this.habitats.put(item.id, habitat);
		}
		habitat.load(item);
		habitat.update(this, item);
	}
	
	
	private void updateBuff(HabitatBuff buffDO, ModelContext context) {
		// The context is cast to Board. The stored buff is reused if present, then loaded and
		// handed this database through onDatabaseUpdate.
		buffDO.model = (Board) context;
		BuffOrder buffOrder = this.buffs.get(buffDO.id);
		if(buffOrder == null) {
			buffOrder = new BuffOrder();
			this.buffs.put(buffDO.id, buffOrder);
		}
		buffOrder.loadFrom(buffDO);
		buffOrder.onDatabaseUpdate(this, buffDO);
	}
	
	
	private void updateHabitatKnowledge(HabitatKnowledgeData knowledgeDO, ModelContext context) {
		// A new order is built for each snapshot item and replaces any stored order with the same
		// id.
		KnowledgeOrder knowledge = new KnowledgeOrder();
		knowledgeDO.context = context;
		knowledge.loadFrom(knowledgeDO);
		this.habitatKnowledge.put(knowledgeDO.id, knowledge);
	}
	
	
	private void updateMissionOrder(MissionEvent missionDO, ModelContext context) {
		// A new order is built for each snapshot item and replaces any stored order with the same
		// id.
		MissionOrder missionOrder = new MissionOrder();
		missionDO.context = context;
		missionOrder.loadFrom(missionDO);
		missionOrders.put(missionDO.id,  missionOrder);
	}
	
	
	private void updateHabitatUnit(NSObject nsDict) {
		// Built from a plist dictionary and keyed by the id the dictionary holds.
		HabitatUnits unit = HabitatUnits.fromDictionary(nsDict);
		this.habitatUnits.put(unit.id, unit);
	}
	
	
	private void updateHabitatTransfer(HabitatTransferData data, ModelContext context) {
		// The stored transfer is reused if present. loadHabitat runs after loadFrom and receives
		// this database.
		PublicHabitatOrder habitatTransfer = this.habitatTransfers.get(data.id);
		data.context = context;
		if(habitatTransfer == null) {
			habitatTransfer = new PublicHabitatOrder();
			this.habitatTransfers.put(data.id, habitatTransfer);
		}
		habitatTransfer.loadFrom(data);
		habitatTransfer.loadHabitat(this, data);
	}
	
	
	private void refreshForumThreads(final ServerSnapshot data, Player ownPlayer, ModelContext context) {
		// A player whose statistics count is zero gets an empty thread map. Otherwise the
		// snapshot's threads replace the set when no forum messages came with them, and are merged
		// into the set when messages did come.
		if (ownPlayer.getStatistics().getCount() > 0) {
			if (data.forumMessages == null) {
				this.applyForumThreads(data, context);
			} else { 
				this.mergeForumThreads(data, context); 
			}
		} else if (this.forumThreads == null || !this.forumThreads.isEmpty()) { 
			this.forumThreads = new HashMap<String, ForumThread>(); 
		}
	}
	
	
	/**
	 * Creates or updates a player. The own player is created as a {@link Player},
	 * all other players as a {@link PublicPlayer}.
	 * 
	 * @param serverPlayer
	 */
	private void updatePlayer(final PlayerData serverPlayer, final int ownPlayerId, final ModelContext context) {
		// Only load runs here. Linking through update happens in the second phase of applyUpdate.
		PublicPlayer player = this.players.get(serverPlayer.id);
		serverPlayer.context = context;
		if(player == null) {
			player = ownPlayerId == serverPlayer.id ? new Player() : new PublicPlayer();
			this.players.put(serverPlayer.id, player);
		}
		player.load(serverPlayer);
	}
	
	
	private void updateArtifact(ArtifactData artifactDO, ModelContext context, GameModel model) {
		// The artifact needs both the context and the game model. A new object replaces any
		// artifact stored under the same id.
		PlayerArtifact item = new PlayerArtifact();
		artifactDO.context = context;
		artifactDO.gameModel = model;
		item.load(artifactDO);
		this.playerArtifacts.put(artifactDO.id, item);
	}
	
	
	private void updateReservation(final HabitatReservation2 item, ModelContext context) {
		// Reservations are reused by reservation id, then loaded and linked through update.
		item.habitatModel = (Board) context;
		HabitatReservation item1 = this.habitatReservations.get(item.reservationId);
		if(item1 == null) {
			item1 = new HabitatReservation();
			this.habitatReservations.put(item.reservationId, item1);
		}
		item1.load(item);
		item1.update(this, item);
	}
	
	
	private void updateSystemMessage(SystemMessage2 data, ModelContext context) {
		// The context is cast to Board. New messages are appended to the Messages collection, and
		// existing ones are reloaded in place.
		data.owner = (Board) context;
		SystemMessage item = (SystemMessage) this.systemMessages.findById(data.id);
		if(item == null) {
			item = new SystemMessage();
			this.systemMessages.add(item);
		}
		item.load(data);
	}
	
	
	private void updateMapTile(HabitatTile habitatTile) {
		// The tile is reused by key. loadHabitats runs after updateFrom and receives this
		// database.
		HabitatBlock tile = this.mapTiles.get(habitatTile.key);
		if(tile == null) {
			tile = new HabitatBlock();
			this.mapTiles.put(habitatTile.key, tile);
		}
		tile.updateFrom(habitatTile);
		tile.loadHabitats(this, habitatTile);
	}
	
	
	private void updateTrackableEvent(TrackableEvent trackableEvent, ModelContext context) {
		trackableEvent.model = (Board) context;
		// An event whose name starts with tutorial also sets tutorialEvent as a separate object,
		// and the event is still stored below.
		if(trackableEvent.eventName.startsWith("tutorial")) {
			tutorialEvent = new TimedTrackableEvent();
			tutorialEvent.load(trackableEvent);
		}
		// Events with a default name go to the definition table, looked up by eventName. All other
		// events go to the tracking table, looked up by id.
		if(trackableEvent.hasDefaultName()) {
			TrackableEventDefinition event = this.trackableEvents.get(trackableEvent.eventName);
			if(event == null) {
				event = new TrackableEventDefinition();
				event.load(trackableEvent);
				trackableEvents.put(event.getId(), event);
			} else {
				event.load(trackableEvent);
			}
		} else {
			TimedTrackableEvent event = this.trackingEvents.get(trackableEvent.id);
			if(event == null) {
				event = new TimedTrackableEvent();
				event.load(trackableEvent);
				trackingEvents.put(event.getId(), event);
			} else {
				event.load(trackableEvent);
			}
		}
	}
	
	
	private void updateTransit(final TransitData transitDO, final Date now, ModelContext context) {
		// A new transit is built and linked. If it has already arrived it is removed from the
		// table instead of being stored.
		Transit transit = new Transit();
		transitDO.model = (Board) context;
		transit.loadFrom(transitDO);
		transit.update(this, transitDO);
		if(transit.hasArrived(now)) {
			this.transits.remove(transitDO.id);
		} else {
			this.transits.put(transitDO.id, transit);
		}
	}
	
	
	/**
	 * The list is created with room for two on the first event. Repeated events are added again
	 * and not merged.
	 */
	private List<Event> addEvent(Event event, List<Event> fireEvents) {
		List<Event> list = fireEvents;
		if(list == null) {
			list = new ArrayList<Event>(2);
		}
		list.add(event);
		return list;
	}
	
	
	private void updateUnitOrder(app.pelnefen.UnitOrder unitOrderDO, ModelContext context) {
		// A new order is built for each snapshot item and replaces any stored order with the same
		// id.
		UnitOrder unitOrder = new UnitOrder();
		unitOrderDO.context = context;
		unitOrder.loadFrom(unitOrderDO);
		this.unitOrders.put(unitOrderDO.id, unitOrder);		
	}
	
	/**
	 * Attaches the context to the data, then loads and links the new clash in one step.
	 */
	private AllianceBattleClash createBattleClash(final AllianceBattleClashData data, final ModelContext context) {
		final AllianceBattleClash clash = new AllianceBattleClash();
		data.context = context;
		clash.load(data);
		clash.update(this, data);
		return clash;
	}
	
	/**
	 * Attaches the context to the data, then loads and links the new clash in one step.
	 */
	private AllianceWelveRaClash createWelveRaClash(final AllianceWelveRaClashData data, final ModelContext context) {
		final AllianceWelveRaClash clash = new AllianceWelveRaClash();
		data.context = context;
		clash.load(data);
		clash.update(this, data);
		return clash;
	}
	
	/**
	 * Attaches the context to the data, then loads and links the new clash in one step.
	 */
	private AllianceTransitClash createTransitClash(final AllianceTransitClashData data, final ModelContext context) {
		final AllianceTransitClash clash = new AllianceTransitClash();
		data.context = context;
		clash.load(data);
		clash.update(this, data);
		return clash;
	}
	
}

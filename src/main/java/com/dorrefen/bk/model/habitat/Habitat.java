/*
 * Keeps the state of one of the player's own habitats in two layers. setData copies plain values
 * and the id arrays of queues and unit groups from a Habitat2 record, replacing only the fields
 * the record carries. resolveLinks later turns those ids into order lists and unit groups from the
 * IDatabase. The queue and unit getters call refresh before reading the resolved lists. The rest
 * combines those lists with GameModel data to answer questions about modifiers, costs, missions,
 * units and timing.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.GameSettings;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.ModelContext;
import com.dorrefen.bk.model.game.BuffList;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.HabitatUpgradeList;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.MissionList;
import com.dorrefen.bk.model.game.ModifierList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import app.modifier.Building;
import app.modifier.Buff;
import app.modifier.Colonization;
import app.modifier.HabitatModifier;
import app.pelnefen.Habitat2;
import app.pelnefen.ResourceStock;
import app.util.ArrayUtils;
import app.util.TimeUtils;

/**
 * An own habitat: buildings, resources, knowledge, units and the queues of orders running in it.
 */
public class Habitat extends PublicHabitat {

    /**
     * Building primary keys of the habitat. getBuildingIds hands out this same object as a
     * List<Integer>, so changes made through it affect this habitat.
     */
    private HabitatBuildings buildings = new HabitatBuildings();
    /**
     * Resource stocks by resource key, rebuilt whenever a record carries habitatResources.
     */
    private transient ResourceMap resources = new ResourceMap(0);
    private int[] knowledgeIds = new int[0];
    /**
     * Ids of the fortress expansion habitats. resolveLinks builds habitatMap from them, and
     * isFlagged tests them.
     */
    private int[] expansionIds = new int[0];
    private BkDeviceDate nextRestockDate;
    private BkDeviceDate nextUpgradeDate;
    private BkDeviceDate nextTransitArrival;

    /**
     * Record ids of orders and unit groups. They are kept through serialization so resolveLinks
     * can look them up again; each has a transient resolved list below.
     */
    private String[] buildingUpgradeIds = new String[0];
    private String[] unitOrderIds = new String[0];
    private String[] knowledgeOrderIds = new String[0];
    private String[] missionIds = new String[0];
    private String[] buffIds = new String[0];
    private String[] upgradeOrderIds = new String[0];
    private String[] localUnitIds = new String[0];
    private String[] remoteUnitIds = new String[0];

    /**
     * Resolved from the id arrays above. They are transient, so a deserialized copy starts with
     * them null until readObject replaces them.
     */
    private transient BuildingQueueEntryList buildingQueue = new BuildingQueueEntryList(0);
    private transient UnitOrderList unitOrders = new UnitOrderList(0);
    private transient KnowledgeOrderList knowledgeOrders = new KnowledgeOrderList(0);
    private transient MissionOrderList missionOrders = new MissionOrderList(0);
    private transient List<BuffOrder> buffOrders = new ArrayList<>();
    private transient OrderList<HabitatUpgradeOrder> upgradeOrders = new OrderList<>(0);
    private transient HabitatUnitsList localUnits = new HabitatUnitsList(0);
    private transient HabitatUnitsList remoteUnits = new HabitatUnitsList(0);
    private transient HabitatMap habitatMap = new HabitatMap(0);
    /**
     * Set only when a record's model is a BkSession and null otherwise, which getList and
     * getMaxTroopDistance allow for.
     */
    private transient BkSession session;

    /** The mission keys chosen to run together. */
    public static class MissionSelection {
        /**
         * Keys of the missions chosen so far. getMissionSelection adds to this live set and passes
         * it to Mission.canStart.
         */
        private final Set<Integer> keys = new HashSet<>();

        public Set<Integer> getKeys() {
            return keys;
        }
    }

    @Override
    public void load(Habitat2 data) {
        // The inherited fields load first, then the own-habitat ones.
        super.load(data);
        setData(data);
    }

    /** Takes over the own-habitat fields of the record. */
    public void setData(Habitat2 data) {
        ModelContext context = data.model;
        if (context instanceof BkSession) {
            // A record whose model is another kind of context leaves the previous session in
            // place.
            session = (BkSession) context;
        }
        // Each block replaces a field only when the record carries it, so a partial record keeps
        // the rest of the earlier state.
        if (data.habitatBuildings != null) {
            buildings = data.habitatBuildings;
        }
        if (data.habitatResources != null) {
            SparseArray stocks = data.habitatResources;
            ResourceMap map = new ResourceMap(stocks.size());
            for (int i = 0; i < stocks.size(); i++) {
                // Each ResourceStock is converted with the record's context into a Resource under
                // the same key. The map is assigned only after it is complete.
                map.put(stocks.keyAt(i), Resource.from((ResourceStock) stocks.valueAt(i), context));
            }
            resources = map;
        }
        if (data.habitatKnowledgeIdArray != null) {
            knowledgeIds = data.habitatKnowledgeIdArray;
        }
        if (data.fortressExpansionArray != null) {
            expansionIds = data.fortressExpansionArray;
        }
        if (data.nextLegalRestockDate != null) {
            nextRestockDate = date(data.nextLegalRestockDate, context);
        }
        if (data.nextNpcUpgradeDate != null) {
            nextUpgradeDate = date(data.nextNpcUpgradeDate, context);
        }
        if (data.nextTransitArrivalDate != null) {
            nextTransitArrival = date(data.nextTransitArrivalDate, context);
        }
        // A null array in the record keeps the previous ids. The resolved lists change only on the
        // next resolveLinks.
        buildingUpgradeIds = or(data.habitatBuildingUpgradeArray, buildingUpgradeIds);
        unitOrderIds = or(data.habitatUnitOrderArray, unitOrderIds);
        knowledgeOrderIds = or(data.habitatKnowledgeOrderArray, knowledgeOrderIds);
        missionIds = or(data.habitatMissionArray, missionIds);
        buffIds = or(data.habitatBuffArray, buffIds);
        upgradeOrderIds = or(data.habitatUpgradeOrderArray, upgradeOrderIds);
        localUnitIds = or(data.localHabitatUnitArray, localUnitIds);
        remoteUnitIds = or(data.remoteHabitatUnitArray, remoteUnitIds);
    }

    private static String[] or(String[] value, String[] fallback) {
        return value != null ? value : fallback;
    }

    /** Forgets everything the records gave, e.g. before a placeholder is refilled. */
    public void reset() {
        // expansionIds, the dates, session and habitatMap are left as they were.
        buildings = new HabitatBuildings();
        knowledgeIds = new int[0];
        // All these fields share one empty array, which is harmless because a zero-length array
        // holds nothing to change.
        buildingUpgradeIds = unitOrderIds = knowledgeOrderIds = missionIds = buffIds = upgradeOrderIds = new String[0];
        localUnitIds = remoteUnitIds = new String[0];
        clearLinks();
    }

    private void clearLinks() {
        // habitatMap is not part of this; readObject resets it separately.
        resources = new ResourceMap(0);
        buildingQueue = new BuildingQueueEntryList(0);
        unitOrders = new UnitOrderList(0);
        knowledgeOrders = new KnowledgeOrderList(0);
        missionOrders = new MissionOrderList(0);
        buffOrders = new ArrayList<>();
        upgradeOrders = new OrderList(0);
        localUnits = new HabitatUnitsList(0);
        remoteUnits = new HabitatUnitsList(0);
    }

    public void update(Habitat2 data) {
        load(data);
    }

    /** Looks the queues and unit groups up again in the database. */
    @Override
    protected void resolveLinks() {
        // With no database, the lists resolved earlier stay as they are.
        super.resolveLinks();
        if (database == null) {
            return;
        }
        // The building queue keeps the order the database returns. The other order lists are
        // sorted by end time in sorted.
        buildingQueue = database.getBuildingUpgrades(buildingUpgradeIds);
        unitOrders = sorted(new UnitOrderList(unitOrderIds.length), unitOrderIds, database::getUnitOrder);
        knowledgeOrders = sorted(new KnowledgeOrderList(knowledgeOrderIds.length), knowledgeOrderIds, database::getKnowledgeOrder);
        missionOrders = sorted(new MissionOrderList(missionIds.length), missionIds, database::getMissionOrder);
        // Buffs keep the order of buffIds. Ids the database does not know are dropped, as in the
        // other lists.
        List<BuffOrder> buffs = new ArrayList<>(buffIds.length);
        for (String id : buffIds) {
            BuffOrder buff = database.getBuff(id);
            if (buff != null) {
                buffs.add(buff);
            }
        }
        buffOrders = buffs;
        OrderList upgrades = new OrderList(upgradeOrderIds.length);
        for (String id : upgradeOrderIds) {
            PublicHabitatOrder order = database.getHabitatTransfer(id);
            if (order != null) {
                // Each transfer record is wrapped as a HabitatUpgradeOrder, which getUpgradeOrder
                // relies on when it casts.
                upgrades.add(new HabitatUpgradeOrder(order));
            }
        }
        upgradeOrders = upgrades;
        localUnits = units(database, localUnitIds);
        remoteUnits = units(database, remoteUnitIds);
        // Keyed by expansion id. A habitat the database lacks is left out of the map.
        HabitatMap map = new HabitatMap(expansionIds.length + 1);
        for (int id : expansionIds) {
            PublicHabitat habitat = database.getHabitat(id);
            if (habitat != null) {
                map.putHabitat(id, habitat);
            }
        }
        habitatMap = map;
    }

    /** The orders the ids name that the database holds, by end time. */
    private static <T extends TimedHabitatOrder, L extends OrderList<T>> L sorted(L list, String[] ids, Function<String, T> lookup) {
        // Example: ids a, b, c, where b is missing and c ends before a, give the list c, a.
        for (String id : ids) {
            T order = lookup.apply(id);
            if (order != null) {
                list.add(order);
            }
        }
        list.sortByEndTime();
        return list;
    }

    private static HabitatUnitsList units(IDatabase database, String[] ids) {
        HabitatUnitsList list = new HabitatUnitsList(ids.length);
        for (String id : ids) {
            HabitatUnits units = database.getHabitatUnit(id);
            if (units != null) {
                // Each group resolves its own links before it is listed.
                units.resolve(database);
                list.add(units);
            }
        }
        return list;
    }

    /** Restores the links a deserialized copy does not carry, as empty ones. */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        // defaultReadObject restores the id arrays and plain fields, but transient fields come
        // back null. They are replaced by empty lists so the getters never return null.
        in.defaultReadObject();
        clearLinks();
        habitatMap = new HabitatMap(0);
    }

    public BkSession getSession() {
        return session;
    }

    public boolean isSameAs(PublicHabitat other) {
        // Compares ids only, so two objects read from different records of one habitat count as
        // the same.
        return other != null && other.getId() == getId();
    }

    public boolean isSameOwner(Habitat other) {
        return other != null && other.getOwnerId() == getOwnerId();
    }

    public boolean isOwnHabitat(BkContext context, PublicHabitat other) {
        return other != null && other.getOwnerId() == getOwnerId();
    }

    public int getDistanceTo(Habitat other) {
        return distanceTo(other);
    }

    /** The habitat's key in the trade lists sent to the market (its id). */
    public int getPosition() {
        return getId();
    }

    /** Level of the castle: how many buildings stand (the fortress centre counts as one level up). */
    public int getLevel() {
        return habitatType.id;
    }

    public int getSize() {
        return points;
    }

    /*
     * Buildings and knowledge
     */

    public HabitatBuildings getBuildings() {
        return buildings;
    }

    public List<Integer> getBuildingIds() {
        return buildings;
    }

    public boolean hasBuilding(Building building, BkSession session) {
        return buildings.contains(building.primaryKey);
    }

    public int[] getKnowledge() {
        return knowledgeIds;
    }

    public int[] getKnowledgeIds() {
        return knowledgeIds;
    }

    public int[] getKnowledges() {
        return knowledgeIds;
    }

    public boolean hasKnowledge(Knowledge knowledge) {
        return ArrayUtils.contains(knowledgeIds, knowledge.primaryKey);
    }

    /** The modifiers of the habitat's buildings and knowledge. */
    public ModifierList getModifierList(GameModel model) {
        // Returns an empty list when there is no model or modifier list.
        ModifierList list = new ModifierList();
        if (model == null || model.modifierList == null) {
            return list;
        }
        // A set, so a modifier named by several buildings or knowledge entries is taken once.
        // Buildings naming 4 and 5 and knowledge naming 5 and 9 give modifiers 4, 5 and 9.
        Set<Integer> ids = new HashSet<>();
        for (Integer key : buildings) {
            Building building = model.buildingList != null ? model.buildingList.findByPrimaryKey(key) : null;
            if (building != null) {
                addAll(ids, building.modifiers);
            }
        }
        for (int key : knowledgeIds) {
            Knowledge knowledge = model.knowledgeList != null ? model.knowledgeList.findByPrimaryKey(key) : null;
            if (knowledge != null) {
                addAll(ids, knowledge.modifiers);
            }
        }
        // The result follows the order of model.modifierList, not the order of the buildings.
        for (HabitatModifier modifier : model.modifierList) {
            if (ids.contains(modifier.primaryKey)) {
                list.add(modifier);
            }
        }
        return list;
    }

    private static void addAll(Set<Integer> set, int[] ids) {
        for (int id : ids) {
            set.add(id);
        }
    }

    public ModifierList getRecruitmentTimes(GameModel model) {
        return getModifierList(model);
    }

    /*
     * Resources
     */

    public ResourceMap getResources() {
        return resources;
    }

    /** Every amount in the costs is available. */
    public boolean hasResources(BkSession session, SparseIntArray costs) {
        // Null costs are always affordable.
        if (costs == null) {
            return true;
        }
        for (int i = 0; i < costs.size(); i++) {
            Resource resource = resources.get(costs.keyAt(i));
            // A resource the habitat lacks counts as 0; a cost of 100 against 80 held fails.
            if ((resource == null ? 0 : resource.getAmount()) < costs.valueAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** How many units of the type the resources pay for. */
    public int getMaxAffordable(GameUnit unit, BkSession session) {
        // Starts at MAX_VALUE and takes the minimum over each limit.
        int max = Integer.MAX_VALUE;
        SparseIntArray costs = unit.buildResourceDictionary;
        if (costs != null) {
            for (int i = 0; i < costs.size(); i++) {
                if (costs.valueAt(i) > 0) {
                    Resource resource = resources.get(costs.keyAt(i));
                    // Integer division rounds down, so 500 held at 120 each pays for 4. Costs of 0
                    // or less are skipped, so nothing divides by 0.
                    max = Math.min(max, (resource == null ? 0 : resource.getAmount()) / costs.valueAt(i));
                }
            }
        }
        // The volume limit applies on top: 10 of the volume resource at 3 per unit caps the count
        // at 3.
        if (unit.volumeAmount > 0) {
            Resource volume = resources.get(unit.volumeResource);
            max = Math.min(max, (volume == null ? 0 : volume.getAmount()) / unit.volumeAmount);
        }
        // A unit with no positive cost and no volume returns 0, not an unlimited count.
        return max == Integer.MAX_VALUE ? 0 : max;
    }

    public int getMaxRecruitableCount(GameUnit unit, BkSession session) {
        return getMaxAffordable(unit, session);
    }

    public boolean canRestock() {
        // No restock date means no wait. Otherwise restocking is allowed once the date is reached.
        return nextRestockDate == null || TimeUtils.timeUntil(nextRestockDate) <= 0;
    }

    public BkDeviceDate getRestockDate() {
        return nextRestockDate;
    }

    /*
     * Orders
     */

    public BuildingQueueEntryList getBuildingQueue() {
        refresh();
        return buildingQueue;
    }

    public BuildingQueueEntryList getBuildingUpgrades() {
        return getBuildingQueue();
    }

    public BuildingOrderList getBuildingOrders() {
        refresh();
        // Returns a sorted copy; getBuildingQueue gives the list itself.
        return buildingQueue.toOrderList();
    }

    /** The queued upgrade of the building's family, or null. */
    public BuildingQueueEntry findQueueEntry(Building building) {
        refresh();
        for (BuildingQueueEntry entry : buildingQueue) {
            if (entry.getLevel() == building.getBaseType()) {
                return entry;
            }
        }
        return null;
    }

    public UnitOrderList getUnitOrders() {
        refresh();
        return unitOrders;
    }

    public UnitOrderList getRecruitments() {
        return getUnitOrders();
    }

    public KnowledgeOrderList getKnowledgeOrders() {
        refresh();
        return knowledgeOrders;
    }

    public boolean isKnowledgeQueueFull(GameSettings settings) {
        return knowledgeOrders.size() >= settings.maxKnowledgeOrders;
    }

    public MissionOrderList getMissionOrders() {
        refresh();
        return missionOrders;
    }

    public List<BuffOrder> getBuffOrders() {
        refresh();
        return buffOrders;
    }

    /** The habitat's buff of the given buff type, or null. */
    public BuffOrder findBuff(BuffList buffList, int type) {
        // Returns the first buff order, in buffOrders order, whose buff matches. Orders whose buff
        // the list cannot resolve are skipped.
        return findBuffOrder(buffList, buff -> buff.type == type);
    }

    public BuffOrder getBuffOrder(BuffList buffList, int buffId) {
        return findBuffOrder(buffList, buff -> buff.primaryKey == buffId);
    }

    private BuffOrder findBuffOrder(BuffList buffList, Predicate<Buff> match) {
        refresh();
        for (BuffOrder order : buffOrders) {
            Buff buff = order.getBuff(buffList);
            if (buff != null && match.test(buff)) {
                return order;
            }
        }
        return null;
    }

    public OrderList getUpgradeOrders() {
        refresh();
        return upgradeOrders;
    }

    public OrderList getOrderList() {
        return getUpgradeOrders();
    }

    public OrderList getOrders() {
        return getUpgradeOrders();
    }

    /** The running upgrade of a kind the list holds, or null. */
    public HabitatUpgradeOrder getUpgradeOrder(HabitatUpgradeList upgrades) {
        refresh();
        for (TimedHabitatOrder order : upgradeOrders) {
            // A null list matches any order, which gives the first upgrade order.
            if (upgrades == null || upgrades.findByPrimaryKey(order.getTypeId()) != null) {
                // The cast holds because resolveLinks fills upgradeOrders only with
                // HabitatUpgradeOrder objects.
                return (HabitatUpgradeOrder) order;
            }
        }
        return null;
    }

    /** The first habitat upgrade the listed buildings offer. */
    public Colonization findUpgrade(GameModel model, int[] buildingIds) {
        if (model.habitatUpgradeList == null || buildingIds == null) {
            return null;
        }
        // Buildings are tried in the given order, and each building's upgradeFactories in their
        // order. The first id found in habitatUpgradeList decides.
        for (int buildingId : buildingIds) {
            Building building = model.buildingList.findByPrimaryKey(buildingId);
            if (building != null) {
                for (int upgradeId : building.upgradeFactories) {
                    Colonization upgrade = model.habitatUpgradeList.findByPrimaryKey(upgradeId);
                    // For a FORTRESS_CENTER, the found upgrade only shows that one exists. The
                    // entry with identifier FortressConstruction, looked up through get(String),
                    // is returned in its place.
                    if (upgrade != null) {
                        // a fortress center's next upgrade is the fortress itself
                        return PublicHabitat.Type.FORTRESS_CENTER.equals(getType())
                                ? (Colonization) model.habitatUpgradeList.get("FortressConstruction") : upgrade;
                    }
                }
            }
        }
        return null;
    }

    /** The upgrade this habitat can make with its buildings. */
    public Colonization getColonization(GameModel model) {
        // Unboxes the building keys, in list order, into an array for findUpgrade.
        int[] ids = new int[buildings.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = buildings.get(i);
        }
        return findUpgrade(model, ids);
    }

    /** Missions the buildings (or the given building) offer. */
    public MissionList getAvailableMissions(BkSession session, Building building) {
        MissionList result = new MissionList();
        GameModel model = session.gameModel;
        // No mission list gives an empty result.
        if (model.missionList == null) {
            return result;
        }
        Set<Integer> offered = new HashSet<>();
        // A given building limits the offer to its own missionFactories; otherwise all the
        // habitat's buildings contribute.
        if (building != null) {
            addAll(offered, building.missionFactories);
        } else {
            for (Integer key : buildings) {
                Building own = model.buildingList.findByPrimaryKey(key);
                if (own != null) {
                    addAll(offered, own.missionFactories);
                }
            }
        }
        // The result follows model.missionList order and lists each mission once, however many
        // buildings offer it.
        for (Mission mission : model.missionList) {
            if (offered.contains(mission.primaryKey)) {
                result.add(mission);
            }
        }
        return result;
    }

    /** Of the missions, those that can start together with the habitat's units and resources. */
    public MissionSelection getMissionSelection(BkSession session, MissionList missions) {
        MissionSelection selection = new MissionSelection();
        for (Mission mission : missions) {
            // Greedy in list order: each mission is tested against the ones already selected.
            // Example: two missions each need 10 of unit 3 and 15 are held. The first is selected;
            // the second sees only 5 left and is not.
            if (mission.canStart(session, this, missions, selection.getKeys())) {
                selection.getKeys().add(mission.primaryKey);
            }
        }
        return selection;
    }

    /*
     * Units
     */

    /** All groups standing here (own garrison, support, attackers). */
    public HabitatUnitsList getUnitsList() {
        refresh();
        return localUnits;
    }

    public HabitatUnitsList getUnitHolder() {
        return ownGroup();
    }

    public HabitatUnitsList getUnitInfo() {
        return ownGroup();
    }

    public HabitatUnitsList getUnitLists() {
        return getUnitsList();
    }

    public HabitatUnitsList getUnitState() {
        return ownGroup();
    }

    public HabitatUnitsList getUnitData() {
        return ownGroup();
    }

    public HabitatUnitsList getTroopInfo() {
        return ownGroup();
    }

    /**
     * Builds a new one-element list on each call. It holds the own garrison from localUnits, or is
     * empty when there is none.
     */
    private HabitatUnitsList ownGroup() {
        refresh();
        HabitatUnitsList list = new HabitatUnitsList(1);
        HabitatUnits own = localUnits.getOwnUnits();
        if (own != null) {
            list.add(own);
        }
        return list;
    }

    /** The own garrison; an empty one when none was sent. */
    public HabitatUnits getUnits() {
        refresh();
        HabitatUnits own = localUnits.getOwnUnits();
        // The empty fallback is a new object on each call and is not stored, so changes to it are
        // not kept.
        return own != null ? own : new HabitatUnits(this, new SparseIntArray());
    }

    public HabitatUnitsList getOwnUnits() {
        refresh();
        HabitatUnitsList list = new HabitatUnitsList(localUnits.size() + remoteUnits.size());
        // Gathers from both the local and the remote groups through collectUnits with this
        // habitat's id.
        list.addAll(localUnits.collectUnits(getId(), true));
        list.addAll(remoteUnits.collectUnits(getId(), true));
        return list;
    }

    /** Groups defending here: the garrison and support from elsewhere. */
    public HabitatUnitsList getDefendingUnits() {
        refresh();
        HabitatUnitsList list = new HabitatUnitsList();
        for (HabitatUnitsList source : new HabitatUnitsList[] {localUnits, remoteUnits}) {
            for (HabitatUnits units : source) {
                // Everything that is not an attacker counts as defending, from both the local and
                // the remote groups.
                if (units.getBattleType() != BattleType.ATTACKER) {
                    list.add(units);
                }
            }
        }
        return list;
    }

    /** Groups standing here (the garrison, support and attackers). */
    public HabitatUnitsList getIncomingUnits() {
        refresh();
        return localUnits;
    }

    /** All groups standing here: the overview counts attackers and defenders from it. */
    public HabitatUnitsList getAttackUnits() {
        refresh();
        return localUnits;
    }

    /** Own groups standing in other habitats. */
    public HabitatUnitsList getOutgoingUnits() {
        refresh();
        HabitatUnitsList list = new HabitatUnitsList();
        for (HabitatUnits units : remoteUnits) {
            // Only remote groups sent from this habitat count.
            if (units.sourceHabitatId == getId()) {
                list.add(units);
            }
        }
        return list;
    }

    public HabitatUnitsList getOutboundUnits() {
        return getOutgoingUnits();
    }

    /*
     * Map and times
     */

    public HabitatMap getHabitatMap() {
        refresh();
        return habitatMap;
    }

    public List<PublicHabitat> getFortressRegion() {
        List<PublicHabitat> region = new ArrayList<>(habitatMap.size());
        for (int i = 0; i < habitatMap.size(); i++) {
            region.add(habitatMap.habitatAt(i));
        }
        return region;
    }

    /** Part of a fortress region. */
    public boolean isFlagged() {
        return expansionIds.length > 0;
    }

    /** Something is running in the habitat. */
    public boolean isActive() {
        refresh();
        // Buffs and habitat upgrade orders do not count as activity here.
        return !buildingQueue.isEmpty() || unitOrders.size() > 0 || knowledgeOrders.size() > 0 || missionOrders.size() > 0;
    }

    /** Own habitats and free ones cannot be attacked from here. */
    public boolean isInvalidTarget(BkContext context, PublicHabitat target) {
        return target == null || target.getId() == getId();
    }

    public String getInvalidTargetMessage(BkContext context) {
        return context.getString(R.string.castle);
    }

    /** The earliest time an order in the habitat completes. */
    public BkDeviceDate getNextChangeDate() {
        refresh();
        BkDeviceDate next = null;
        // Each queue can only move the date earlier. Buffs and upgrade orders are not considered.
        next = earliest(next, buildingQueue);
        next = earliest(next, unitOrders);
        next = earliest(next, knowledgeOrders);
        next = earliest(next, missionOrders);
        return next;
    }

    private static BkDeviceDate earliest(BkDeviceDate next, Iterable<? extends TimedHabitatOrder> orders) {
        for (TimedHabitatOrder order : orders) {
            BkDeviceDate date = order.getCompleteDate();
            // Orders without a date, or already complete (timeUntil 0 or less), are ignored.
            // Orders ending in 5 and 20 minutes plus one already past give the 5-minute date; when
            // none are left the result is null.
            if (date != null && TimeUtils.timeUntil(date) > 0 && (next == null || date.before(next))) {
                next = date;
            }
        }
        return next;
    }

    /** When the next own transit comes back. */
    public BkDeviceDate getReturnTime() {
        return nextTransitArrival;
    }

    public Date getWaitEndDate() {
        return nextUpgradeDate;
    }

    /** Arrival of the next spy transit heading here, or null. */
    public Date getSpyEndDate(BkSession session) {
        Date next = null;
        // transits is inherited. Only SPY transits whose target is this habitat count, and the
        // earliest arrival wins.
        for (Transit transit : transits) {
            if (transit.getType() == Transit.Type.SPY && transit.getTarget() != null && transit.getTarget().getId() == getId()) {
                Date arrival = transit.getArrivalDate();
                if (arrival != null && (next == null || arrival.before(next))) {
                    next = arrival;
                }
            }
        }
        return next;
    }

    /** Which resource amounts the habitat holds. */
    public class Amounts {
        /**
         * A non-static inner class, so each call reads the habitat's current resource map and
         * reflects later updates. A missing resource counts as not held.
         */
        public boolean hasAmount(int resourceId, int amount) {
            Resource resource = getResources().get(resourceId);
            return resource != null && resource.getAmount() >= amount;
        }
    }

    public Amounts getMapCache() {
        return new Amounts();
    }

    /** Not under attack and with units of its own to send. */
    public boolean canSupport(HabitatUnderAttackSet underAttack) {
        // isUnderAttack is checked first. The garrison from getUnits, which may be the empty
        // fallback, must then be non-empty.
        return !isUnderAttack(underAttack) && !getUnits().isEmpty();
    }

    public String getLevelDescription(BkContext context) {
        return getHabitatType().getDescription(context);
    }

    /** The player's castles, this one when none are known. */
    public java.util.LinkedList<Habitat> getList() {
        java.util.LinkedList<Habitat> list = new java.util.LinkedList<>();
        // Without a session or player, or with no habitats listed, the list holds only this
        // habitat.
        if (session != null && session.player != null) {
            list.addAll(session.player.getHabitatArray());
        }
        if (list.isEmpty()) {
            list.add(this);
        }
        return list;
    }

    /** How far the habitat's troops may be sent, in fields. */
    public int getMaxTroopDistance() {
        // No session means no limit.
        return session != null ? session.settings.maxTroopDistance : Integer.MAX_VALUE;
    }

    public ModifierList getModifiers(GameModel model) {
        return getModifierList(model);
    }

    /** The level the habitat's research counts at (its building type). */
    public Type getResearchLevel() {
        return getHabitatType();
    }

    /** The slowest unit type the habitat holds, or -1. */
    public int getUnitTypeId(GameModel model) {
        // Uses UnitList.findByCounts on the own garrison's counts. A missing unit list or no
        // counted unit gives -1.
        GameUnit unit = model.unitList != null ? model.unitList.findByCounts(getUnits().getCounts()) : null;
        return unit != null ? unit.primaryKey : -1;
    }
}

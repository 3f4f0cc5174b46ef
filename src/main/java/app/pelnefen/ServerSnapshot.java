/*
 * Turns one plist dictionary of server state into typed arrays, one field per entity kind. parse
 * makes an empty snapshot and hands it to parseInto, which looks up each known key on its own.
 * When a key is present, its NSArray is converted element by element through that entity type's
 * parse or fromPlist method, keeping the input order. When a key is absent, the field is left as
 * it was. After parse, only pelneFenGenerals and allianceHelpPlayers can be non-null without their
 * key, because the constructor gives those two empty arrays; getFirstPlayer reads the parsed
 * players afterwards.
 */
package app.pelnefen;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.server.BkServerDiscussionEntry;
import model.Identifiable;
import plist.PlistReader;
import response.PurchaseReceipt;

public class ServerSnapshot implements Identifiable {
    /**
     * Filled from the "Player" key. getFirstPlayer returns its element 0, or null when this array
     * is null or empty.
     */
    public PlayerData[] players;
    public Habitat2[] habitats;
    public BuildingTarget[] habitatBuildingUpgrades;
    /**
     * Holds the very NSArray found in the input dictionary, not a copy converted to model objects,
     * so any reader must decode its elements itself.
     */
    public NSArray habitatUnits;
    public TransitData[] transits;
    public ArtifactData[] playerArtifacts;
    public DiscussionThread[] discussions;
    /**
     * Decoded through BkServerDiscussionEntry.fromDictionary rather than a parse method like most
     * neighbours.
     */
    public BkServerDiscussionEntry[] discussionEntries;
    public SystemMessage2[] systemMessages;
    public UnitOrder[] habitatUnitOrders;
    public MissionEvent[] habitatMissions;
    public HabitatKnowledgeData[] habitatKnowledgeOrders;
    public AllianceData[] alliances;
    /**
     * Filled from the "BriroRia" key, whose name differs from this field's.
     */
    public AllianceEvent[] allianceReports;
    public DiplomacyStatus[] diplomacies;
    public ForumThread2[] forumThreads;
    public ForumMessage[] forumMessages;
    public ReportHeader[] reports;
    public ProductState[] goods;
    public HabitatBuff[] habitatBuffs;
    public HabitatReservation2[] habitatReservations;
    /**
     * trackingEvents and trackableEvents hold the same element type but come from two separate
     * keys, "TrackingEvent" and "TrackableEvent". Nothing here merges them.
     */
    public TrackableEvent[] trackingEvents;
    public TrackableEvent[] trackableEvents;
    public AllianceBattleClashData[] allianceClashBattles;
    public AllianceTransitClashData[] allianceClashTransits;
    /**
     * Filled from the "AllianceClashWelveRa" key.
     */
    public AllianceWelveRaClashData[] allianceClashSupportBridges;
    public AllianceRelation[] allianceSharings;
    /**
     * Filled from the "HabitatUpgradeOrder" key, with each element decoded as HabitatTransferData.
     */
    public HabitatTransferData[] habitatUpgradeOrders;
    /**
     * Together with allianceHelpPlayers, these are the only arrays the constructor sets to zero
     * length instead of leaving null.
     */
    public ServerPelneFenGeneral[] pelneFenGenerals;
    public AccountStatus[] allianceHelpPlayers;
    public PlayerAction[] discussionMemberChanges;
    /**
     * Filled from the "Purchase" key through PurchaseReceipt.parse from the response package.
     */
    public PurchaseReceipt[] purchases;

    /**
     * Every field not set here starts null. These two start empty, so they can be iterated right
     * after construction without a null check.
     */
    public ServerSnapshot() {
        this.pelneFenGenerals = new ServerPelneFenGeneral[0];
        this.allianceHelpPlayers = new AccountStatus[0];
    }

    /**
     * Returns a new snapshot even for non-dictionary input; in that case it holds only the
     * constructor's values.
     */
    public static ServerSnapshot parse(NSObject nSObject) {
        ServerSnapshot serverSnapshot = new ServerSnapshot();
        parseInto(serverSnapshot, nSObject);
        return serverSnapshot;
    }

    /**
     * Works on the given instance, so calling it on an already filled snapshot replaces only the
     * fields whose keys are present and keeps the rest. Sections run in a fixed order with no
     * dependencies between them. A present key whose value is not an NSArray makes its cast throw
     * ClassCastException, and the sections already done stay filled.
     */
    public static void parseInto(ServerSnapshot serverSnapshot, NSObject nSObject) {
        if (nSObject instanceof NSDictionary) {
            // One counter serves every loop below, and each loop resets it to 0 before use.
            int i;
            NSDictionary dictionary = (NSDictionary) nSObject;
            // Example: a "Player" array of three dictionaries gives players of length 3, with
            // players[0] parsed from the first entry. An empty array gives length 0, not null.
            NSObject playersObject = dictionary.get("Player");
            if (playersObject != null) {
                // The target array is sized from getArray so the loop fills every slot and no
                // entry is left null by the sizing.
                NSObject[] playerObjects = ((NSArray) playersObject).getArray();
                serverSnapshot.players = new PlayerData[playerObjects.length];
                for (i = 0; i < playerObjects.length; i++) {
                    serverSnapshot.players[i] = PlayerData.parse(playerObjects[i]);
                }
            }

            // Receipts are read right after players. Each element is parsed on its own, so element
            // k of purchases matches input element k.
            NSObject purchasesObject = dictionary.get("Purchase");
            if (purchasesObject != null) {
                NSObject[] purchaseObjects = ((NSArray) purchasesObject).getArray();
                serverSnapshot.purchases = new PurchaseReceipt[purchaseObjects.length];
                for (i = 0; i < purchaseObjects.length; i++) {
                    serverSnapshot.purchases[i] = PurchaseReceipt.parse(purchaseObjects[i]);
                }
            }

            // Habitat entries become Habitat2 objects. A missing "Habitat" key leaves habitats
            // null rather than empty.
            NSObject habitatsObject = dictionary.get("Habitat");
            if (habitatsObject != null) {
                NSObject[] habitatObjects = ((NSArray) habitatsObject).getArray();
                serverSnapshot.habitats = new Habitat2[habitatObjects.length];
                for (i = 0; i < habitatObjects.length; i++) {
                    serverSnapshot.habitats[i] = Habitat2.parse(habitatObjects[i]);
                }
            }

            // Decoded with BuildingTarget.fromPlist, keeping the input order.
            NSObject habitatBuildingUpgradesObject = dictionary.get("HabitatBuildingUpgrade");
            if (habitatBuildingUpgradesObject != null) {
                NSObject[] habitatBuildingUpgradeObjects = ((NSArray) habitatBuildingUpgradesObject).getArray();
                serverSnapshot.habitatBuildingUpgrades = new BuildingTarget[habitatBuildingUpgradeObjects.length];
                for (i = 0; i < habitatBuildingUpgradeObjects.length; i++) {
                    serverSnapshot.habitatBuildingUpgrades[i] = BuildingTarget.fromPlist(habitatBuildingUpgradeObjects[i]);
                }
            }

            // Habitat units are kept as the raw plist array.
            NSObject habitatUnitsObject = dictionary.get("HabitatUnit");
            if (habitatUnitsObject != null) {
                serverSnapshot.habitatUnits = (NSArray) habitatUnitsObject;
            }

            // Transit entries are parsed one to one, in input order.
            NSObject transitsObject = dictionary.get("Transit");
            if (transitsObject != null) {
                NSObject[] transitObjects = ((NSArray) transitsObject).getArray();
                serverSnapshot.transits = new TransitData[transitObjects.length];
                for (i = 0; i < transitObjects.length; i++) {
                    serverSnapshot.transits[i] = TransitData.parse(transitObjects[i]);
                }
            }

            NSObject playerArtifactsObject = dictionary.get("PlayerArtifact");
            if (playerArtifactsObject != null) {
                NSObject[] playerArtifactObjects = ((NSArray) playerArtifactsObject).getArray();
                serverSnapshot.playerArtifacts = new ArtifactData[playerArtifactObjects.length];
                for (i = 0; i < playerArtifactObjects.length; i++) {
                    serverSnapshot.playerArtifacts[i] = ArtifactData.parse(playerArtifactObjects[i]);
                }
            }

            // Threads and their entries come from separate keys and are not linked to each other
            // here.
            NSObject discussionsObject = dictionary.get("Discussion");
            if (discussionsObject != null) {
                NSObject[] discussionObjects = ((NSArray) discussionsObject).getArray();
                serverSnapshot.discussions = new DiscussionThread[discussionObjects.length];
                for (i = 0; i < discussionObjects.length; i++) {
                    serverSnapshot.discussions[i] = DiscussionThread.parse(discussionObjects[i]);
                }
            }

            // From this section on, arrays are sized with NSArray.count(), which in dd-plist
            // equals getArray().length, so the array size and the loop bound agree.
            NSObject discussionEntriesObject = dictionary.get("DiscussionEntry");
            if (discussionEntriesObject != null) {
                NSArray discussionEntriesArray = (NSArray) discussionEntriesObject;
                NSObject[] discussionEntries = discussionEntriesArray.getArray();
                serverSnapshot.discussionEntries = new BkServerDiscussionEntry[discussionEntriesArray.count()];
                for (i = 0; i < discussionEntries.length; i++) {
                    serverSnapshot.discussionEntries[i] = BkServerDiscussionEntry.fromDictionary(discussionEntries[i]);
                }
            }

            // Each member change becomes one PlayerAction, one per input element.
            NSObject discussionMemberChangesObject = dictionary.get("DiscussionMemberChange");
            if (discussionMemberChangesObject != null) {
                NSArray discussionMemberChangesArray = (NSArray) discussionMemberChangesObject;
                NSObject[] discussionMemberChanges = discussionMemberChangesArray.getArray();
                serverSnapshot.discussionMemberChanges = new PlayerAction[discussionMemberChangesArray.count()];
                for (i = 0; i < discussionMemberChanges.length; i++) {
                    serverSnapshot.discussionMemberChanges[i] = PlayerAction.parse(discussionMemberChanges[i]);
                }
            }

            // Unlike the other sections, this one goes through PlistReader.getObjectArray with a
            // decoder instance and an empty array as the default. The result is cast to
            // AccountStatus[] and replaces the constructor's empty array.
            serverSnapshot.allianceHelpPlayers = (AccountStatus[]) PlistReader.getObjectArray(dictionary, "AllianceHelpPlayer", AccountStatus.AccountStatusDecoder.INSTANCE, new AccountStatus[0]);

            // SystemMessage2.parse returns a default instance for a non-dictionary element instead
            // of null, so this array has no null slots.
            NSObject systemMessagesObject = dictionary.get("SystemMessage");
            if (systemMessagesObject != null) {
                NSArray systemMessagesArray = (NSArray) systemMessagesObject;
                NSObject[] systemMessages = systemMessagesArray.getArray();
                serverSnapshot.systemMessages = new SystemMessage2[systemMessagesArray.count()];
                for (i = 0; i < systemMessages.length; i++) {
                    serverSnapshot.systemMessages[i] = SystemMessage2.parse(systemMessages[i]);
                }
            }

            // Unit orders come from "HabitatUnitOrder", each decoded by UnitOrder.parse.
            NSObject habitatUnitOrdersObject = dictionary.get("HabitatUnitOrder");
            if (habitatUnitOrdersObject != null) {
                NSArray habitatUnitOrdersArray = (NSArray) habitatUnitOrdersObject;
                NSObject[] habitatUnitOrders = habitatUnitOrdersArray.getArray();
                serverSnapshot.habitatUnitOrders = new UnitOrder[habitatUnitOrdersArray.count()];
                for (i = 0; i < habitatUnitOrders.length; i++) {
                    serverSnapshot.habitatUnitOrders[i] = UnitOrder.parse(habitatUnitOrders[i]);
                }
            }

            NSObject habitatMissionsObject = dictionary.get("HabitatMission");
            if (habitatMissionsObject != null) {
                NSArray habitatMissionsArray = (NSArray) habitatMissionsObject;
                NSObject[] habitatMissions = habitatMissionsArray.getArray();
                serverSnapshot.habitatMissions = new MissionEvent[habitatMissionsArray.count()];
                for (i = 0; i < habitatMissions.length; i++) {
                    serverSnapshot.habitatMissions[i] = MissionEvent.parse(habitatMissions[i]);
                }
            }

            // Knowledge orders are decoded as HabitatKnowledgeData.
            NSObject habitatKnowledgeOrdersObject = dictionary.get("HabitatKnowledgeOrder");
            if (habitatKnowledgeOrdersObject != null) {
                NSArray habitatKnowledgeOrdersArray = (NSArray) habitatKnowledgeOrdersObject;
                NSObject[] habitatKnowledgeOrders = habitatKnowledgeOrdersArray.getArray();
                serverSnapshot.habitatKnowledgeOrders = new HabitatKnowledgeData[habitatKnowledgeOrdersArray.count()];
                for (i = 0; i < habitatKnowledgeOrders.length; i++) {
                    serverSnapshot.habitatKnowledgeOrders[i] = HabitatKnowledgeData.parse(habitatKnowledgeOrders[i]);
                }
            }

            NSObject alliancesObject = dictionary.get("Alliance");
            if (alliancesObject != null) {
                NSArray alliancesArray = (NSArray) alliancesObject;
                NSObject[] alliances = alliancesArray.getArray();
                serverSnapshot.alliances = new AllianceData[alliancesArray.count()];
                for (i = 0; i < alliances.length; i++) {
                    serverSnapshot.alliances[i] = AllianceData.parse(alliances[i]);
                }
            }

            // The "BriroRia" array fills allianceReports through AllianceEvent.fromPlist.
            NSObject allianceReportsObject = dictionary.get("BriroRia");
            if (allianceReportsObject != null) {
                NSArray allianceReportsArray = (NSArray) allianceReportsObject;
                NSObject[] allianceReports = allianceReportsArray.getArray();
                serverSnapshot.allianceReports = new AllianceEvent[allianceReportsArray.count()];
                for (i = 0; i < allianceReports.length; i++) {
                    serverSnapshot.allianceReports[i] = AllianceEvent.fromPlist(allianceReports[i]);
                }
            }

            // DiplomacyStatus.parse keeps a default instance for a non-dictionary element rather
            // than skipping it. As a result, the diplomacies length always equals the input count.
            NSObject diplomaciesObject = dictionary.get("Diplomacy");
            if (diplomaciesObject != null) {
                NSArray diplomaciesArray = (NSArray) diplomaciesObject;
                NSObject[] diplomacies = diplomaciesArray.getArray();
                serverSnapshot.diplomacies = new DiplomacyStatus[diplomaciesArray.count()];
                for (i = 0; i < diplomacies.length; i++) {
                    serverSnapshot.diplomacies[i] = DiplomacyStatus.parse(diplomacies[i]);
                }
            }

            NSObject forumThreadsObject = dictionary.get("ForumThread");
            if (forumThreadsObject != null) {
                NSArray forumThreadsArray = (NSArray) forumThreadsObject;
                NSObject[] forumThreads = forumThreadsArray.getArray();
                serverSnapshot.forumThreads = new ForumThread2[forumThreadsArray.count()];
                for (i = 0; i < forumThreads.length; i++) {
                    serverSnapshot.forumThreads[i] = ForumThread2.parse(forumThreads[i]);
                }
            }

            NSObject forumMessagesObject = dictionary.get("ForumMessage");
            if (forumMessagesObject != null) {
                NSArray forumMessagesArray = (NSArray) forumMessagesObject;
                NSObject[] forumMessages = forumMessagesArray.getArray();
                serverSnapshot.forumMessages = new ForumMessage[forumMessagesArray.count()];
                for (i = 0; i < forumMessages.length; i++) {
                    serverSnapshot.forumMessages[i] = ForumMessage.parse(forumMessages[i]);
                }
            }

            // Reports are decoded as ReportHeader through fromPlist.
            NSObject reportsObject = dictionary.get("Report");
            if (reportsObject != null) {
                NSArray reportsArray = (NSArray) reportsObject;
                NSObject[] reports = reportsArray.getArray();
                serverSnapshot.reports = new ReportHeader[reportsArray.count()];
                for (i = 0; i < reports.length; i++) {
                    serverSnapshot.reports[i] = ReportHeader.fromPlist(reports[i]);
                }
            }

            // Goods become ProductState objects, one per element.
            NSObject goodsObject = dictionary.get("Goods");
            if (goodsObject != null) {
                NSArray goodsArray = (NSArray) goodsObject;
                NSObject[] goods = goodsArray.getArray();
                serverSnapshot.goods = new ProductState[goodsArray.count()];
                for (i = 0; i < goods.length; i++) {
                    serverSnapshot.goods[i] = ProductState.parse(goods[i]);
                }
            }

            NSObject habitatBuffsObject = dictionary.get("HabitatBuff");
            if (habitatBuffsObject != null) {
                NSArray habitatBuffsArray = (NSArray) habitatBuffsObject;
                NSObject[] habitatBuffs = habitatBuffsArray.getArray();
                serverSnapshot.habitatBuffs = new HabitatBuff[habitatBuffsArray.count()];
                for (i = 0; i < habitatBuffs.length; i++) {
                    serverSnapshot.habitatBuffs[i] = HabitatBuff.parse(habitatBuffs[i]);
                }
            }

            // Reservations are decoded with HabitatReservation2.fromPlist.
            NSObject habitatReservationsObject = dictionary.get("HabitatReservation");
            if (habitatReservationsObject != null) {
                NSArray habitatReservationsArray = (NSArray) habitatReservationsObject;
                NSObject[] habitatReservations = habitatReservationsArray.getArray();
                serverSnapshot.habitatReservations = new HabitatReservation2[habitatReservationsArray.count()];
                for (i = 0; i < habitatReservations.length; i++) {
                    serverSnapshot.habitatReservations[i] = HabitatReservation2.fromPlist(habitatReservations[i]);
                }
            }

            // This key and "TrackableEvent" further down both decode with TrackableEvent.parse,
            // but each fills its own field.
            NSObject trackingEventsObject = dictionary.get("TrackingEvent");
            if (trackingEventsObject != null) {
                NSArray trackingEventsArray = (NSArray) trackingEventsObject;
                NSObject[] trackingEvents = trackingEventsArray.getArray();
                serverSnapshot.trackingEvents = new TrackableEvent[trackingEventsArray.count()];
                for (i = 0; i < trackingEvents.length; i++) {
                    serverSnapshot.trackingEvents[i] = TrackableEvent.parse(trackingEvents[i]);
                }
            }

            // The three alliance clash sections below each read their own key into their own typed
            // array.
            NSObject allianceClashBattlesObject = dictionary.get("AllianceClashBattle");
            if (allianceClashBattlesObject != null) {
                NSArray allianceClashBattlesArray = (NSArray) allianceClashBattlesObject;
                NSObject[] allianceClashBattles = allianceClashBattlesArray.getArray();
                serverSnapshot.allianceClashBattles = new AllianceBattleClashData[allianceClashBattlesArray.count()];
                for (i = 0; i < allianceClashBattles.length; i++) {
                    serverSnapshot.allianceClashBattles[i] = AllianceBattleClashData.parse(allianceClashBattles[i]);
                }
            }

            NSObject allianceClashTransitsObject = dictionary.get("AllianceClashTransit");
            if (allianceClashTransitsObject != null) {
                NSArray allianceClashTransitsArray = (NSArray) allianceClashTransitsObject;
                NSObject[] allianceClashTransits = allianceClashTransitsArray.getArray();
                serverSnapshot.allianceClashTransits = new AllianceTransitClashData[allianceClashTransitsArray.count()];
                for (i = 0; i < allianceClashTransits.length; i++) {
                    serverSnapshot.allianceClashTransits[i] = AllianceTransitClashData.parse(allianceClashTransits[i]);
                }
            }

            // The "AllianceClashWelveRa" array fills allianceClashSupportBridges.
            NSObject allianceClashSupportBridgesObject = dictionary.get("AllianceClashWelveRa");
            if (allianceClashSupportBridgesObject != null) {
                NSArray allianceClashSupportBridgesArray = (NSArray) allianceClashSupportBridgesObject;
                NSObject[] allianceClashSupportBridges = allianceClashSupportBridgesArray.getArray();
                serverSnapshot.allianceClashSupportBridges = new AllianceWelveRaClashData[allianceClashSupportBridgesArray.count()];
                for (i = 0; i < allianceClashSupportBridges.length; i++) {
                    serverSnapshot.allianceClashSupportBridges[i] = AllianceWelveRaClashData.parse(allianceClashSupportBridges[i]);
                }
            }

            // Sharing entries are decoded with AllianceRelation.fromPlist.
            NSObject allianceSharingsObject = dictionary.get("AllianceSharing");
            if (allianceSharingsObject != null) {
                NSArray allianceSharingsArray = (NSArray) allianceSharingsObject;
                NSObject[] allianceSharings = allianceSharingsArray.getArray();
                serverSnapshot.allianceSharings = new AllianceRelation[allianceSharingsArray.count()];
                for (i = 0; i < allianceSharings.length; i++) {
                    serverSnapshot.allianceSharings[i] = AllianceRelation.fromPlist(allianceSharings[i]);
                }
            }

            NSObject trackableEventsObject = dictionary.get("TrackableEvent");
            if (trackableEventsObject != null) {
                NSArray trackableEventsArray = (NSArray) trackableEventsObject;
                NSObject[] trackableEvents = trackableEventsArray.getArray();
                serverSnapshot.trackableEvents = new TrackableEvent[trackableEventsArray.count()];
                for (i = 0; i < trackableEvents.length; i++) {
                    serverSnapshot.trackableEvents[i] = TrackableEvent.parse(trackableEvents[i]);
                }
            }

            // The "HabitatUpgradeOrder" key fills habitatUpgradeOrders with HabitatTransferData
            // elements.
            NSObject habitatUpgradeOrdersObject = dictionary.get("HabitatUpgradeOrder");
            if (habitatUpgradeOrdersObject != null) {
                NSArray habitatUpgradeOrdersArray = (NSArray) habitatUpgradeOrdersObject;
                NSObject[] habitatUpgradeOrders = habitatUpgradeOrdersArray.getArray();
                serverSnapshot.habitatUpgradeOrders = new HabitatTransferData[habitatUpgradeOrdersArray.count()];
                for (i = 0; i < habitatUpgradeOrders.length; i++) {
                    serverSnapshot.habitatUpgradeOrders[i] = HabitatTransferData.parse(habitatUpgradeOrders[i]);
                }
            }

            // When the key is absent the constructor's empty array is kept, so pelneFenGenerals is
            // never null.
            NSObject pelneFenGeneralsObject = dictionary.get("PelneFenGeneral");
            if (pelneFenGeneralsObject != null) {
                NSArray pelneFenGeneralsArray = (NSArray) pelneFenGeneralsObject;
                NSObject[] pelneFenGenerals = pelneFenGeneralsArray.getArray();
                serverSnapshot.pelneFenGenerals = new ServerPelneFenGeneral[pelneFenGeneralsArray.count()];
                for (i = 0; i < pelneFenGenerals.length; i++) {
                    serverSnapshot.pelneFenGenerals[i] = ServerPelneFenGeneral.fromObject(pelneFenGenerals[i]);
                }
            }

        }
    }

    /**
     * Returns null both when no "Player" key was parsed and when it held an empty array, so a
     * caller cannot tell these two cases apart.
     */
    public PlayerData getFirstPlayer() {
        PlayerData[] playerArray = this.players;
        if (playerArray == null || playerArray.length <= 0) {
            return null;
        }
        return playerArray[0];
    }
}

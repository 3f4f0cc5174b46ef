/*
 * Decodes the startup response in stages. Base CommandResponse fields come first. Then come
 * game-wide values, catalogue lists and the nested "Data" dictionary, which is parsed as a
 * ServerSnapshot. parse goes through parse4, which creates an instance with -1 starting values and
 * hands it to parseInto. Catalogue arrays are converted entry by entry into their list types, and
 * missions are sorted afterwards. Artifacts, buffs and artifact patterns get empty lists when
 * their key is missing, while the other catalogue lists stay null.
 */
package app.pelnefen;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.model.GameSettings;
import com.dorrefen.bk.model.game.BuffList;
import com.dorrefen.bk.model.game.BuildingList;
import com.dorrefen.bk.model.game.GameResourceList;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.HabitatUpgradeList;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.KnowledgeList;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.MissionList;
import com.dorrefen.bk.model.game.ModifierList;
import com.dorrefen.bk.model.game.UnitList;
import com.dorrefen.bk.model.game.artifact.ArtifactList;
import com.dorrefen.bk.model.game.artifact.ArtifactPatternList;
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet;
import app.modifier.Buff;
import app.modifier.Building;
import app.modifier.Colonization;
import app.modifier.HabitatModifier;
import app.modifier.Trade;
import app.artifacts.ArtifactEffect;
import app.artifacts.PatternArtifact;
import mapmodel.TileSet;
import model.Identifiable;
import network.CommandResponse;
import plist.PlistReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StartupGameData extends CommandResponse implements Identifiable {
    public GameConfig defaultValues;
    /**
     * The nested "Data" dictionary parsed as a ServerSnapshot; null when that key is absent.
     */
    public ServerSnapshot data;
    public Date worldDawn;
    public Date worldDusk;
    /**
     * Starts at 0.0, since the constructor sets no value for it.
     */
    public double sessionTimeout;
    public Date time;
    public String serverVersion;
    /**
     * unreadDiscussionCount, unreadReportCount, selectedPlayer and maximumPurchasedGoldAmount are
     * -1 before parsing. Each read passes the field's current value as its fallback.
     */
    public int unreadDiscussionCount;
    public int unreadReportCount;
    public String serverName;
    public int selectedPlayer;
    public BuildingList buildings;
    public KnowledgeList knowledges;
    public ModifierList modifiers;
    public GameResourceList resources;
    public UnitList units;
    public MissionList missions;
    public ArtifactList artifacts;
    public ArtifactPatternList artifactPatterns;
    public BuffList buffs;
    public HabitatUpgradeList upgrades;
    public TileSet map;
    public Date vacationStartDate;

    public String possibleNickname;
    public HabitatUnderAttackSet habitatsUnderAttack;
    public Date nextUpdateDate;
    /**
     * A raw List filled by PlistReader.addToList from "omittedEntityArray"; its element type is
     * not fixed here.
     */
    public List omittedEntities;
    public int currentDataLag;
    public MissionActions failedBatchActions;
    public String[] unreadThreads;
    /**
     * A Boolean rather than a boolean, so it stays null until an "advCluster" key is read.
     */
    public Boolean advCluster;
    public int maximumPurchasedGoldAmount;
    public String responseTimestamp;
    public Date lastBriroRiaDate;
    public Date lastReadBriroRiaDate;
    public GameSettings settings;
    /**
     * eventCount and transitUpdateId get -1 at declaration instead of in the constructor. Field
     * initializers run before the constructor body, so the effect is the same.
     */
    public int eventCount = -1;
    public int transitUpdateId = -1;

    /**
     * unreadThreads is set to null explicitly; that null is what the later string-array read
     * receives as its fallback.
     */
    public StartupGameData() {
        this.unreadDiscussionCount = -1;
        this.unreadReportCount = -1;
        this.selectedPlayer = -1;
        this.unreadThreads = null;
        this.maximumPurchasedGoldAmount = -1;
    }

    /**
     * Only forwards to parse4.
     */
    public static StartupGameData parse(NSObject nSObject) {
        return parse4(nSObject);
    }

    public static StartupGameData parse4(NSObject nSObject) {
        StartupGameData startupGameData = new StartupGameData();
        parseInto(startupGameData, nSObject);
        return startupGameData;
    }

    /**
     * Base CommandResponse fields are parsed first and for any input; everything else only for a
     * dictionary. It edits the given instance, so keys absent from the input leave earlier values
     * in place.
     */
    public static void parseInto(StartupGameData startupGameData, NSObject nSObject) {
        CommandResponse.parseInto(startupGameData, nSObject);
        if (nSObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) nSObject;
            NSObject dataObject = dictionary.get("Data");
            if (dataObject != null) {
                // The nested snapshot is parsed in full before any top-level field below is read.
                startupGameData.data = ServerSnapshot.parse(dataObject);
            }

            NSObject defaultValuesObject = dictionary.get("defaultValues");
            if (defaultValuesObject != null) {
                // The same defaultValues object is decoded twice, once as GameConfig and once as
                // GameSettings.
                startupGameData.defaultValues = GameConfig.parse(defaultValuesObject);
                startupGameData.settings = GameSettings.parse(defaultValuesObject);
            }

            // Each scalar read passes the field's current value. With no earlier assignment, that
            // is the -1 or null starting value.
            startupGameData.worldDawn = PlistReader.getDate(dictionary, "worldDawn", startupGameData.worldDawn);
            startupGameData.worldDusk = PlistReader.getDate(dictionary, "worldDusk", startupGameData.worldDusk);
            startupGameData.sessionTimeout = PlistReader.getDouble(dictionary, "sessionTimeout", startupGameData.sessionTimeout);
            startupGameData.time = PlistReader.getDate(dictionary, "time", startupGameData.time);
            startupGameData.serverVersion = PlistReader.getString(dictionary, "serverVersion", startupGameData.serverVersion);
            startupGameData.unreadDiscussionCount = PlistReader.getInt(dictionary, "unreadDiscussionCount", startupGameData.unreadDiscussionCount);
            startupGameData.unreadReportCount = PlistReader.getInt(dictionary, "unreadReportCount", startupGameData.unreadReportCount);
            startupGameData.serverName = PlistReader.getString(dictionary, "serverName", startupGameData.serverName);
            startupGameData.selectedPlayer = PlistReader.getInt(dictionary, "selectedPlayer", startupGameData.selectedPlayer);

            NSObject advClusterObject = dictionary.get("advCluster");
            if (advClusterObject != null) {
                startupGameData.advCluster = PlistReader.toBoolean(advClusterObject);
            }

            // Each catalogue section casts its value to NSArray and presizes its list to the
            // element count. A value of any other type makes the cast throw ClassCastException.
            NSObject buildingsObject = dictionary.get("Building");
            if (buildingsObject != null) {
                NSArray buildingsArray = (NSArray) buildingsObject;
                NSObject[] buildingValues = buildingsArray.getArray();
                startupGameData.buildings = new BuildingList(buildingValues.length);
                for (NSObject buildingObject : buildingValues) {
                    startupGameData.buildings.add(Building.fromPlist(buildingObject));
                }
            }

            NSObject knowledgeObject = dictionary.get("Knowledge");
            if (knowledgeObject != null) {
                NSArray knowledgeArray = (NSArray) knowledgeObject;
                NSObject[] knowledgeValues = knowledgeArray.getArray();
                startupGameData.knowledges = new KnowledgeList(knowledgeValues.length);
                for (NSObject knowledgeObject1 : knowledgeValues) {
                    startupGameData.knowledges.add(Knowledge.parse(knowledgeObject1));
                }
            }

            NSObject modifierObject = dictionary.get("Modifier");
            if (modifierObject != null) {
                NSArray modifierArray = (NSArray) modifierObject;
                NSObject[] modifierValues = modifierArray.getArray();
                startupGameData.modifiers = new ModifierList(modifierValues.length);
                for (NSObject modifierObject1 : modifierValues) {
                    startupGameData.modifiers.add(HabitatModifier.fromPlist(modifierObject1));
                }
            }

            NSObject resourceObject = dictionary.get("Resource");
            if (resourceObject != null) {
                NSArray resourceArray = (NSArray) resourceObject;
                NSObject[] resourceValues = resourceArray.getArray();
                startupGameData.resources = new GameResourceList(resourceValues.length);
                for (NSObject resourceObject1 : resourceValues) {
                    // Resource entries are decoded through Trade.fromPlist into the
                    // GameResourceList.
                    startupGameData.resources.add(Trade.fromPlist(resourceObject1));
                }
            }

            NSObject missionObject = dictionary.get("Mission");
            if (missionObject != null) {
                NSArray missionArray = (NSArray) missionObject;
                NSObject[] missionValues = missionArray.getArray();
                startupGameData.missions = new MissionList(missionValues.length);
                for (NSObject missionObject1 : missionValues) {
                    startupGameData.missions.add(Mission.parse(missionObject1));
                }
                // Sorting runs once after every mission has been added, so missions ends up in
                // MissionList.COMPARATOR order rather than input order.
                Collections.sort(startupGameData.missions, MissionList.COMPARATOR);
            }

            // Artifacts, buffs and artifact patterns get an empty list when their key is absent.
            // Buildings, knowledges, modifiers, resources, units, missions and upgrades stay null
            // instead.
            NSObject artifactObject = dictionary.get("Artifact");
            if (artifactObject != null) {
                NSArray artifactArray = (NSArray) artifactObject;
                NSObject[] artifactValues = artifactArray.getArray();
                startupGameData.artifacts = new ArtifactList(artifactValues.length);
                for (NSObject artifactObject1 : artifactValues) {
                    startupGameData.artifacts.add(ArtifactEffect.fromPlist(artifactObject1));
                }
            } else {
                startupGameData.artifacts = new ArtifactList();
            }

            NSObject buffObject = dictionary.get("Buff");
            if (buffObject != null) {
                NSArray buffArray = (NSArray) buffObject;
                NSObject[] buffValues = buffArray.getArray();
                startupGameData.buffs = new BuffList(buffValues.length);
                for (NSObject buffObject1 : buffValues) {
                    startupGameData.buffs.add(Buff.fromPlist(buffObject1));
                }
            } else {
                startupGameData.buffs = new BuffList();
            }

            NSObject unitObject = dictionary.get("Unit");
            if (unitObject != null) {
                NSArray unitArray = (NSArray) unitObject;
                NSObject[] unitValues = unitArray.getArray();
                startupGameData.units = new UnitList(unitValues.length);
                for (NSObject unitObject1 : unitValues) {
                    startupGameData.units.add(GameUnit.parse(unitObject1));
                }
            }

            NSObject artifactPatternObject = dictionary.get("ArtifactPattern");
            if (artifactPatternObject != null) {
                NSArray artifactPatternArray = (NSArray) artifactPatternObject;
                NSObject[] artifactPatternValues = artifactPatternArray.getArray();
                startupGameData.artifactPatterns = new ArtifactPatternList(artifactPatternValues.length);
                for (NSObject artifactPatternObject1 : artifactPatternValues) {
                    startupGameData.artifactPatterns.add(PatternArtifact.fromPlist(artifactPatternObject1));
                }
            } else {
                startupGameData.artifactPatterns = new ArtifactPatternList();
            }

            // The map comes from the lowercase "map" key and is decoded by TileSet.parse.
            NSObject mapObject = dictionary.get("map");
            if (mapObject != null) {
                startupGameData.map = TileSet.parse(mapObject);
            }

            startupGameData.vacationStartDate = PlistReader.getDate(dictionary, "vacationStartDate", startupGameData.vacationStartDate);
            startupGameData.possibleNickname = PlistReader.getString(dictionary, "possibleNickname", startupGameData.possibleNickname);

            NSObject omittedEntityObject = dictionary.get("omittedEntityArray");
            if (omittedEntityObject != null) {
                NSArray omittedEntityArray = (NSArray) omittedEntityObject;
                // The list is created with the array's count, assigned to omittedEntities and
                // handed to addToList in one expression. The field is therefore set as soon as the
                // key exists.
                PlistReader.addToList(omittedEntityArray, startupGameData.omittedEntities = new ArrayList<>(omittedEntityArray.count()));
            }

            NSObject habitatObject = dictionary.get("habitatUnderAttackArray");
            if (habitatObject != null) {
                NSArray habitatArray = (NSArray) habitatObject;
                // PlistReader.convertArray turns the plist array into the argument
                // HabitatUnderAttackSet takes; a new set is built on every parse.
                startupGameData.habitatsUnderAttack = new HabitatUnderAttackSet(PlistReader.convertArray(habitatArray));
            }

            startupGameData.nextUpdateDate = PlistReader.getDate(dictionary, "nextUpdateDate", startupGameData.nextUpdateDate);
            startupGameData.currentDataLag = PlistReader.getInt(dictionary, "currentDataLag", startupGameData.currentDataLag);

            NSObject failedActionsObject = dictionary.get("trackableEventFailedBatchActions");
            if (failedActionsObject != null) {
                // Failed batch actions come from the "trackableEventFailedBatchActions" key and
                // are decoded by MissionActions.parse.
                startupGameData.failedBatchActions = MissionActions.parse(failedActionsObject);
            }

            // The fallback passed here is the constructor's null.
            startupGameData.unreadThreads = PlistReader.getStringArray(dictionary, "unreadThreadArray", startupGameData.unreadThreads);

            NSObject upgradeObject = dictionary.get("Upgrade");
            if (upgradeObject != null) {
                NSArray upgradeArray = (NSArray) upgradeObject;
                NSObject[] upgradeValues = upgradeArray.getArray();
                // Upgrades presize with count() and decode each entry through
                // Colonization.fromPlist.
                startupGameData.upgrades = new HabitatUpgradeList(upgradeArray.count());
                for (NSObject upgradeObject1 : upgradeValues) {
                    startupGameData.upgrades.add(Colonization.fromPlist(upgradeObject1));
                }
            }

            // The remaining scalars are read last, each again with its current value as fallback,
            // so eventCount and transitUpdateId start from -1.
            startupGameData.maximumPurchasedGoldAmount = PlistReader.getInt(dictionary, "maximumPurchasedGoldAmount", startupGameData.maximumPurchasedGoldAmount);
            startupGameData.responseTimestamp = PlistReader.getString(dictionary, "responseTimestamp", startupGameData.responseTimestamp);
            startupGameData.lastBriroRiaDate = PlistReader.getDate(dictionary, "lastBriroRiaDate", startupGameData.lastBriroRiaDate);
            startupGameData.lastReadBriroRiaDate = PlistReader.getDate(dictionary, "lastReadBriroRiaDate", startupGameData.lastReadBriroRiaDate);
            startupGameData.eventCount = PlistReader.getInt(dictionary, "eventCount", startupGameData.eventCount);
            startupGameData.transitUpdateId = PlistReader.getInt(dictionary, "transitUpdateId", startupGameData.transitUpdateId);
        }
    }
}

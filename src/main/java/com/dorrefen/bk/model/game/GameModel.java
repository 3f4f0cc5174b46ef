/*
 * Collects the static game lists of one server version and round-trips them through a binary
 * property list file in the app's files directory. load parses the file with
 * StartupGameData.parse4. save writes the lists under the keys that parser reads, so a saved model
 * loads back with the same content. The four optional lists start as empty lists and are replaced
 * only when stored data has them. The six core lists stay null until loaded, and isValid tells
 * callers whether the result is usable.
 */
package com.dorrefen.bk.model.game;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.artifact.ArtifactList;
import com.dorrefen.bk.model.game.artifact.ArtifactPatternList;
import com.dorrefen.bk.model.game.artifact.ArtifactPatterns;
import com.dorrefen.bk.model.game.artifact.Artifacts;
import com.dorrefen.bk.model.game.resources.GameResources;
import com.dorrefen.bk.model.habitat.HabitatEntity;

import java.io.File;
import java.util.List;

import app.pelnefen.StartupGameData;
import app.util.AppLogger;

/**
 * The static game data of a server version (buildings, units, knowledge, missions, resources,
 * modifiers, buffs, artifacts, habitat upgrades). It is stored on the device per server version
 * so later logins can skip downloading it.
 */
public class GameModel {

    private static final String TAG = GameModel.class.getSimpleName();

    public String version;
    public BuildingList buildingList;
    public KnowledgeList knowledgeList;
    public ModifierList modifierList;
    public GameResourceList gameResourceList;
    public UnitList unitList;
    public MissionList missionList;
    /**
     * The optional lists start non-null, so they can be iterated even when a stored file lacks
     * them.
     */
    public ArtifactList artifactList = new ArtifactList();
    public ArtifactPatternList artifactPatternList = new ArtifactPatternList();
    public BuffList buffList = new BuffList();
    public HabitatUpgradeList habitatUpgradeList = new HabitatUpgradeList();
    /** The same data as the older screens read it (their login fills it). */
    public Buildings buildings;
    public Units units;
    public Knowledges knowledges;
    public Missions missions;
    public Modifiers modifiers;
    public GameResources resources;
    public Artifacts artifacts;
    public ArtifactPatterns artifactPatterns;

    /** True when the lists every screen needs are present. */
    public boolean isValid() {
        // Only buildings and resources must be non-empty; units, knowledge, modifiers and missions
        // only have to exist. The optional lists are not checked.
        return buildingList != null && !buildingList.isEmpty()
                && unitList != null && knowledgeList != null
                && gameResourceList != null && !gameResourceList.isEmpty()
                && modifierList != null && missionList != null;
    }

    public boolean isReady() {
        // Same test as isValid.
        return isValid();
    }

    private static File file(BkContext context, String key) {
        // Each key gets its own file, key + ".plist"; example: key "v12" gives v12.plist in the
        // files directory.
        return new File(context.getFilesDir(), key + ".plist");
    }

    /** The stored model for the key; an empty (invalid) model when none is stored or readable. */
    public static GameModel load(BkContext context, String key) {
        GameModel model = new GameModel();
        File file = file(context, key);
        // Without a file the result is an empty model that isValid rejects.
        if (file.exists()) {
            try {
                StartupGameData data = StartupGameData.parse4(BinaryPropertyListParser.parse(file));
                // The core lists are taken as parsed, even when null.
                model.buildingList = data.buildings;
                model.knowledgeList = data.knowledges;
                model.modifierList = data.modifiers;
                model.gameResourceList = data.resources;
                model.unitList = data.units;
                model.missionList = data.missions;
                // Optional lists keep their empty defaults when the stored data lacks them.
                if (data.artifacts != null) model.artifactList = data.artifacts;
                if (data.artifactPatterns != null) model.artifactPatternList = data.artifactPatterns;
                if (data.buffs != null) model.buffList = data.buffs;
                if (data.upgrades != null) model.habitatUpgradeList = data.upgrades;
            } catch (Exception e) {
                AppLogger.logSevere(TAG, "stored game model unreadable: " + key, e);
            }
        }
        return model;
    }

    /** Writes the lists under the keys the startup response uses, so load can parse them back. */
    public void save(BkContext context, String key) {
        NSDictionary dict = new NSDictionary();
        // A null list is left out of the dictionary, so a later load gets null for it.
        put(dict, "Building", buildingList);
        put(dict, "Knowledge", knowledgeList);
        put(dict, "Modifier", modifierList);
        put(dict, "Resource", gameResourceList);
        put(dict, "Unit", unitList);
        put(dict, "Mission", missionList);
        put(dict, "Artifact", artifactList);
        put(dict, "ArtifactPattern", artifactPatternList);
        put(dict, "Buff", buffList);
        put(dict, "Upgrade", habitatUpgradeList);
        // A write failure is only logged; the caller is not told.
        try {
            BinaryPropertyListWriter.write(file(context, key), dict);
        } catch (Exception e) {
            AppLogger.logSevere(TAG, "game model not stored: " + key, e);
        }
    }

    private static void put(NSDictionary dict, String key, List<? extends HabitatEntity> list) {
        if (list == null) {
            return;
        }
        // Each element writes itself through toPlist, so subclasses such as GameUnit add their own
        // keys. The array keeps the list's order.
        Object[] items = list.toArray();
        NSArray array = new NSArray(items.length);
        for (int i = 0; i < items.length; i++) {
            // The cast matches the parameter's bound, so every element is a HabitatEntity.
            array.setValue(i, ((HabitatEntity) items[i]).toPlist());
        }
        dict.put(key, array);
    }
}

package com.dorrefen.bk.util;

import com.dorrefen.bk.model.BuildingUpgrade;
import com.dorrefen.bk.model.BuildingUpgrades;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameModel;

import java.util.Comparator;

public class BuildingUtils {

    /**
     * This method searches the upgrade list for all upgrades of a build iteration. For example:
     * You have set a upgrade on the iron mine which shifts the mine to iron mine 2.
     * After that you have set a new upgrade on the mine to shift it from iron mine 2 to iron mine 3.
     * The following both upgrade entries where returned when you filter the upgrade list with the building "Iron mine"
     * <pre>
     * <item type="{@link BuildingUpgrade}">
     * <buildingSourceId>100</buildingSourceId>
     * <buildingTargetId>231</buildingTargetId>
     * </item>
     * <item type="{@link BuildingUpgrade}">
     * <buildingSourceId>231</buildingSourceId>
     * <buildingTargetId>232</buildingTargetId>
     * </item>
     * </pre>
     */
    public static BuildingUpgrades filter(BuildingUpgrades upgrades, Building building) {
        BuildingUpgrades filtered = new BuildingUpgrades();
        for (BuildingUpgrade upgrade : upgrades) {
            if (getBuildingClassification(upgrade).equals(getBuildingClassification(building))) {
                filtered.add(upgrade);
            }
        }
        filtered.sort();
        return filtered;
    }

    static final Comparator<BuildingUpgrade> ORDER_BY_COMPLETE = new Comparator<BuildingUpgrade>() {
        public int compare(BuildingUpgrade e1, BuildingUpgrade e2) {
            return e1.complete.compareTo(e2.complete);
        }
    };

    /**
     * Ids below 100 map to 1, all others to their hundreds group.
     */
    public static Integer getBuildingClassification(Building building) {
        Integer id = 1;
        if (building.primaryKey >= 100) {
            id = (building.primaryKey / 100) * 100;
        }
        return id;
    }

    /**
     * Ids below 100 map to 1, all others to their hundreds group.
     */
    public static Integer getBuildingClassification(BuildingUpgrade upgrade) {
        Integer id = 1;
        if (upgrade.buildingTargetId >= 100) {
            id = (upgrade.buildingTargetId / 100) * 100;
        }
        return id;
    }

    /**
     * This method determines the next buildable upgrade for the given upgrade entry or null if the next upgrade
     * of the given building can't be set because the building is on the highest possible level.
     *
     * @return The building which can be upgraded, or null if the given upgrade can't be upgraded anymore.
     */
    public static Building getNextUpgradeableBuilding(Building building, GameModel model) {
        Building nextBuilding = null;

        if (!isLastUpgradeLevel(building)) {
            nextBuilding = model.buildings.findById(building.upgradeToIds[0]);
        }

        return nextBuilding;
    }

    /**
     * This method finds the last upgrade of the given building's type.
     * This method can return null if there is no upgrade for the given building at the given habitat available.
     */
    public static BuildingUpgrade findLastUpgrade(Habitat habitat, Building building) {
        BuildingUpgrade lastUpgrade = null;
        BuildingUpgrades curUpgrades = new BuildingUpgrades();
        curUpgrades.addAll(habitat.upgrades);
        curUpgrades.sort();
        for (BuildingUpgrade upgrade : curUpgrades) {
            if (getBuildingClassification(upgrade).equals(getBuildingClassification(building))) {
                lastUpgrade = upgrade;
            }
        }
        return lastUpgrade;
    }

    /**
     * This method checks if the given upgrade has the same target as the first upgrade of its type in the given list.
     */
    public static Boolean isNextUpgradeOfType(BuildingUpgrades upgrades, BuildingUpgrade upgrade) {
        Boolean lastUpgrade = true;
        upgrades.sort();
        for (BuildingUpgrade u : upgrades) {
            if (getBuildingClassification(upgrade).equals(getBuildingClassification(u))) {
                if (upgrade.buildingTargetId.equals(u.buildingTargetId)) {
                    lastUpgrade = true;
                } else {
                    lastUpgrade = false;
                }
                break;
            }
        }
        return lastUpgrade;
    }

    public static Boolean isLastUpgradeLevel(Building building) {
        return building.upgradeToIds.length < 1;
    }

    /**
     * This method iterates through the given upgrades and returns true if any upgrade of the given building's type
     * targets a building on the last upgradable level.
     */
    public static Boolean isUpgradingLastLevel(BuildingUpgrades upgrades, Building building, GameModel model) {
        Boolean lastUpgrade = false;
        upgrades.sort();
        for (BuildingUpgrade upgrade : upgrades) {
            if (getBuildingClassification(upgrade).equals(getBuildingClassification(building))) {
                Building nextBuilding = model.buildings.findById(upgrade.buildingTargetId);
                if (isLastUpgradeLevel(nextBuilding)) {
                    lastUpgrade = true;
                    break;
                }
            }
        }
        return lastUpgrade;
    }
}

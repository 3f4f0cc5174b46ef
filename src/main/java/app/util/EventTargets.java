/*
 * Maps a tracked event's conditions onto game objects in the player's current habitat and game
 * model. A condition identifier is a dot-separated string whose first part names a category and
 * whose second part, taken with split("\\.", 3)[1], is the key to look up. Every branch that uses
 * split therefore needs at least one dot in the identifier. The find methods return an object
 * resolved from the conditions, collectUnits expands unit conditions into a list, and
 * hasRequiredUnits checks the habitat's own unit counts against the condition values.
 */
package app.util;

import android.util.SparseIntArray;

import app.pelnefen.Condition;
import app.modifier.Building;
import app.tracking.TimedTrackableEvent;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatBuildings;
import com.dorrefen.bk.model.habitat.HabitatUnits;

import java.util.ArrayList;
import java.util.List;

public abstract class EventTargets {
    /**
     * Conditions are checked in order, and the first one that yields a building ends the loop. A
     * mission, knowledge or unit condition whose building list is null or empty does not stop the
     * search, so a later condition can still supply the target.
     */
    public static Building findBuildingTarget(TimedTrackableEvent event, BkActivity activity) {
        Building target = null;
        for (Condition condition : (List<Condition>) event.getConditions()) {
            if (condition.identifier.startsWith("building")) {
                // For an identifier such as "building.x.y" the key is "x". The limit of 3 keeps
                // any further dots inside the third part.
                final String buildingKey = condition.identifier.split("\\.", 3)[1];
                target =  activity.getBkContext().session.getHabitat().getBuildings().findBuilding(buildingKey, activity.getBkContext().session.gameModel);
                break;
            }
            else if (condition.identifier.startsWith("mission")) {
                // Takes the first building in the habitat's mission building list, so the result
                // depends on the order that list comes back in.
                final List candidates = activity.getBkContext().session.getHabitat().getBuildings().getMissionBuildings(
                    activity.getBkContext().session.gameModel
                );
                if (candidates != null && !candidates.isEmpty()) {
                    target = (Building) candidates.get(0);
                    break;
                }
            }
            else if (condition.identifier.startsWith("knowledge")) {
                final List candidates = activity.getBkContext().session.getHabitat().getBuildings().getKnowledgeBuildings(
                    activity.getBkContext().session.gameModel
                );
                if (candidates != null && !candidates.isEmpty()) {
                    target = (Building) candidates.get(0);
                    break;
                }
            }
            else if (condition.identifier.startsWith("unit")) {
                final List candidates = activity.getBkContext().session.getHabitat().getBuildings().getUnitBuildings(
                        activity.getBkContext().session.gameModel
                );
                if (candidates != null && !candidates.isEmpty()) {
                    target = (Building) candidates.get(0);
                    break;
                }
            }
            else if (condition.identifier.startsWith("habitat.rename")) {
                BkSession session = activity.getBkContext().session;
                HabitatBuildings buildings = session.getHabitat().getBuildings();
                // The first entry of the habitat's buildings is looked up as a game-model building
                // by primary key, and resolveBuilding then maps it to the habitat's concrete
                // building. This branch ends the loop even when the result is null.
                final Building castleHall = (Building) session.gameModel.buildingList.findByPrimaryKey(buildings.get(0));
                final Building concreteBuilding = buildings.resolveBuilding(castleHall, session.gameModel);
                target = concreteBuilding;
                break;
            }
        }
        // When nothing matches, an error is logged with a NullPointerException attached, and null
        // is still returned, so callers must check the result.
        if (target == null)
        {
            AppLogger.logError(EventTargets.class.getName(), "Could not find building for event: " + event.getKey(), new NullPointerException("Could not find building for event: " + event.getKey()));
        }
        return target;
    }

    public static Knowledge findKnowledgeTarget(TimedTrackableEvent event, BkActivity activity) {
        Knowledge target;
        // Only the first knowledge condition counts: its lookup result is returned even if null,
        // and later conditions are never checked.
        for (Condition condition : (List<Condition>) event.getConditions()) {
            if (condition.identifier.startsWith("knowledge")) {
                final String knowledgeKey = condition.identifier.split("\\.", 3)[1];
                target = (Knowledge) activity.getBkContext().session.gameModel.knowledgeList.findByIdentifier(knowledgeKey);
                return target;
            }
        }
        return null;
    }

    public static Mission findMissionTarget(TimedTrackableEvent event, BkActivity activity) {
        for (Condition condition : (List<Condition>) event.getConditions()) {
            // A mission key that matches no mission lets the loop go on to later mission
            // conditions. Missions are found by comparing identifiers one by one.
            if (condition.identifier.startsWith("mission")) {
                final String missionKey = condition.identifier.split("\\.", 3)[1];
                for(Mission mission :activity.getBkContext().session.gameModel.missionList) {
                    if(mission.identifier.equals(missionKey)) {
                        return mission;
                    }
                }
            }
        }
        return null;
    }

    public static GameUnit findUnitTarget(TimedTrackableEvent event, BkActivity activity) {
        GameUnit target;
        // As in findKnowledgeTarget, the first unit condition alone decides the result.
        for (Condition condition : (List<Condition>) event.getConditions()) {
            if (condition.identifier.startsWith("unit")) {
                final String unitKey = condition.identifier.split("\\.", 3)[1];
                target = (GameUnit) activity.getBkContext().session.gameModel.unitList.findByIdentifier(unitKey);
                return target;
            }
        }
        return null;
    }

    public static List<GameUnit> collectUnits(TimedTrackableEvent event, BkActivity activity) {
        // Stays null when the event has no unit condition, so callers get null rather than an
        // empty list.
        List<GameUnit> units = null;
        GameUnit target;
        for (Condition condition : (List<Condition>) event.getConditions()) {
            if (condition.identifier.startsWith("unit")) {
                final String unitKey = condition.identifier.split("\\.", 3)[1];
                target = (GameUnit) activity.getBkContext().session.gameModel.unitList.findByIdentifier(unitKey);
                if (units == null)
                {
                    units = new ArrayList();
                }
                // Each unit condition adds its unit condition.value times, so a value of 3 adds
                // the same GameUnit three times, and a value of zero or less adds nothing.
                for (int i = 0; i< condition.value; i++) {
                    units.add(target);
                }
            }
        }
        return units;
    }

    public static boolean hasRequiredUnits(TimedTrackableEvent event, Habitat habitat, GameModel gameModel) {
        SparseIntArray habitatUnits;
        final HabitatUnits units = habitat.getUnitLists().getOwnUnits();
        // A habitat without an own-units list fails the check, even when the event has no unit
        // conditions.
        if (units == null)
        {
            return false;
        }
        habitatUnits = units.getCounts();
        // Every unit condition must be met, so an event with no unit conditions passes. A required
        // unit missing from the game model fails the check.
        for (Condition condition : (List<Condition>) event.getConditions()) {
            if (condition.identifier.startsWith("unit")) {
                final String unitKey = condition.identifier.split("\\.", 3)[1];
                final GameUnit requiredUnit = (GameUnit) gameModel.unitList.findByIdentifier(unitKey);

                boolean hasUnit = false;
                if (requiredUnit != null)
                {
                    // Scans the sparse array for the unit's primary key. A condition value of 5
                    // passes only if the habitat holds at least 5 of that unit, and an absent key
                    // fails.
                    for (int i = 0; i< habitatUnits.size(); i++) {
                        if (habitatUnits.keyAt(i) == requiredUnit.primaryKey && habitatUnits.valueAt(i) >= condition.value) {
                            hasUnit = true;
                            break;
                        }
                    }
                }
                if (!hasUnit)
                {
                    return false;
                }
            }
        }
        return true;
    }
}

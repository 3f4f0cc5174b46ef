package com.dorrefen.bk.util;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatUnit;
import com.dorrefen.bk.model.MagicEffect;
import com.dorrefen.bk.model.Resource;
import com.dorrefen.bk.model.Resources;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.Missions;
import com.dorrefen.bk.model.game.Modifiers;
import com.dorrefen.bk.model.game.Unit;

import java.util.List;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HabitatUtils {

	/**
	 * This method checks, wether a building can be upgrade or not.
	 * 
	 * @param habitat
	 *            The Habitat Model
	 * @param building
	 *            - Building to be upgraded
	 * @param gameModel
	 *            - Asset Model to get Global Attributes
	 * @return true if the building can be upgraded/built, or false otherwise.
	 */
	public static Boolean couldUpgradeBuilding(BkContext context, Habitat habitat, Building building, GameModel gameModel) {

		if (building.requiredKnowledgeIds.length > 0) {
			if (!habitat.knowledges.containsAll(IdCollections.toList(building.requiredKnowledgeIds))) {
				return false;
			}
		}
		
		for (Integer resourceKey:IdCollections.keys(building.buildResourceDictionary)) {
			Resource habitatRes = habitat.resources.get(resourceKey);
			Integer tempAmount = habitatRes.amount;
			
			// Stock above the storage limit is not counted, so only amount capped at storeAmount
			// can pay for the upgrade.
			if (tempAmount > habitatRes.storeAmount) {
				tempAmount = habitatRes.storeAmount;
			}
			
			// The required cost is the base cost scaled by the upgrade artifact effect, if the
			// player has one active; floor rounding means a reduced cost never rounds up.
			if (tempAmount < getUpdgradeResourceAmountWithModifiers(context, building.buildResourceDictionary.get(resourceKey))) {
				return false;
			}
		}		
			
		if (building.volumeResource > 0) {
			Integer volume = building.volumeAmount;
			Integer volumeResId = building.volumeResource;
			//if we use people as volume resource we have to check if we can gain them. 
			Building currentBuilding = gameModel.buildings.findById(building.primaryKey - 1);
			Resource getVolume = (Resource) habitat.resources.get(volumeResId);
			// Free volume is capacity minus what is already used, e.g. storeAmount 100, amount 80
			// gives 20.
			Integer availableVolume = getVolume.storeAmount - getVolume.amount;
			Integer currentvolume = 0;
			if (currentBuilding.volumeAmount != 0)
				currentvolume = currentBuilding.volumeAmount;
			// people already used by the current level are given back on upgrade
			availableVolume = availableVolume + currentvolume;
			if (availableVolume < volume) {
				return false;
			}
		}
	
		return true;
	}
	
	/**
	 * This method checks wether the requirements for a knowledge are filled or
	 * not
	 * 
	 * @param habitat
	 *            The Habitat Model
	 * @param knowledge
	 *            - Knowledge to be researched
	 * @return true if knowledge can be researched, false otherwise
	 */
	public static Boolean couldResearchKnowledge(Habitat habitat, Knowledge knowledge, BkContext context) {

		// Every listed knowledge must already be researched in this habitat; an empty or null list
		// places no requirement.
		if (knowledge.requiredKnowledges.length > 0) {
			if (!habitat.knowledges.containsAll(IdCollections.toList(knowledge.requiredKnowledges))) {
				return false;
			}
		}
		
		for (Integer resourceKey:IdCollections.keys(knowledge.buildResourceDictionary)) {
			Resource habitatRes = habitat.resources.get(resourceKey);
			Integer tempAmount = habitatRes.amount;
			if (tempAmount > habitatRes.storeAmount) {
				tempAmount = habitatRes.storeAmount;
			}
			if (tempAmount < getKnwoledgeResourceAmountWithModifiers(context, knowledge.buildResourceDictionary.get(resourceKey))) {
				return false;
			}
		}
		
		if (knowledge.volumeResource > 0) {
			Integer volume = knowledge.volumeAmount;
			Integer volumeResId = knowledge.volumeResource;
			Resource getVolume = (Resource) habitat.resources.get(volumeResId);
			// As in the building check, the used amount is subtracted from the capacity.
			Integer availableVolume = getVolume.storeAmount -   getVolume.amount;
			if (availableVolume < volume) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * This method check if a mission can be started or not.
	 * 
	 * @param habitat
	 *            The Habit Object.
	 * @param mission
	 *            The mission to be started.
	 * @param selectedMissions
	 *            A List of all currently selected Missions by the user.
	 * @return true if mission can be started.
	 */
	public static Boolean couldStartMission(Habitat habitat, Mission mission, Missions selectedMissions) {
		
		// A mission that is already running in this habitat cannot be started again.
		if ((habitat.runningMissions != null) && (habitat.runningMissions.size() > 0)) {
			
			if (habitat.runningMissions.findById(mission.primaryKey) != null) {
				return false;
			}
		}
		
		
		Map<Integer, Integer> blockedUnits = new HashMap<Integer, Integer>();
		Map<Integer, Integer> blockedResources = new HashMap<Integer, Integer>();
		if ((selectedMissions != null) && (selectedMissions.size() > 0)) {
			/*
			 * lets filter selected missions to get all blocked units and
			 * resources.
			 */
			int selectedIndex = selectedMissions.indexOf(mission);
			// Only missions after this one in the selection are counted as blocking. With indexOf
			// returning -1 for a mission that is not selected, every selected mission is counted.
			for (int i = selectedMissions.size() - 1; i > selectedIndex; i--) {
				Mission selectedMission = selectedMissions.get(i);
				if ((habitat.runningMissions != null) && (habitat.runningMissions.size() != 0)) {
					// Selected missions that are already running are skipped so their consumption
					// is not counted twice.
					if (habitat.runningMissions.contains(selectedMission)) {
						continue;
					}
				}
				
				if ((selectedMission.unitConsumption != null) && (selectedMission.unitConsumption.size() > 0)) {
					for (Integer unitKey: IdCollections.keys(selectedMission.unitConsumption)) {
						int amount = selectedMission.unitConsumption.get(unitKey);
						
						if (blockedUnits.containsKey(unitKey)) {
							amount = blockedUnits.get(unitKey) + amount;
							blockedUnits.put(unitKey, amount); 
						} else {
							blockedUnits.put(unitKey, amount);
						}
					}
				} 
				
				if ((selectedMission.buildResourceDictionary != null) && (selectedMission.buildResourceDictionary.size() > 0)){
					for (Integer resourceKey: IdCollections.keys(selectedMission.buildResourceDictionary)) {
						int amount = selectedMission.buildResourceDictionary.get(resourceKey);
						if (blockedResources.containsKey(resourceKey)) {
							amount = blockedResources.get(resourceKey) + amount;
							blockedResources.put(resourceKey, amount);
						} else {
							blockedResources.put(resourceKey, amount);
						}
					}
					
				}			
			}
			
			
		}
		
		//Check Unit Consumption
		if ((mission.unitConsumption != null) && (mission.unitConsumption.size() > 0)) {
			
			HabitatUnit stationedHabitatUnit = habitat.habitatUnits.getStationedUnit();
			
			// A mission that consumes units needs stationed units; with none at all it is refused
			// at once.
			if ((stationedHabitatUnit == null) || (stationedHabitatUnit.habitatUnits == null) || (!(stationedHabitatUnit.habitatUnits.size() > 0))) {
				return false; 
			}
			
			for (Integer unitKey:IdCollections.keys(mission.unitConsumption)) {
				
				Integer sentUnits = 0;
				if (blockedUnits.containsKey(unitKey)) {
					sentUnits = blockedUnits.get(unitKey);
				}
				
				Integer availableUnits = stationedHabitatUnit.habitatUnits.get(unitKey);
				
				// The stationed count must cover the units already reserved by later selected
				// missions plus this mission's own need. A unit type missing from the map counts
				// as unavailable.
				if ((availableUnits == null) || ((availableUnits) < (sentUnits + mission.unitConsumption.get(unitKey)))) {
					return false;
				}
			}
		}
		
		//CHeck Resource Consumption
		if ((mission.buildResourceDictionary != null) && (mission.buildResourceDictionary.size() > 0)) {
			for (Integer resourceKey:IdCollections.keys(mission.buildResourceDictionary)) {
				
				Integer sentResources = 0;
				if (blockedResources.containsKey(resourceKey)) {
					sentResources = blockedResources.get(resourceKey); 
				}
				
				Integer availableRes = habitat.resources.get(resourceKey).amount;
				
				// Resources are checked the same way, reserved amount plus own need against the
				// stored amount; here the amount is not capped at storage.
				if ((availableRes == null) || ((availableRes) < (sentResources + mission.buildResourceDictionary.get(resourceKey)))) {
					return false;				
				}	
			}	
		}
		return true;
	}
	/**
	 * This method get the maximum possible amount of a given unit. 
	 * 
	 * @param habitat The current Habitat Object.
	 * @param unit The inquiring unit
	 * @param globalModel The global Model.
	 * @return The maximum of the unit to be recruited. 
	 */
	public static Integer getMaxPossibleRecruitments(Habitat habitat, Unit unit, GameModel globalModel, BkContext context) {
		// -1 means no limit found yet; the resource loop replaces it with the first computed
		// value.
		Integer computedMax = -1;
		//Check if this habitat fulfills the technology requirements
		if (unit.requiredKnowledges != null && unit.requiredKnowledges.size() > 0) {
			for (Integer requiredIds:unit.requiredKnowledges) {
				// A habitat with no knowledges at all fails any requirement, so the result is 0.
				if (!((habitat.knowledges != null) && (habitat.knowledges.size() != 0) && (habitat.knowledges.contains(requiredIds)))) {
					computedMax = 0;
					return computedMax;
				}
			}
		}
		
		//So we have all our technologies, so lets check, if we can recruting at a building in this habitat. 
		boolean unitPossible = false;
		// The unit can only be recruited if at least one building in the habitat lists it.
		for (Integer key: habitat.buildings.keySet()) {
			Building building = globalModel.buildings.findById(key);
			if (IdCollections.contains(building.unitFactoryIds, unit.primaryKey)) {
				unitPossible = true;
				break;
			}	
		}
		
		//if we cannot recruit a unit in this habitat at all, we can recruit none.
		if (!unitPossible) {
			computedMax = 0;
			return computedMax;
		};
		
		//Lets check for the based on resources units we can produce.
		for (Integer resourceKey: unit.buildResources.keySet()) {
			Resource habitatRes = habitat.resources.get(resourceKey);
			Integer tempAmount = habitatRes.amount;
			if (tempAmount > habitatRes.storeAmount) {
				tempAmount = habitatRes.storeAmount;
			}
			Integer unitCost = unit.buildResources.get(resourceKey);
			// Integer division rounds down, e.g. 250 stock at a modified cost of 100 allows 2
			// units. A modified cost of 0 would divide by zero.
			Integer possible = tempAmount / getUnitResourceAmountWithModifiers(context, unitCost);
			if ((computedMax == -1) || (possible < computedMax)) {
				computedMax = possible;
			};
		}
		
		//And last we decrease, if we use volume for our units. 
		if ((unit.volumeResource != null) && (unit.volumeResource > 0)) {
			Integer volume = unit.volumeAmount;
			Integer volumeResId = unit.volumeResource;
			Resource getVolume = (Resource) habitat.resources.get(volumeResId);
			Integer availableVolume = getVolume.storeAmount - getVolume.amount;
			Integer possible = availableVolume / volume;
			// If the unit has no build resources, computedMax is still -1 here, so this comparison
			// never lowers it and -1 is returned.
			if (possible < computedMax) {
				computedMax = possible;
			}
		}
		
		return computedMax;
	}
	/**
	 * This method will calculate the active Resource Modifiers for the given Habitat
	 * @param habitat The given Habitat Object
	 * @param globalModel the whole Game Model
	 * @return Modifiers The active Modifiers
	 */
	public static Modifiers getModifierForHabitat(Habitat habitat, GameModel globalModel) {
		Modifiers activeModifiers = new Modifiers();
		
		if((habitat.buildings != null) && (habitat.buildings.size() > 0)) {
			for (Integer bPK: habitat.buildings.keySet()) {
				Building habBuilding = globalModel.buildings.findById(bPK);
				if (habBuilding.modifierIds.length > 0) {
					// Modifiers from all buildings and then all knowledges are collected into one
					// list; duplicates are not filtered.
					for (Integer mPK:habBuilding.modifierIds) {
						activeModifiers.add(globalModel.modifiers.findById(mPK));
					}
				}
			}
		}
		
		if((habitat.knowledges != null) && (habitat.knowledges.size() > 0)) {
			for (Integer kPK: habitat.knowledges) {
				Knowledge habKnow = globalModel.knowledges.findById(kPK);
				if (habKnow.modifiers.length > 0) {
					for (Integer mPK:habKnow.modifiers) {
						activeModifiers.add(globalModel.modifiers.findById(mPK));
					}
				}
			}	
		}

		return activeModifiers;
	}
	/**
	 * Helperfunction that gets one percentage per modifier type and calculates a multiplier for modifiers standard value of 1
	 * @param modifierType Either "add" for addition or "multiply" for multiplication
	 * @param value current value for unmodified modifier
	 * @param modifierValue the percentage of the modifier
	 * 
	 * @return the new modified modifier value
	 */
	public static double calculateModifier(String modifierType, double value, double modifierValue) {
		double ret;
		ret = value;
		if (modifierValue != 0.0) {
			if ("add".equals(modifierType)) {
				// For an "add" operator a bonus above 1 is subtracted from a base below 1 and
				// added otherwise. For example, value 1.0 with 1.2 gives 1.2, while value 0.8 with
				// 1.2 gives 0.6.
				if (value < 1.0 && modifierValue > 1.0) {
					ret = ret - (modifierValue - 1.0);
				} else ret += (modifierValue - 1.0);
			}else if ("multiply".endsWith(modifierType)) {
				if (value < 0.0) {
					// A negative base is multiplied by the negated modifier, so the result becomes
					// positive.
					ret *=-modifierValue;
				} else ret *= modifierValue;
			}
		}
		return ret;
	}
	
	
	public static int getUnitResourceAmountWithModifiers(BkContext context, int amount) {
		double percent = 1.0;
		// The identifier pair (0, 1) selects the unit cost effect; upgrades use (0, 2) and
		// knowledge uses (0, 4).
		MagicEffect magicEffect = Session.current.playerArtifacts.getMagicEffectByIdentifier(0, 1);
		if (magicEffect != null) {
			percent = calculateModifier(Session.current.defaultvalues.battleSystemValues.artifactOperator, percent, magicEffect.getPercent());
		}
		
		return (int) Math.floor(amount*percent);
	}
	
	public static int getKnwoledgeResourceAmountWithModifiers(BkContext context, int amount) {
		double percent = 1.0;
		MagicEffect magicEffect = Session.current.playerArtifacts.getMagicEffectByIdentifier(0, 4);
		if (magicEffect != null) {
			percent = calculateModifier(Session.current.defaultvalues.battleSystemValues.artifactOperator, percent, magicEffect.getPercent());		
		}
		
		return (int) Math.floor(amount*percent);
	}
	
	public static int getUpdgradeResourceAmountWithModifiers(BkContext context, int amount) {
		double percent = 1.0;
		MagicEffect magicEffect = Session.current.playerArtifacts.getMagicEffectByIdentifier(0, 2);
		if (magicEffect != null) {
			percent = calculateModifier(Session.current.defaultvalues.battleSystemValues.artifactOperator, percent, magicEffect.getPercent());
		}
		
		return (int) Math.floor(amount*percent);
	}

	/**
	 * This method could be used to calculate the amount of trading units that
	 * are needed to gain all resources at once.
	 * 
	 * @param habitat
	 *            The given habitat
	 * @param unit
	 *            The used unit for trading
	 * @param wantedResource
	 *            The wanted res in trade
	 * @param globalModel
	 *            The GlobalModel Object to query for additional attributes
	 * @return Two Value Integer Array with 0 = The amount of wanted Res, and 1 =
	 *         Amount of needed units.
	 */
	public static Integer[] getResultAmountForExchange(Habitat habitat,
			Unit unit, GameResource wantedResource, GameModel globalModel) {

		if (habitat.habitatUnits == null) {
			return new Integer[] { 0, 0 };
		}
		HabitatUnit habitatUnits = habitat.habitatUnits.getStationedUnit();
		if (habitatUnits == null) {
			return new Integer[] { 0, 0 };
		}
		Map<Integer, Integer> habitatHabitatUnits = habitatUnits.habitatUnits;
		// Each early return of {0, 0} means no trade is possible: no stationed units of this type,
		// no market rates, or no resources.
		if (!habitatHabitatUnits.containsKey(unit.primaryKey)) {
			return new Integer[] { 0, 0 };
		}
		SparseIntArray tradeRates = habitat.buildings
			.getMarketRatesForResource(wantedResource.primaryKey, globalModel);
		if (tradeRates == null) {
			return new Integer[] { 0, 0 };
		}
		Resources habitatRes = habitat.resources;
		if ((habitatRes == null) || (habitatRes.size() == 0)) {
			return new Integer[] { 0, 0 };
		}
		int availableUnit = habitatHabitatUnits.get(unit.primaryKey);
		// Total carry capacity, e.g. 10 units each carrying 100 give 1000.
		int max_capacity = availableUnit * unit.storeAmount;
		int runningCapacity = max_capacity;
		int resultResources = 0;
		
		for (Resource resource : habitatRes.tradable()) {
			
			// The wanted resource itself is never offered in exchange.
			if (resource.resourceId.equals(wantedResource.primaryKey)) {
				continue;
			}
			Integer resourceId = resource.resourceId;
			Integer rateInt = tradeRates.get(resourceId);
			// A tradable resource with no rate entry gets 0 and is skipped.
			int rate = rateInt;
			if (rate <= 0) {
				continue;
			}
			int totalRes = 0;
			// Whole rate-sized lots are moved, and each one yields one unit of the wanted
			// resource. This stops when capacity or the stock of that resource runs out.
			while (runningCapacity >= rate && totalRes + rate <= resource.amount) {
				totalRes += rate;
				runningCapacity -= rate;
				resultResources++;
			}
		}
		// Used capacity divided by per-unit capacity, rounded up, e.g. 250 used with 100 per unit
		// takes 3 units.
		int takenUnits = (((max_capacity - runningCapacity) / unit.storeAmount)+(((max_capacity - runningCapacity) % unit.storeAmount)!=0?1:0));
		return new Integer[] { resultResources, takenUnits };
	}

	/**
	 * What the knowledge enables: the knowledges ("Knowledges"), units ("Units") and buildings
	 * ("Buildings") that require it; a group is left out when nothing in it requires it.
	 */
	public static Map<String, List<Object>> getEnablesForKnowledge(GameModel model, Integer knowledgeId) {
		Map<String, List<Object>> enables = new HashMap<String, List<Object>>();
		List<Object> knowledges = new ArrayList<Object>();
		for (Knowledge knowledge : model.knowledges) {
			if (IdCollections.contains(knowledge.requiredKnowledges, knowledgeId)) {
				knowledges.add(knowledge);
			}
		}
		List<Object> units = new ArrayList<Object>();
		for (Unit unit : model.units) {
			if (unit.requiredKnowledges != null && unit.requiredKnowledges.contains(knowledgeId)) {
				units.add(unit);
			}
		}
		List<Object> buildings = new ArrayList<Object>();
		for (Building building : model.buildings) {
			if (IdCollections.contains(building.requiredKnowledgeIds, knowledgeId)) {
				buildings.add(building);
			}
		}
		if (!knowledges.isEmpty()) {
			enables.put("Knowledges", knowledges);
		}
		if (!units.isEmpty()) {
			enables.put("Units", units);
		}
		if (!buildings.isEmpty()) {
			enables.put("Buildings", buildings);
		}
		return enables;
	}

	/** Silver (resource 6) is held by the player as a whole, as the game counts it (see Player.getSilver). */
	public static boolean globalSilver() {
		return true;
	}
}

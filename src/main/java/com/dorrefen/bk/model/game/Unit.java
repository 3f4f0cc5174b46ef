package com.dorrefen.bk.model.game;

import com.google.gson.annotations.SerializedName;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.game.resources.UnitResources;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Game data for a unit type. The display resource ids are assigned afterwards by setResourceIds,
 * not read from the JSON.
 */
public class Unit implements Serializable {
	public Integer primaryKey;

	public Integer order;

	/** description */
	public int descriptionId;

	/** build time of a unit */
	public Integer buildDuration;

	@SerializedName("battleValueDictionary")
	public BattleValues battleValues;

	public String corps;

	/** seconds the unit needs to travel one field */
	public Integer secondsPerField;

	@SerializedName("buildResourceDictionary")
	public Map<Integer, Integer> buildResources;

	@SerializedName("requiredKnowledgeArray")
	public List<Integer> requiredKnowledges;

	@SerializedName("storeResourceArray")
	public List<Integer> storeResources;

	/** decribes how much units can be contained in one unite */
	public Integer volumeResource;

	/** describes how much unit space one asset requires */
	public Integer volumeAmount;

	/** graphics resource */
	public int iconId;

	/** to display */
	public int nameId;

	public int posterId;

	public int soundId;

	public String identifier;

	/** how much can the giving unit hold */
	public Integer storeAmount = 0;

	/** The cost of speeding up the build progress in gold */
	public Integer buildSpeedupCost;

	/**
	 * Assign resources defined in code to the instance.
	 * 
	 * @param bkContext
	 *            The BkContext for getting the unit resources
	 */
	public void setResourceIds(BkContext bkContext) {
		UnitResources unitResources = bkContext.getUnitResource(identifier);
		// An identifier with no mapping leaves all five ids unchanged, which means 0 unless they
		// were set before.
		if (unitResources != null) {
			this.iconId = unitResources.icon;
			this.descriptionId = unitResources.description;
			this.nameId = unitResources.name;
			this.posterId = unitResources.poster;
			this.soundId = unitResources.soundId;
		}
	}

}

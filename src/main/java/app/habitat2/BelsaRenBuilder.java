/*
 * Builds lists of CaptionEntry rows for one habitat, where each row is an icon resource id, a text
 * value and a colour. There are three lists: the units the habitat holds, its resources, and a
 * cost view that pairs one unit's count with selected resources. The constructor hands itself to
 * the IxroTraController host, which supplies the capacity and the initial unit and resource row
 * lists. The build methods read the habitat and the session's game model from the BkContext passed
 * in. getToggle and isCollapsible report no toggle and no collapsing here, so isToggled returns
 * false.
 */
package app.habitat2;

import android.content.Context;
import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceMap;
import com.dorrefen.bk.ui.ixrotra.IxroTraController;

import app.modifier.Trade;
import sectionlist.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class BelsaRenBuilder 
{
	protected final Habitat habitat;
	protected List unitRows;
	protected List resourceRows;
	private final IxroTraController host; 
	private final int capacity;

	public BelsaRenBuilder(Habitat habitat, IxroTraController host, Context context)
	{
		super();
		this.habitat = habitat;
		this.host = host;
		// Capacity is read before the host's row factories run, so those callbacks can already use
		// getCapacity() and getHabitat(). Both row fields are still null while createUnitRows
		// runs.
		this.capacity = host.getCapacity(context);
		unitRows = host.createUnitRows(this);
		resourceRows = host.createResourceRows(this);
	}
	
	
	
	public int getUnitCount(int unitId)
	{
		// Stays 0 when the habitat has no unit data.
		int count = 0;
		HabitatUnits hu = getHabitat().getUnitData().getUnits();
		if(hu != null) {
			count = hu.getCounts().get(unitId);
		}
		return count;
		
	}
	
	public boolean isCollapsible()
	{
		return false;
	}
	
	public boolean isToggled()
	{
		ValueHolder toggle = getToggle();
		if(toggle != null) {
			// The cast requires the holder to carry a Boolean value.
			return (Boolean) toggle.getValue();
		}
		return false;
	}
	
	
	public List<CaptionEntry> getResourceRows()
	{
		return resourceRows;
	}
	
	public List buildUnitRows(BkContext context)
	{
		List resourceRows;
		HabitatUnits hu = getHabitat().getUnitData().getUnits();	
		if(hu != null) {	
			// getTypeCount only sizes the list. Unit ids missing from the game model's unit list
			// are skipped, so the result can hold fewer rows. This local list shadows the
			// resourceRows field, which is left untouched.
			resourceRows =  new ArrayList(hu.getTypeCount());
			for(int unitId : hu.getUnitIds()) {
				GameUnit unit = (GameUnit) context.session.gameModel.unitList.findById(unitId);
				if(unit != null) {
					CaptionEntry entry = new CaptionEntry(unit.getIconResId(context),String.valueOf(hu.getCounts().get(unitId)),
							context.getResources().getColor(R.color.text_black));
					resourceRows.add(entry);
				}
			}
			
		}
		else {
			resourceRows = new ArrayList(0);
		}
		return resourceRows;
	}

	public Habitat getHabitat()
	{
		return habitat;
	}

	public int getMaxValue()
	{
		return host.getMaxValue(getHabitat());
	}

	public ValueHolder getToggle()
	{
		return null;
	}

	public int getCapacity()
	{
		return capacity;
	}
	
	public List<CaptionEntry> getUnitRows()
	{
		return unitRows;
	}

	public List buildCostRows(BkContext context,GameUnit targetUnit,Trade targetResource)
	{
		// When targetUnit is given, the first row shows how many of that unit the habitat holds.
		// Then come resources whose id is in ResourceMap.trackedIds or equals targetResource's
		// key, so targetResource must be non-null whenever the habitat has resources.
		List resourceRows =  new ArrayList();
		if(targetUnit != null) {
			int count = getUnitCount(targetUnit.primaryKey);
			CaptionEntry entry = new CaptionEntry(targetUnit.getIconResId(context),String.valueOf(count),
					context.getResources().getColor(R.color.text_black));
			resourceRows.add(entry);
		}
		
		
		SparseArray<Resource> resources = getHabitat().getResources();
		ModelObjectList<Trade> gameResources = context.session.gameModel.gameResourceList;
		Resource resource ;
		int color;
		// SparseArray keeps its keys ascending, so rows follow resource key order.
		for(int i = 0; i < resources.size();i++)
		{
			resource = (Resource) resources.valueAt(i);
			int id = resource.getTypeId();
			
			if(ResourceMap.trackedIds.contains(id) || id == targetResource.primaryKey ) {
				Trade trackedResource = (Trade) gameResources.findById(id);
				if(trackedResource == null) {
					continue;
				}
				// The resource with key 6 is left out while session.isSettingEnabled() is true,
				// even when it is the target resource.
				if(trackedResource.primaryKey == 6 && context.session.isSettingEnabled()) {
					continue;
				}
				
				color = resource.getTextColor(context);
				CaptionEntry entry = new CaptionEntry(trackedResource.getIconResId(context),String.valueOf(resource.getAmount()),color);
				resourceRows.add(entry);
				
			}
		}
		return resourceRows;
	}

	
	public List buildResourceRows(BkContext context)
	{
		List resourceRows =  new ArrayList();
		SparseArray<Resource> resources = getHabitat().getResources();
		ModelObjectList<Trade> gameResources = context.session.gameModel.gameResourceList;
		Resource resource ;
		boolean needSkull = context.session.isSettingEnabled();
		int color;
		for(int i = 0; i < resources.size();i++)
		{
			resource = (Resource) resources.valueAt(i);
			int id = resource.getTypeId();
			
			// With the setting on, only type ids below 6 are listed; for example, ids 2 and 7 give
			// a row for 2 only. With it off, every resource that has a game-model entry is listed.
			if(needSkull ) {
				boolean showSkull = id < 6;
				if(!showSkull)
					continue;
			}
			
			Trade trackedResource = (Trade) gameResources.findById(id) ;
			if(trackedResource == null) {
				continue;
			}
			color = resource.getTextColor(context);
			CaptionEntry entry = new CaptionEntry(trackedResource.getIconResId(context),String.valueOf(resource.getAmount()),color);
			resourceRows.add(entry);
			
		}
		return resourceRows;
		
	}

}

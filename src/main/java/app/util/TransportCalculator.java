package app.util;

import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.modifier.Trade;
import app.modifier.Building;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public abstract class TransportCalculator {

    /**
     * Calculates how many units of the given trade the other resources of a habitat yield through exchange.
     *
     * @param habitat the habitat to calculate for
     * @param trade the trade to calculate for
     * @param session the active session
     * @return exchangeable amount in {@code habitat}
     */
    public static int spareCapacity(Habitat habitat, Trade trade, BkSession session) {
        // Falls back to the default rates; with no rates at all the capacity is 0.
        SparseIntArray abundanceMap =  habitat.getBuildings().getExchangeRates(trade.primaryKey, session.gameModel);
        if (abundanceMap == null) {
            abundanceMap = habitat.getBuildings().getDefaultExchangeRates(session.gameModel);
            if (abundanceMap == null) {
                return 0;
            }
        }
        ResourceMap activeHabitatResources = habitat.getResources();
        if (activeHabitatResources.size() != 0) {
            int spareCapacity = 0;
            for (Resource resource : (Collection<Resource>) activeHabitatResources.getTrackedResources()) {
                if (resource.getType() == trade.primaryKey) {
                    continue;
                }
                // A resource missing from the map gets rate 0 and cannot be exchanged.
                final int rate = abundanceMap.get(resource.getType());
                if (rate == 0) {
                    continue;
                }
                // Counts only whole exchange units; for example 25 at rate 10 gives 2.
                final int amount = resource.getAmount() - (
                        resource.getAmount() % rate
                );
                spareCapacity += amount / rate;
            }
            return spareCapacity;
        }
        return 0;
    }

    /**
     * Calculates the UnitStock for the given {@code Trade} and {@link GameUnit} and packs it into a pair with the habitat's position.
     *
     * @param trade the trade to send
     * @param habitat the habitat trades shall be send from
     * @param unit the transportation unit
     * @param session the active session
     * @return pair of habitat position and UnitStock
     */
    public static Pair transportPlanPair(
        Trade trade,
        Habitat habitat,
        GameUnit unit,
        BkSession session
    )
    {
        return new Pair<>(
            habitat.getPosition(),
            calcTransportPlan(trade, habitat, unit, session)
        );
    }
    
    //Contains the code which figures out how much of each resource to move
    //Used by transportPlanPair and transportAmounts
    private static UnitStock calcTransportPlan(Trade trade, Habitat habitat, GameUnit unit, BkSession session)
    {
        // Any missing input produces an empty stock instead of a partial plan.
        if (habitat.getUnitLists().isEmpty()) {
            return UnitStock.create();
        }

        //Count the available units of the selected type
        final HabitatUnits allUnits = habitat.getUnitLists().getOwnUnits();
        if (allUnits == null) {
            return UnitStock.create();
        }

        int availablePlayerUnits = allUnits.getCounts().get(unit.primaryKey);

        //Sort other resources by abundance and remaining availability

        SparseIntArray abundanceMap =  habitat.getBuildings().getExchangeRates(trade.primaryKey, session.gameModel);
        if (abundanceMap == null) {
            return UnitStock.create();
        }
        ResourceMap activeHabitatResources = habitat.getResources();

        if (activeHabitatResources.size() == 0) {
            return UnitStock.create();
        }

        UnitStock unitStock = new UnitStock();
        final Resource selected  = (Resource) activeHabitatResources.get(trade.primaryKey);

        int neededUnits = 0;
        int spareAmountNeeded = 0;
        // Remaining room for the selected resource; loading stops once this many exchange units
        // are picked.
        int spareStorage = selected.getCapacity() - selected.getAmount();
        final int transportableAmount = availablePlayerUnits * unit.capacity;
        int remainingTransportCapacity = transportableAmount;

        List<Resource> collected = new ArrayList<>((Collection<Resource>) activeHabitatResources.getTrackedResources());

        //Remove selected resource
        for (int i = 0; i < collected.size(); i++) {
            if (collected.get(i).getType() == selected.getType()) {
                collected.remove(i);
                break;
            }
        }
        final int others = collected.size();
        Resource[] resources = new Resource[others];
        for (int i = 0; i < collected.size(); i++) {
            resources[i] = collected.get(i);
        }

        // Sorts by rate ascending, then by amount ascending, then by type, so the order is
        // deterministic.
        Arrays.sort(resources, new Comparator<Resource>() {
            @Override
            public int compare(Resource resource, Resource resource1)
            {
                int abundance1 = abundanceMap.get(resource.getType());
                int abundance2 = abundanceMap.get(resource1.getType());
                if (abundance1 == abundance2) {
                    int difference = resource.getAmount() - resource1.getAmount();
                    if (difference == 0) {
                        //Neither rate nor amount are the difference, go by resource index
                        return resource.getType() - resource1.getType();
                    }
                    return difference;
                }
                else return abundance1 - abundance2;
            }
        });

        int[] pickedAmounts = new int[others];
        Arrays.fill(pickedAmounts, 0);

        int [] abundances = new int[others];
        int [] maxAmounts = new int[others];

        for (int i = 0; i < resources.length; i++) {
            final Resource resource = resources[i];
            abundances[i] = abundanceMap.get(resource.getType());
            maxAmounts[i] = resource.getAmount();
        }

        // Skips resources that cannot fill one exchange unit, or that have an equally rated
        // neighbour with more stock.
        int currentIndex = 0;
        //First check if this resource can be dropped
        while(currentIndex < resources.length - 1 
                && (
                        maxAmounts[currentIndex] < abundances[currentIndex]
                        || (abundances[currentIndex] == abundances[currentIndex + 1] 
                        && maxAmounts[currentIndex + 1] > maxAmounts[currentIndex] 
                        && maxAmounts[currentIndex + 1] >= abundances[currentIndex + 1])
                )
            )
        {
            currentIndex++;
        }

        //Load transport with resources, reduce free stack by one
        //Move onto next resource and repeat

        while (spareAmountNeeded < spareStorage
                && abundances[currentIndex] <= remainingTransportCapacity //The transport must be able to carry this amount
                && maxAmounts[currentIndex] >= abundances[currentIndex]) //One stack of this is needed for unit protection
        {
            //Stack one unit in the transport
            spareAmountNeeded ++;

            //Calculate the carried amounts
            pickedAmounts[currentIndex] += abundances[currentIndex];
            maxAmounts[currentIndex] -= abundances[currentIndex];
            remainingTransportCapacity -= abundances[currentIndex];

            //Check lower rated resource
            int newIndex = 0; //Move back to the first one and check all
            while(newIndex < resources.length - 1 
                    && (
                            maxAmounts[newIndex] < abundances[newIndex]
                            || (abundances[newIndex] == abundances[newIndex + 1]
                            && maxAmounts[newIndex + 1] > maxAmounts[newIndex]
                            && maxAmounts[newIndex + 1] >= abundances[newIndex + 1])
                    )
                )
            {
                newIndex ++;
            }

            currentIndex = newIndex;

            //Go through this cycle again and again until all resources in the habitat are loaded or the transport is full
        }

        // This is the carried amount; it is turned into units below.
        neededUnits = transportableAmount - remainingTransportCapacity;

        final int carryCapacity = unit.capacity;

        //Round up to whole units, a partly filled unit counts as one more unit
        if (neededUnits % carryCapacity != 0)
        {
            neededUnits += carryCapacity;
        }

        neededUnits = neededUnits / unit.capacity;

        // count is the number of exchange units of the selected resource gained.
        unitStock.count = spareAmountNeeded;
        unitStock.units = Pair.create(unit.primaryKey, neededUnits);

        SparseIntArray resourceArray = new SparseIntArray();
        for (int i = 0; i < resources.length; i++) {
            if (pickedAmounts[i] > 0) {
                resourceArray.put(resources[i].getType(), pickedAmounts[i]);
            }
        }

        unitStock.resources = resourceArray;

        return unitStock;
    }

    /**
     * Calculates the amount of resources and the necessary amount of units for the given trade and transportation unit.
     *
     * @param trade The trade amount to send
     * @param fromHabitat The habitat to send trades from
     * @param unit transportation unit
     * @param session the active session
     * @return resources and necessary amount of the given transportation unit
     */
    public static int[] transportAmounts(Trade trade, Habitat fromHabitat, GameUnit unit, BkSession session)
    {
        final int[] requiredValues = new int[2];
        UnitStock stock = calcTransportPlan(trade, fromHabitat, unit, session);
        requiredValues[0] = stock.count;
        // Unboxes the unit count from the Pair built by calcTransportPlan.
        requiredValues[1] = (Integer)stock.units.second;
        return requiredValues;
    }

    /**
     * Builds the item exchanges of a certain building.
     *
     * @param context the context holding the session
     * @param buildingId primary key of the building
     * @return the item exchanges of the building
     */
    public static SparseArray buildItemExchanges(BkContext context, int buildingId)
    {
        SparseArray sparseArray = new SparseArray();
        final Building building = (Building) context.session.gameModel.buildingList.findByPrimaryKey(buildingId);
        if (building != null) {
            // Each known special exchange adds a fixed key with a value from the session settings.
            for (String exchange : building.specialExchanges) {
                if ("conquerItemExchange".equals(exchange)) {
                    SparseIntArray modifiers = new SparseIntArray(1);
                    modifiers.put(7, context.session.settings.conquerItemExchangeValue);
                    sparseArray.put(6, modifiers);
                }
                if ("spyItemExchange".equals(exchange)) {
                    SparseIntArray modifiers = new SparseIntArray(1);
                    modifiers.put(7, context.session.settings.spyItemExchangeValue);
                    sparseArray.put(5, modifiers);
                }
            }
        }
        return sparseArray;
    }
}

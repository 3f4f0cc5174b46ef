/*
 * Binds the cells of a building detail list, choosing by item subtype which cell fields to fill
 * from the item's payload: building, knowledge, trade, modifier, unit battle values, queued order
 * or level costs. Payloads arrive as plain objects and are cast to the type each subtype expects,
 * including the holder classes declared at the bottom. The static updateSpeedUpAction sets a
 * queued order's speed-up button from its stall state and remaining time, and is public so other
 * cells can reuse it. Case 9 also reads the session's current habitat resources and the data
 * source's read-only flag.
 */
package app.building;

import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BattleValues;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.BuildingQueueEntry;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.OrderList;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.util.ModifierType;

import app.listeners.SectionCommandHandler;
import app.modifier.Building;
import app.modifier.Corps;
import app.modifier.HabitatModifier;
import app.modifier.Trade;
import app.section.cell.CaptionCell;
import app.section.cell.DescriptionCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import app.util.Strings;
import binding.BaseSection;
import sectionlist.SectionItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

/**
 * Subsections:
 * <ul>
 * <li>0: building</li>
 * <li>1: description</li>
 * <li>2: required knowledge</li>
 * <li>3: resource with a text</li>
 * <li>4: resource information</li>
 * <li>5: distance to market</li>
 * <li>6: building modifier</li>
 * <li>7: battle values of a unit</li>
 * <li>8: queued building</li>
 * <li>9: level costs and build action</li>
 * </ul>
 */
public class BuildingBasicInformationSection extends BaseSection {
    /**
     * Same object as the data source passed to the base class, kept with its concrete type so case
     * 9 can ask it for isReadOnly().
     */
    private final BuildingDetailItemProvider source;

    public BuildingBasicInformationSection(BuildingDetailItemProvider source,
                                           BkActivity activity, EventListener listener, SectionCommandHandler commandHandler) {
        super(source, activity, listener, commandHandler);
        this.source = source;
    }

    @Override
    public void bindView(View view, SectionItem item) {
        // Each case casts both view and payload to the types its subtype requires; a payload of
        // another type throws ClassCastException.
        final int subType = item.getType();
        switch (subType) {
            case 0:
                Building building = (Building) item.getPayload();
                PrimaryCell primaryCell = (PrimaryCell) view;

                primaryCell.setLeftIcon(building.getIconResId(activity));
                // The tag keeps the building's primary key on the cell, boxed as an Integer.
                primaryCell.setTag(Integer.valueOf(building.primaryKey));
                primaryCell.setPrimaryText(building.getDisplayName(activity));
                primaryCell.setSecondaryText(activity.getString(R.string.level_xd, building.level));
                break;
            case 1:
                // The payload is an Integer handed straight to setDescriptionText, so it is used
                // as whatever int that setter takes, not as literal text.
                final int context = (Integer) item.getPayload();
                DescriptionCell descriptionCell = (DescriptionCell) view;
                descriptionCell.setDescriptionText(context);
                break;
            case 2:
                final Pair<Knowledge, Habitat> requiredKnowledge = (Pair<Knowledge, Habitat>) item.getPayload();

                final Knowledge knowledge = requiredKnowledge.first;
                final Habitat habitat = requiredKnowledge.second;
                primaryCell = (PrimaryCell) view;


                primaryCell.setLeftIcon(knowledge.getIconResId(activity));
                primaryCell.setPrimaryText(activity.getString(R.string.required));
                primaryCell.setRightTextWithIcon(R.drawable.clickable_arrow, knowledge.getDisplayName(activity));
                // Only the primary label turns red, and only when the habitat lacks the knowledge;
                // the arrow and knowledge name on the right are shown either way.
                if(!habitat.hasKnowledge(knowledge)) {
                    primaryCell.setPrimaryTextColorRes(R.color.red);
                }
                break;
            case 3:
                final Pair<Trade, String> requiredTrade = (Pair<Trade, String>) item.getPayload();

                final Trade trade = requiredTrade.first;
                final String tradeText = requiredTrade.second;
                primaryCell = (PrimaryCell) view;

                primaryCell.setLeftIcon(trade.getIconResId(activity));
                primaryCell.setPrimaryText(trade.getDisplayName(activity));
                primaryCell.setRightText(tradeText);
                break;
            case 4:
                ResourceInfo resourceInfo = (ResourceInfo) item.getPayload();

                primaryCell = (PrimaryCell) view;
                primaryCell.setLeftIcon(resourceInfo.resource.getIconResId(activity));
                primaryCell.setPrimaryText(resourceInfo.resource.getDisplayName(activity));
                primaryCell.setRightText(resourceInfo.text);
                break;
            case 5:
                final Integer distance = (Integer) item.getPayload();
                primaryCell = (PrimaryCell) view;

                primaryCell.setPrimaryText(R.string.distance_to_market);
                primaryCell.setRightText(activity.getString(R.string.xd_fields, distance.intValue()));
                break;
            case 6:
                final HabitatModifier habitatModifier = (HabitatModifier) item.getPayload();

                primaryCell = (PrimaryCell) view;

                String modifierText;
                // Build-speed modifiers show the stored fraction as a whole percentage: a
                // percentage of 0.25 times 100 is 25.00, and intValue gives 25.
                if (habitatModifier.getType() == ModifierType.MODIFIER_BUILDSPEED) {
                    modifierText = activity.getString(R.string.x1_d_recruitment_time,
                                               habitatModifier.percentage.multiply(BigDecimal.valueOf(100).setScale(0, RoundingMode.HALF_EVEN)).intValue());
                }
                else if (habitatModifier.getType() == ModifierType.MODIFIER_BATTLE_DEFENSE) {
                    // Defense modifiers store a factor around 1, so 100 is subtracted to show only
                    // the change: 1.15 × 100 = 115.00, minus 100 is 15.00, scaled half-even to 15;
                    // a factor of 0.9 gives -10.
                    BigDecimal percentage = BigDecimal.valueOf(100);
                    modifierText = activity.getString(
                        R.string.x1_d_unit_defense,
                        habitatModifier.percentage.multiply(percentage).subtract(percentage).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue());
                }
                else {
                    // Any other modifier type is shown by its display name instead of a number.
                    modifierText = habitatModifier.getDisplayName(activity);
                }
                // An iconId of 0 means the type has no icon, so setLeftIcon is not called.
                if (habitatModifier.getType().iconId != 0) {
                    primaryCell.setLeftIcon(habitatModifier.getType().iconId);
                }
                primaryCell.setPrimaryText(R.string.modifier);
                primaryCell.setRightText(modifierText);
                break;
            case 7:
                primaryCell = (PrimaryCell) view;
                UnitBattleItem unitBattleItem = (UnitBattleItem) item.getPayload();

                // The unit name is loaded into a Corps to supply the icon and name.
                Corps corps = Corps.load(activity, unitBattleItem.unitName);
                primaryCell.setLeftIcon(corps.resId);
                primaryCell.setPrimaryText(corps.name);

                // The same unit name keys the battle values, whose map must hold both "defense"
                // and "offense"; unboxing a missing entry into int throws NullPointerException.
                Map<String, Integer> battleUnit = (Map<String, Integer>) unitBattleItem.battleValues.get(unitBattleItem.unitName);
                int defendValue = battleUnit.get("defense");
                int offendValue = battleUnit.get("offense");
                primaryCell.addCaption(R.drawable.transit_attack, String.valueOf(offendValue));
                primaryCell.addCaption(R.drawable.transit_defense, String.valueOf(defendValue));
                break;
            case 8:
                primaryCell = (PrimaryCell) view;
                QueuedBuildingItem queuedBuildingItem = (QueuedBuildingItem) item.getPayload();
                // The right image button is cleared first; if the entry's building cannot be
                // resolved, this is the only change the case makes.
                primaryCell.setRightImageButton(0, 0);
                final Building queuedBuilding = queuedBuildingItem.entry.getBuilding(activity.session.gameModel.buildingList);
                if (queuedBuilding != null) {
                    final String primP = queuedBuilding.getDisplayName(activity);
                    final int level = queuedBuilding.level;
                    // When item.isStale(0) is false the text shows the level and remaining time;
                    // otherwise it shows the finish text.
                    if (!item.isStale(0)) {
                        final BkDeviceDate bkDate = queuedBuildingItem.entry.getCompleteDate();
                        final String sw = bkDate.toRemainingTimeString();
                        primaryCell.setSecondaryText(activity.getString(R.string.level_xd_done_in_xs, level, sw));
                        updateSpeedUpAction(primaryCell, queuedBuildingItem.entry, queuedBuildingItem.queue);
                    }
                    else {
                        updateSpeedUpAction(primaryCell, queuedBuildingItem.entry, queuedBuildingItem.queue);
                        primaryCell.setSecondaryText(activity.getString(R.string.finish));
                    }
                    primaryCell.setLeftIcon(queuedBuilding.getIconResId(activity));
                    // This runs after the stale branch, so this secondary text and action update
                    // replace whatever either branch set.
                    final String remainingText = queuedBuildingItem.entry.getCompleteDate().toRemainingTimeString();
                    primaryCell.setPrimaryText(primP);
                    primaryCell.setSecondaryText(activity.getString(R.string.level_xd_done_in_xs, level, remainingText));
                    updateSpeedUpAction(primaryCell, queuedBuildingItem.entry, queuedBuildingItem.queue);
                    break;
                }
                break;
            case 9:
                final BuildingItem buildingActionItem = (BuildingItem) item.getPayload();

                final CaptionCell captionCell = (CaptionCell) view;

                captionCell.setPrimaryText(activity.getString(R.string.level_xd, buildingActionItem.level));
                // Costs are matched to habitat resources by position i, not by resource id. This
                // assumes resourceList lists resources in the same order as the habitat array, and
                // that resource costs come first. Entries past the array end, such as volume and
                // duration, have no habitat amount and are never shown in red.
                SparseArray<Resource> habitatResources = activity.session.getHabitat().getResources();
                // resourceList must be non-null here; createBuildingItem leaves it null when no
                // target level with build costs was found.
                for(int i = 0; i < buildingActionItem.resourceList.size(); i++) {
                    final Pair<Integer, String> resourceCost = (Pair<Integer, String>) buildingActionItem.resourceList.get(i);
                    int value = i < habitatResources.size() ? habitatResources.valueAt(i).getAmount() : Integer.MAX_VALUE;
                    // A cost that parseIntOr cannot read yields the -1 fallback and is drawn
                    // normally, as is any cost the habitat can cover: amount 300 against cost 500
                    // is drawn red, 500 against 500 is not.
                    int cost = Strings.parseIntOr(resourceCost.second, -1);
                    if (cost == -1 || value >= cost) {
                        captionCell.addUpCaption(resourceCost.first, resourceCost.second);
                    }
                    else {
                        captionCell.addUpCaptionColored(resourceCost.first, activity.getResources().getColor(R.color.red), resourceCost.second);
                    }
                }

                // No build button is shown when the building is disabled, or when the list is
                // read-only.
                if(buildingActionItem.disabled || source.isReadOnly()) {
                    break;
                }

                // The build button appears for every enabled, editable row but is clickable only
                // when canBuild holds.
                captionCell.setRightImageButton(R.drawable.build, 0);
                captionCell.setRightActionEnabled(buildingActionItem.canBuild);

                break;
            default:
                // Unknown subtypes are logged with a new IllegalStateException for its stack
                // trace, and the view is left unbound.
                final String msg = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("BuildingBasicInformationSection", msg, new IllegalStateException(msg));
                return ;
        }
    }

    /**
     * Updates the speed-up action of the cell for a queued building.
     *
     * @param cell to update
     * @param model with information about remaining time
     * @param queue order queue the entry belongs to
     */
    public static void updateSpeedUpAction(PrimaryCell cell, BuildingQueueEntry model, OrderList queue) {
        // A stalled entry switches to the sped-up state, and its action stays usable only while
        // the entry is consistent with its queue; a running entry is enabled at this step.
        if (model.isStalled()) {
            cell.setActionState(DrawableStates.STATE_SPEEDEDUP.getStateId());
            cell.setRightActionEnabled(model.isConsistentWith(queue));
        } else {
            cell.setActionState(DrawableStates.STATE_NORMAL.getStateId());
            cell.setRightActionEnabled(true);
        }
        // The icon follows the state just set: the normal state shows build_speedup, the sped-up
        // state shows build_finish.
        cell.setRightActionIcon((cell.getActionState() == DrawableStates.STATE_NORMAL.getStateId()) ? R.drawable.build_speedup : R.drawable.build_finish);
        // This check comes last so it overrides both branches: an order with no remaining time
        // never keeps an enabled action.
        if (model.getRemainingMillis() <= 0) {
            cell.setRightActionEnabled(false);
        }
    }

    /**
     * Payload of subtype 4; bindView reads only resource and text, and building is carried along
     * unused here.
     */
    public static class ResourceInfo {
        public final Building building;
        public final String text;
        public final Trade resource;

        public ResourceInfo(Trade resource, Building building, String text) {
            this.resource = resource;
            this.building = building;
            this.text = text;
        }
    }

    /**
     * Payload of subtype 7: unitName keys both the Corps lookup and the entry in battleValues.
     */
    public static class UnitBattleItem {
        final public String unitName;
        final public BattleValues battleValues;

        public UnitBattleItem(String unitName, BattleValues battleValues) {
            this.unitName = unitName;
            this.battleValues = battleValues;
        }

    }

    /**
     * Payload of subtype 8; bindView resolves the shown building from entry through the game's
     * building list, not from the building field.
     */
    public static class QueuedBuildingItem {
        public final OrderList queue;
        public final BuildingQueueEntry entry;
        public final Building building;

        public QueuedBuildingItem(OrderList queue, BuildingQueueEntry entry, Building building) {
            this.queue = queue;
            this.entry = entry;
            this.building = building;
        }
    }

    /**
     * Payload of subtype 9 and of building list rows, built by
     * BuildingListDataSource.createBuildingItem. resourceList holds Pair<Integer, String> entries
     * of icon resource and display text; level and buildingId are 0 and resourceList is null when
     * no target level with costs was found.
     */
    public static class BuildingItem {
        public final int level;
        public final List resourceList;
        public final boolean disabled;
        public final boolean canBuild;
        public final int buildingId;
        public final Building building;

        public BuildingItem(int level, List resourceList, boolean disabled, boolean canBuild, int buildingId, Building building) {
            this.level = level;
            this.resourceList = resourceList;
            this.disabled = disabled;
            this.canBuild = canBuild;
            this.buildingId = buildingId;
            this.building = building;
        }
    }
}

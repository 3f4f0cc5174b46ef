/*
 * Lays out the rows for upgrading one habitat: a header built around HabitatUpgradeCellHelper, the
 * required knowledge for a BASE habitat or a description text otherwise, then either a timed row
 * for a running upgrade order or an upgrade button row, and finally a note on connected castles or
 * on why a fortress center cannot be built. setHabitat and setUpgradeInfo must be called before
 * buildCells, which reads both; with no upgrade info the list stays empty.
 * HabitatUpgradeEventListener acts on the same row types.
 */
package app.fortress;

import android.text.Spanned;
import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.HabitatUpgradeCellHelper;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.TimedHabitatOrder;

import app.modifier.Colonization;
import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;
import sectionlist.SectionItem;
import sectionlist.ValueHolder;

import java.util.ArrayList;

public class HabitatUpgradeSection extends BaseSection {
    private Habitat habitat;
    private Colonization upgradeInfo;

    /**
     * Collects the names of the player's habitats whose map contains this habitat, joined by ", ",
     * and cuts the last two characters; e.g. "A, B, " becomes "A, B". Returns null when none
     * match, which the caller uses to choose the fallback message.
     */
    private CharSequence connectedCastleNames(BkContext context) {
        StringBuilder builder = null;
        Iterable<Habitat> habitats = (Iterable<Habitat>) context.session.player.getHabitats();
        for (Habitat romanCastle : habitats) {
            HabitatMap map = romanCastle.getHabitatMap();
            if (map.containsHabitat(this.habitat)) {
                if (builder == null) {
                    builder = new StringBuilder();
                }

                builder.append(romanCastle.getName(context));
                builder.append(", ");
            }
        }

        if (builder != null) {
            builder.setLength(builder.length() - 2);
            return builder.substring(0);
        }

        return null;
    }

    private boolean isFortressCenter() {
        return PublicHabitat.Type.FORTRESS_CENTER.equals(habitat.getType());
    }

    /**
     * Maps row types to cell factories: 4 to caption, 6 to description, 1, 2, 3 and 5 to spacer,
     * and anything else to null.
     */
    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
        case 1:
        case 2:
        case 3:
        case 5:
            return SectionCellFactory.spacerFactory;
        case 4:
            return SectionCellFactory.captionFactory;
        case 6:
            return SectionCellFactory.descriptionFactory;
        default:
            return null;
        }
    }

    public void buildCells(BkContext context) {
        items = new ArrayList<>();

        if (upgradeInfo != null) {
            HabitatUpgradeCellHelper helper = new HabitatUpgradeCellHelper(context, habitat, upgradeInfo);

            // Type 1 header row; the same helper later decides knowledge state and availability.
            SectionItem item = newObjectItem(1, helper).selectable(false).build();
            items.add(item);

            boolean baseCastle = PublicHabitat.Type.BASE.equals(habitat.getType());
            GameModel model = context.session.gameModel;
            if (baseCastle) {
                int[] requiredKnowledge = upgradeInfo.requiredKnowledge;
                if (requiredKnowledge != null && requiredKnowledge.length > 0) {
                    for (int knowledgeId : requiredKnowledge) {
                        Knowledge knowledge = (Knowledge) model.knowledgeList.getById(knowledgeId);

                        // Each knowledge row pairs the knowledge with the helper's enabled flag,
                        // which the event listener ignores.
                        item = newObjectItem(2, Pair.create(knowledge, helper.isEnabled())).build();
                        this.items.add(item);
                    }
                }

                // The type 3 row holds whether all required knowledge is met; it is added even
                // when the list is null or empty.
                item = newObjectItem(3, helper.isKnowledgeMet(requiredKnowledge)).selectable(false).build();
                this.items.add(item);
            }
            else {
                item = newObjectItem(6, context.getString(R.string.bk_server_upgrade_3)).selectable(false).build();
                this.items.add(item);
            }

            HabitatMap mapInfo = this.habitat.getHabitatMap();
            // True when this habitat is active or its map has a flagged habitat; for a fortress
            // center this blocks construction and speedups.
            boolean hasRelocationHabitatInRange = this.habitat.isActive() || mapInfo.hasFlaggedHabitat();

            TimedHabitatOrder upgradeOrder = habitat.getUpgradeOrder(model.habitatUpgradeList);
            if (upgradeOrder != null) {
                // The Boolean in the pair is false exactly when a fortress center has a relocation
                // habitat in range, and true otherwise.
                if (isFortressCenter() && hasRelocationHabitatInRange) {
                    item = newObjectItem(5, Pair.create(upgradeOrder, false)).selectable(false)
                            .withTimestamp(upgradeOrder.getCompleteDate().getTime()).build();
                }
                else {
                    item = newObjectItem(5, Pair.create(upgradeOrder, true))
                            .selectable(false).withTimestamp(upgradeOrder.getCompleteDate().getTime()).build();
                }
            }
            else {
                // Availability is computed on each getValue call instead of once, so the button
                // follows the helper's current state; setValue is a no-op.
                ValueHolder<Boolean> enabledHolder = new ValueHolder<Boolean>() {
                    @Override public Boolean getValue() {
                        return helper.isAvailable() && !(isFortressCenter() && hasRelocationHabitatInRange);
                    }

                    // the value is derived, so setting it has no effect
                    @Override public void setValue(Boolean value) {
                    }
                };
                item = newObjectItem(4, new HabitatUpgradeCellSection.UpgradeData(upgradeInfo, habitat, enabledHolder))
                        .selectable(false).build();
            }
            items.add(item);

            // Connected castles take precedence: the fortress-center error text is shown only when
            // no castle is connected, with wording chosen by whether an order is running.
            CharSequence connectedNames = connectedCastleNames(context);
            if (connectedNames != null) {
                Spanned names = context.getTextFormatter().format(connectedNames);
                item = SectionItem.SectionItems.text(
                        context.getString(R.string.this_castle_is_already_connected_to_the_following_castles_xs, names));
                items.add(item);
            }
            else if (isFortressCenter() && hasRelocationHabitatInRange) {
                if (upgradeOrder != null) {
                    item = SectionItem.SectionItems.text(
                            context.getString(R.string.error_message_unable_speed_up_or_finish_fortress_construction));
                }
                else {
                    item = SectionItem.SectionItems.text(
                            context.getString(R.string.error_message_unable_construct_fortress_construction));
                }
                items.add(item);
            }
        }
    }

    public void setHabitat(Habitat habitat) {
        this.habitat = habitat;
    }

    public void setUpgradeInfo(Colonization upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }
}

/*
 * Fills the cells of an upgrade section from each row's type and payload; the type decides which
 * cell class the view is cast to and how the payload is read. Rows 1 to 3 show the upgrade and the
 * knowledge it needs. Row 4 lists the build costs with a build button whose enabled state comes
 * from UpgradeData. Row 5 shows a running upgrade with a speed-up or finish button, and row 6 a
 * description.
 */
package app.fortress;

import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.HabitatUpgradeCellHelper;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatEntity;
import com.dorrefen.bk.model.habitat.PublicHabitatOrder;
import com.dorrefen.bk.util.DrawableStates;

import app.listeners.SectionCommandHandler;
import app.modifier.Colonization;
import app.modifier.Trade;
import app.section.cell.CaptionCell;
import app.section.cell.DescriptionCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.SectionBinder;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import sectionlist.ValueHolder;

/**
 * Binds the rows of a HabitatUpgradeSection (the upgrade of a castle to a fortress or city): 1
 * the upgrade with its help button, 2 a required knowledge, 3 whether all knowledge is there, 4
 * the costs with the build button, 5 the running upgrade with speed-up/finish, 6 a description.
 */
public class HabitatUpgradeCellSection extends SectionBinder {

    /** Payload of the build row: the upgrade, the castle and whether building is possible now. */
    public static class UpgradeData {
        public final Colonization upgrade;
        public final Habitat habitat;
        /**
         * Read on each isEnabled call instead of copied, so a change to the holder shows at the
         * next bind.
         */
        private final ValueHolder<Boolean> enabled;

        public UpgradeData(Colonization upgrade, Habitat habitat, ValueHolder<Boolean> enabled) {
            this.upgrade = upgrade;
            this.habitat = habitat;
            this.enabled = enabled;
        }

        public Habitat getHabitat() {
            return habitat;
        }

        public boolean isEnabled() {
            // A holder without a value counts as disabled.
            Boolean value = enabled.getValue();
            return value != null && value;
        }
    }

    public HabitatUpgradeCellSection(Itemized data, BkActivity activity, EventListener listener,
                                     SectionCommandHandler commandHandler) {
        super(data, activity, listener, commandHandler);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        switch (item.getType()) {
            case 1: {
                PrimaryCell cell = (PrimaryCell) view;
                // Icon, title and description all come from the helper; only the info icon on the
                // right is fixed.
                HabitatUpgradeCellHelper helper = (HabitatUpgradeCellHelper) item.getPayload();
                cell.setLeftIcon(helper.getIconResId(context));
                cell.setPrimaryText(helper.getTitle());
                cell.setSecondaryText(helper.getDescription());
                cell.setRightIcon(R.drawable.info_icon);
                break;
            }
            case 2: {
                PrimaryCell cell = (PrimaryCell) view;
                // first is the knowledge and second sets the cell's enabled state; a null
                // knowledge leaves icon and name as the cell already had them.
                Pair<Knowledge, Boolean> data = (Pair<Knowledge, Boolean>) item.getPayload();
                HabitatEntity knowledge = data.first;
                if (knowledge != null) {
                    cell.setLeftIcon(knowledge.getIconId(context));
                    cell.setPrimaryText(knowledge.getName(context));
                }
                cell.setSecondaryText(R.string.required_knowledge);
                cell.setEnabled(data.second);
                break;
            }
            case 3: {
                PrimaryCell cell = (PrimaryCell) view;
                // The payload must be a non-null Boolean: true shows the confirmation icon, false
                // the missing-knowledge text with icon 0.
                boolean met = (Boolean) item.getPayload();
                if (met) {
                    cell.setPrimaryText(R.string.required_knowledge);
                    cell.setRightIcon(R.drawable.confirmation_icon);
                } else {
                    cell.setPrimaryText(R.string.knowledge_is_missing);
                    cell.setRightIcon(0);
                }
                break;
            }
            case 4: {
                CaptionCell cell = (CaptionCell) view;
                UpgradeData data = (UpgradeData) item.getPayload();
                cell.setPrimaryText(data.upgrade.getName(context));
                // Keys are resource ids looked up in the game's resource list and values are
                // amounts; entries are added in ascending key order.
                SparseIntArray costs = data.upgrade.buildResourceDictionary;
                if (costs != null) {
                    for (int i = 0; i < costs.size(); i++) {
                        Trade resource = (Trade) context.session.gameModel.gameResourceList.getById(costs.keyAt(i));
                        // An unknown resource id still shows its amount, with icon 0.
                        int icon = resource != null ? resource.getIconResId(context) : 0;
                        cell.addUpCaption(icon, String.valueOf(costs.valueAt(i)));
                    }
                }
                cell.setRightImageButton(R.drawable.build, 0);
                // Only the enabled state depends on the data; the build button is set either way.
                cell.setRightActionEnabled(data.isEnabled());
                break;
            }
            case 5: {
                PrimaryCell cell = (PrimaryCell) view;
                Pair<PublicHabitatOrder, Boolean> data = (Pair<PublicHabitatOrder, Boolean>) item.getPayload();
                PublicHabitatOrder order = data.first;
                // The upgrade type is looked up by the order's type id; if it is missing, icon and
                // name stay unset.
                Colonization info = (Colonization) context.session.gameModel.habitatUpgradeList.getById(order.getTypeId());
                if (info != null) {
                    cell.setLeftIcon(info.getIconId(context));
                    cell.setPrimaryText(info.getName(context));
                }
                // Stale flag 0 marks a passed completion time, so finished replaces the countdown.
                if (!item.isStale(0)) {
                    cell.setSecondaryText(order.getCompleteDate().formatRemainingTime(context));
                } else {
                    cell.setSecondaryText(R.string.finished);
                }
                // second decides whether the row has an action at all; false clears the right
                // button.
                if (data.second) {
                    // A factor in (0, 0.5] counts as sped up: 0.5 gives the finish button and
                    // sped-up state, while 0.6 or 0.0 keep the speed-up button.
                    double factor = order.getDurationFactor();
                    boolean speededUp = factor != 0.0 && factor <= 0.5;
                    cell.setActionState(speededUp ? DrawableStates.STATE_SPEEDEDUP.getValue() : DrawableStates.STATE_NORMAL.getValue());
                    cell.setRightImageButton(speededUp ? R.drawable.build_finish : R.drawable.build_speedup, 0);
                    cell.setRightActionEnabled(true);
                } else {
                    cell.setRightImageButton(0, 0);
                }
                break;
            }
            case 6: {
                DescriptionCell cell = (DescriptionCell) view;
                cell.setDescriptionText((CharSequence) item.getPayload());
                break;
            }
            default:
                // Unknown types are logged with a stack trace, and the view stays unbound.
                String message = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("HabitatUpgradeCellSection", message, new IllegalStateException(message));
        }
    }
}

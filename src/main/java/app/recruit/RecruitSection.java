/*
 * Fills the recruitment screen's rows for one unit from the shared RecruitSectionBuilder. Row type
 * 0 shows the unit's poster, type 1 lists the total resource cost and recruitment time for the
 * chosen amount, and type 2 sets up the amount slider. Rows are told apart first by the item's
 * view class and then by its type number, matching the items RecruitSectionBuilder creates; any
 * other pairing is only logged. A boolean resource decides whether each row's background is made
 * transparent.
 */
package app.recruit;

import android.util.SparseIntArray;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import app.modifier.Trade;
import app.ui.section.SectionCellView;
import app.util.AppLogger;
import app.util.TimeUtils;
import binding.BaseSection;
import sectionlist.SectionItem;

public class RecruitSection extends BaseSection {
    private final RecruitSectionBuilder builder;

    public RecruitSection(RecruitSectionBuilder sectionBuilder, BkActivity activity, EventListener eventListener) {
        super(sectionBuilder, activity, eventListener);
        builder = sectionBuilder;
    }

    private void applyBackground(View view) {
        // Only sets transparency when the resource is true; otherwise the view's background is
        // left as it was.
        if (activity.getResources().getBoolean(com.dorrefen.bk.R.bool.should_recruit_background_be_transparent)) {
            view.setBackgroundResource(android.R.color.transparent);
        }
    }

    @Override
    public void bindView(View view, SectionItem item) {
        if (item.hasItemClass(SectionCellView.class)) {
            final GameUnit unit = (GameUnit)item.getPayload();
            // Read once per bind, so captions show the amount as of this bind; the event listener
            // triggers a rebind after the slider moves.
            final int currentAmount = builder.getAmount();

            final SectionCellView cell = (SectionCellView)view;
            switch (item.getType()) {
                case 0: {
                    cell.setPoster(unit.getPoster(context.deviceProfile, context));
                    applyBackground(cell);
                } break;
                case 1: {
                    final ModelObjectList<Trade> gameResources = context.session.gameModel.gameResourceList;

                    SparseIntArray resources = unit.buildResourceDictionary;
                    // One cost factor taken from the session applies to every resource of this
                    // unit.
                    GameUnit.CostFactor costFactor = (GameUnit.CostFactor) GameUnit.CostFactor.newInstance().forSession(context.session);
                    for (int i = 0; i < resources.size(); i++) {
                        int resource = resources.keyAt(i);
                        // This is the per-unit cost after the factor, multiplied by the amount
                        // below; for example, 30 per unit for 4 units shows "120".
                        int amount = GameUnit.resourceCost(costFactor, resources.valueAt(i));
                        Trade trade = gameResources.findByKey(resource);
                        // Resources whose key is missing from the game's resource list get no
                        // caption.
                        if (trade != null) {
                            cell.addCaption(trade.getIconResId(context), String.valueOf(amount * currentAmount));
                        }
                    }
                    // The volume caption needs both a volume resource key above 0 and an amount
                    // above 0.
                    if (unit.volumeResource > 0 && currentAmount > 0) {
                        Trade trade = gameResources.findByKey(unit.volumeResource);
                        if (trade != null) {
                            cell.addCaption(trade.getIconResId(context), String.valueOf(unit.volumeAmount * currentAmount));
                        }
                    }
                    // The per-unit duration is multiplied by 1000 and by the amount before
                    // formatting; for example, 60 for 3 units passes 180000.
                    String timeText = TimeUtils.formatDuration(context.session.getCurrentHabitat()
                            .getRecruitmentTimes(context.session.gameModel).getDuration(context, unit) * 1000 * currentAmount);
                    cell.addCaption(R.drawable.duration, timeText);

                    cell.setPrimaryText(context.getString(R.string.cost));
                    applyBackground(cell);
                } break;
                default: {
                    String message = "Unexpected SubType" + item.getType();
                    AppLogger.logWarning("RecruitSection", message, new IllegalStateException(message));
                } break;
            }
        }
        else if (item.hasItemClass(BkSlider.class)) {
            final BkSlider view1 = (BkSlider)view;
            switch (item.getType()) {
                case 2: {
                    final GameUnit unit = (GameUnit) item.getPayload();
                    int maxCount = context.session.getCurrentHabitat().getMaxRecruitableCount(unit, context.session);
                    view1.setIcon(unit.getIconId(context));
                    view1.setProgressStep(1);
                    // The range runs from 1 to the habitat's recruitable maximum, and the progress
                    // comes from the builder, so the slider keeps its position across rebinds.
                    view1.setMax(maxCount);
                    view1.setMin(1);
                    view1.setMaxAvailable(maxCount);
                    view1.resetButtonTexts();
                    view1.setCenterButtonBottom(R.drawable.recruit);
                    view1.setBottomButtons(true);
                    view1.setLabels(String.valueOf(1), String.valueOf(maxCount));
                    view1.setProgress(builder.getAmount());
                    view1.updateLabels();
                    applyBackground(view1);

                    // With nothing recruitable the slider is disabled, though it has still been
                    // set up above.
                    if(maxCount == 0){
                        view1.setEnabled(false);
                    }
                } break;
                default: {
                    String message = "Unexpected SubType" + item.getType();
                    AppLogger.logWarning("RecruitSection", message, new IllegalStateException(message));
                } break;
            }
        }
    }
}

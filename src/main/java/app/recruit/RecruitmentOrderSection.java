/*
 * Draws the rows of the unit order list. Type 0 is the finish-all row with its button, and type 1
 * shows one UnitOrder with its unit's name, icon, remaining time and a right-hand action button.
 * The icon, enabled flag and action state set here are what RecruitmentOrderEventListener reads to
 * choose between speeding up and finishing an order. Payloads that are null or not UnitOrders are
 * logged and leave the cell untouched.
 */
package app.recruit;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.habitat.BuildingType;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.util.DrawableStates;

import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import app.util.TimeUtils;
import binding.BaseSection;
import app.listeners.SectionCommandHandler;
import sectionlist.Itemized;
import sectionlist.SectionItem;

public class RecruitmentOrderSection extends BaseSection {

    public RecruitmentOrderSection(Itemized builder, BkActivity activity, EventListener eventListener, SectionCommandHandler commandHandler) {
        super(builder, activity, eventListener, commandHandler);
    }

    private void updateOrderButtons(PrimaryCell cell, UnitOrder unitOrder) {
        // Sets the recruit image first; each branch below then sets the action icon and whether
        // the action is enabled.
        cell.setRightImageButton(R.drawable.recruit, 0);
        // An order that can be hastened offers finish-now. A finished order offers speed-up.
        // Otherwise the plain recruit icon shows with no action.
        if (unitOrder.canBeHastened()) {
            cell.setActionState(DrawableStates.STATE_SPEEDEDUP.getState());
            cell.setRightActionIcon(R.drawable.recruit_finish);
            cell.setRightActionEnabled(true);
        } else if (unitOrder.isHalfway()) {
            cell.setActionState(DrawableStates.STATE_NORMAL.getState());
            cell.setRightActionIcon(R.drawable.recruit_speedup);
            cell.setRightActionEnabled(true);
        }
        else {
            cell.setRightActionIcon(R.drawable.recruit);
            cell.setRightActionEnabled(false);
        }
        // Whatever branch ran above, an order with no time left (0 ms or less until completion)
        // gets its action disabled.
        long time = TimeUtils.timeUntil(unitOrder.getCompleteDate());
        if (time <= 0) {
            cell.setRightActionEnabled(false);
        }
    }

    @Override
    public void bindView(View view, SectionItem item) {
        PrimaryCell cell;
        switch (item.getType()) {
            case 0: {
                cell = (PrimaryCell) view;

                CharSequence title = context.getText(R.string.complete_all_recruitments);
                cell.setPrimaryText(title);

                cell.setLeftIcon(R.drawable.recruit);
                // The finish-all button has no action state; RecruitmentOrderEventListener treats
                // any button event on type 0 as finish-all.
                cell.setRightImageButton(R.drawable.recruit_finish,0);
                break;
            }
            case 1: {
                cell = (PrimaryCell) view;

                Object object = item.getPayload();
                if(object == null) {
                    AppLogger.logWarning(RecruitmentOrderSection.class.getName(), "object is null", new NullPointerException("object is null"));
                    return;
                }

                if (object instanceof UnitOrder) {
                    UnitOrder unitOrder = (UnitOrder) object;
                    BuildingType unit = unitOrder.getUnit(context.session.gameModel.unitList);
                    // An order whose unit is missing from the unit list gets no texts or buttons
                    // set.
                    if (unit != null) {
                        cell.setPrimaryText(unit.getName(context));
                        cell.setLeftIcon(unit.getIconId(context));
                        // A stale item shows the finished label instead of a time.
                        if (!item.isStale(0)) {
                            int count = unitOrder.getRemainingCount();
                            String time = unitOrder.formatEndTime(context);
                            // With more than one unit left, the text combines time, remaining
                            // count and completion date; a single unit shows only the time.
                            if (count > 1) {
                                String date = unitOrder.getCompleteDate().toShortString();

                                String msg = context.getString(R.string.xs_xd_in_xs, time, count, date);
                                cell.setSecondaryText(msg);
                            } else {
                                cell.setSecondaryText(time);
                            }
                        } else {
                            cell.setSecondaryText(context.getString(R.string.finished));
                        }
                        // updateOrderButtons reads the completion date, so it only runs when there
                        // is one.
                        if (unitOrder.getCompleteDate() != null) {
                            updateOrderButtons(cell, unitOrder);
                        }
                    }
                } else {
                    String message = "trying to cast " + AppLogger.getClassName(object) + " to UnitOrder";
                    AppLogger.logWarning("RecruitmentOrderSection", message, new ClassCastException(message));
                }
                break;
            }
            default: {
                String message = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("RecruitmentOrderSection", message, new IllegalStateException(message));
                break;
            }
        }
    }
}

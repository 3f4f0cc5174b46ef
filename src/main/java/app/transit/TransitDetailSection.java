/*
 * Fills the cell views of the transit detail list from the items TransitDetailBuilder creates,
 * switching on the same row types. Each case casts the view and payload to the shape the builder
 * stored for that type. Unit and resource rows show icon, name and count, and the slowest-unit row
 * shows only icon and name with an arrow. The two help rows become alliance buttons whose enabled
 * state comes from the already-sought flag in their payload.
 */
package app.transit;

import static app.transit.TransitDetailBuilder.TRANSIT_HELP_REQUEST;
import static app.transit.TransitDetailBuilder.TRANSIT_HELP_REQUEST_SHARE_ATTACK;
import static app.transit.TransitDetailBuilder.TRANSIT_RESOURCE;
import static app.transit.TransitDetailBuilder.TRANSIT_SLOWEST_UNIT;
import static app.transit.TransitDetailBuilder.TRANSIT_UNIT;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameUnit;

import app.modifier.Trade;
import app.section.cell.ButtonCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;

import binding.BindingSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

public class TransitDetailSection extends BindingSection {

    public TransitDetailSection(Itemized pItemized, BkActivity pActivity,
                                EventListener pListener) {
        super(pItemized, pActivity, pListener);
    }

    @Override
    public void bindView(View pView, SectionItem pItem) {
        switch (pItem.getType()) {
            case TRANSIT_UNIT: {
                @SuppressWarnings("unchecked")
                Pair<GameUnit, Integer> lPayload = (Pair<GameUnit, Integer>) pItem
                        .getPayload();
                GameUnit lGameUnit = lPayload.first;
                int lCount = lPayload.second;
                PrimaryCell lCell = (PrimaryCell) pView;
                lCell.setLeftIcon(lGameUnit.getIconId(context));
                lCell.setPrimaryText(lGameUnit.getName(context));
                // The count is shown beside the arrow icon, the same arrow the slowest-unit row
                // uses for rows that open unit details when tapped.
                lCell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(lCount));
                break;
            }
            case TRANSIT_SLOWEST_UNIT: {
                GameUnit lGameUnit = (GameUnit) pItem.getPayload();
                PrimaryCell lCell = (PrimaryCell) pView;
                lCell.setLeftIcon(lGameUnit.getIconId(context));
                lCell.setPrimaryText(lGameUnit.getName(context));
                lCell.setRightIcon(R.drawable.clickable_arrow);
                break;
            }
            case TRANSIT_RESOURCE: {
                @SuppressWarnings("unchecked")
                Pair<Trade, Integer> lPayload = (Pair<Trade, Integer>) pItem.getPayload();
                Trade lGameResource = lPayload.first;
                int lCount = lPayload.second;
                PrimaryCell lCell = (PrimaryCell) pView;
                // Resource rows get plain right text with no arrow, matching the non-selectable
                // items the builder creates for them.
                lCell.setLeftIcon(lGameResource.getIconResId(context));
                lCell.setPrimaryText(lGameResource.getDescription(context));
                lCell.setRightText(String.valueOf(lCount));
                break;
            }
            case TRANSIT_HELP_REQUEST: {
                // Only the Boolean half of the pair is read here; the transit half is what the
                // event listener uses.
                Pair<?, Boolean> lPayload = (Pair<?, Boolean>) pItem.getPayload();
                boolean lAlreadySought = lPayload.second;

                ButtonCell lButtonCell = (ButtonCell) pView;
                lButtonCell.setLeftIcon(R.drawable.button_alliance);
                lButtonCell.setPrimaryText(context.getString(R.string.call_help));
                // The subtitle appears only with alliance sharing enabled, the same setting that
                // switches this button's request in TransitDetailEventListener.
                if (context.session.settings.allianceShareEnabled) {
                    lButtonCell.setSecondaryText(context.getString(R.string.share_with_alliance));
                }
                lButtonCell.setRightIcon(R.drawable.info_icon);
                lButtonCell.setEnabled(!lAlreadySought);
                // The info icon stays enabled even when the button is disabled, so the FAQ stays
                // reachable after help has already been sought.
                lButtonCell.setRightIconEnabled(true);
                break;
            }
            case TRANSIT_HELP_REQUEST_SHARE_ATTACK: {
                Pair<?, Boolean> lPayload = (Pair<?, Boolean>) pItem.getPayload();
                boolean lAlreadySought = lPayload.second;

                ButtonCell lButtonCell = (ButtonCell) pView;
                lButtonCell.setLeftIcon(R.drawable.button_alliance);
                lButtonCell.setPrimaryText(context.getString(R.string.plan_attack));
                lButtonCell.setRightIcon(R.drawable.info_icon);
                lButtonCell.setEnabled(!lAlreadySought);
                lButtonCell.setRightIconEnabled(true);
                break;
            }
            default:
                // Unknown types leave the view unbound and only log a warning.
                String lMessage = "Unexpected SubType" + pItem.getType();
                AppLogger.logWarning("TransitDetailSection", lMessage, new IllegalStateException(lMessage));
        }
    }
}

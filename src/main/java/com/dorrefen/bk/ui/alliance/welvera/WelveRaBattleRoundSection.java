/*
 * Binds the views of battle-round rows. A type-0 item, with a Pair of WelveRa and zero-based
 * index, always gets a round title. When the bridge has a round list, it also gets the entry's
 * description, its status icon and, in one case, a right action icon. A type-1 item shows a
 * centered down-arrow button, and other types are only logged.
 */
package com.dorrefen.bk.ui.alliance.welvera;

import android.util.Pair;
import android.view.View;

import app.section.cell.ButtonCell;
import app.section.cell.PrimaryCell;
import app.welvera.WelveRa;
import app.util.AppLogger;

import binding.BaseSection;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import java.util.List;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class WelveRaBattleRoundSection extends BaseSection {
    public WelveRaBattleRoundSection(final Itemized aDataSource,
                                           final BkActivity context, final EventListener aListener) {
        super(aDataSource, context, aListener);
    }

    @Override
    public void bindView(final View aView, final SectionItem aSectionItem) {
        switch (aSectionItem.getType()) {
            case 0: {
                final PrimaryCell cell = (PrimaryCell) aView;

                Pair payload = (Pair) aSectionItem.getPayload();
                WelveRa bridge = (WelveRa) payload.first;
                int index = (Integer) payload.second;

                final List battleRounds = bridge.getBattleRounds();
                // The title is one-based: index 0 is shown as round 1. It is set even when the
                // round list is null, in which case the other texts and icons are left as they
                // were.
                cell.setPrimaryText(this.context.getString(R.string.battle_round_x1_d, (index + 1)));
                if (battleRounds != null) {
                    // The index from the payload must be within the list, or get throws.
                    final WelveRaEntry entry = (WelveRaEntry) battleRounds.get(index);

                    cell.setSecondaryText(entry.getDescribable().describe(this.context));
                    cell.setLeftIcon(entry.getStatus().getIcon());
                    // The icon appears only for a non-SAFE round whose habitat the user cannot
                    // access. A tap on this right button is what the battle-round listener answers
                    // with the send-support screen.
                    if (!bridge.canAccessHabitat(this.context) && entry.getStatus() != WelveRaEntry.Status.SAFE) {
                        cell.setRightActionIcon(R.drawable.modifier_icon_5);
                    }
                }
                break;
            }
            case 1: {
                final ButtonCell cell = (ButtonCell) aView;

                cell.setCenteredIcon(android.R.drawable.arrow_down_float);
                break;
            }
            default:
                final String message = "Unexpected SubType" + aSectionItem.getType();
                AppLogger.logWarning("WelveRaBattleRoundSection", message, new IllegalStateException(message));
                break;
        }
    }
}

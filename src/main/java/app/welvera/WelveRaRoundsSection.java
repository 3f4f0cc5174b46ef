/*
 * Lists a bridge's battle rounds, showing only as many as the count held in roundsValue and adding
 * a button row when rounds are hidden. The bridge must be set before buildRows runs.
 */
package app.welvera;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;
import java.util.List;

import sectionlist.BaseSection;
import sectionlist.SectionItem;
import sectionlist.ValueHolder;

public class WelveRaRoundsSection extends BaseSection {

    private final ValueHolder roundsValue;
    private WelveRa bridge;

    public WelveRaRoundsSection(ValueHolder roundsValue) {
        this.roundsValue = roundsValue;
    }

    @Override
    public SectionCellFactory getViewType(int subType) {
        switch (subType) {
            case 0:
                return SectionCellFactory.spacerFactory;
            case 1:
                return SectionCellFactory.buttonFactory;
            default:
                return null;
        }
    }

    public void buildRows(BkContext context) {
        items = new ArrayList<>();
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.support_bridge)));
        List battleRounds = bridge.getBattleRounds();
        // No rounds yet means only the header row is shown.
        if (battleRounds != null) {
            // The holder's value must be an Integer no larger than the number of rounds, or
            // subList throws IndexOutOfBoundsException.
            List sublist = battleRounds.subList(0, (Integer) roundsValue.getValue());
            for (int i = 0; i < sublist.size(); i++) {
                // Each row carries the bridge plus the round's index, so its cell can look up the
                // round.
                Pair p = new Pair<>(bridge, i);
                SectionItem item = newObjectItem(0, p).build();
                items.add(item);
            }
            // With 10 rounds and a value of 4, rows 0 to 3 are shown, then a spacer and a button
            // row carrying 4.
            if (sublist.size() < battleRounds.size()) {
                items.add(SectionItem.SectionItems.spacer());
                SectionItem item = newObjectItem(1, roundsValue.getValue()).build();
                items.add(item);
            }
        }
    }

    public void setBridge(WelveRa bridge) {
        this.bridge = bridge;
    }
}

/*
 * Builds a TroopCounterView from the troop counter layout, inflated without being attached to the
 * parent. getCellClass reports TroopCounterView, the type that createCell returns.
 */
package app.section.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import app.ui.section.TroopCounterView;

public class TroopCounterCellFactory extends SectionCellFactory {

    @Override
    public Class getCellClass() {
        return TroopCounterView.class;
    }

    @Override
    public TroopCounterView createCell(BkActivity activity, ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.section_cell_troop_counter_view, parent, false);
        return new TroopCounterView(activity, view);
    }
}

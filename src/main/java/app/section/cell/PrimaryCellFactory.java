/*
 * Builds a PrimaryCell from the primary cell layout and names that class in getCellClass. The
 * layout is inflated without being attached to the parent.
 */
package app.section.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

public class PrimaryCellFactory extends SectionCellFactory {

    @Override
    public Class getCellClass() {
        return PrimaryCell.class;
    }

    @Override
    public PrimaryCell createCell(BkActivity activity, ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.section_cell_primary, parent, false);
        return new PrimaryCell(activity, view);
    }
}

/*
 * Builds a NavigateCell from the navigate cell layout and names that class in getCellClass. The
 * layout is inflated without being attached to the parent.
 */
package app.section.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

public class NavigateCellFactory extends SectionCellFactory {

    @Override
    public Class getCellClass() {
        return NavigateCell.class;
    }

    @Override
    public NavigateCell createCell(BkActivity activity, ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.section_cell_navigate, parent, false);
        return new NavigateCell(activity, view);
    }
}

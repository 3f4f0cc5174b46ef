/*
 * Builds a LinkifiedTextCell from the linkified cell layout and reports that class from
 * getCellClass. The layout is inflated against the parent without attaching, so the parent's
 * layout params apply.
 */
package app.section.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

public class LinkifiedTextCellFactory extends SectionCellFactory {

    @Override
    public Class getCellClass() {
        return LinkifiedTextCell.class;
    }

    @Override
    public LinkifiedTextCell createCell(BkActivity activity, ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.section_cell_linkified_view, parent, false);
        return new LinkifiedTextCell(activity, view);
    }
}

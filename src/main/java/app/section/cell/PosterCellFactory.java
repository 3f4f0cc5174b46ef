/*
 * Builds a PosterCell from the poster cell layout and names that class in getCellClass. The layout
 * is inflated without being attached to the parent.
 */
package app.section.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

public class PosterCellFactory extends SectionCellFactory {

    @Override
    public Class getCellClass() {
        return PosterCell.class;
    }

    @Override
    public PosterCell createCell(BkActivity activity, ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.section_cell_poster, parent, false);
        return new PosterCell(activity, view);
    }
}

/*
 * Creates CaptionCell instances: the caption cell layout is inflated against the parent without
 * attaching it and wrapped in a new CaptionCell.
 */
package app.section.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

public class CaptionCellFactory extends SectionCellFactory {

	@Override
	public Class getCellClass() {
		return CaptionCell.class;
	}

	@Override
	public CaptionCell createCell(BkActivity context, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.section_cell_caption, parent, false);
		return new CaptionCell(context, view);
	}

}

/*
 * Creates HabitatCell instances, inflating the habitat cell layout against the parent without
 * attaching it and wrapping the result in a new HabitatCell.
 */
package app.section.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import app.ui.section.HabitatCell;

public class HabitatCellFactory extends SectionCellFactory {

	@Override
	public Class getCellClass() {
		return HabitatCell.class;
	}

	@Override
	public HabitatCell createCell(BkActivity context, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.section_cell_habitat_view, parent, false);
		return new HabitatCell(context, view);
	}

}

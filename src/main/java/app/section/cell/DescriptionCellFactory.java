/*
 * Creates DescriptionCell instances by inflating the description layout unattached; it can call
 * DescriptionCell's protected constructor because both classes share a package.
 */
package app.section.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

public class DescriptionCellFactory extends SectionCellFactory {

	@Override
	public Class getCellClass() {
		return DescriptionCell.class;
	}

	@Override
	public DescriptionCell createCell(BkActivity context, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.section_cell_description, parent, false);
		return new DescriptionCell(context, view);
	}

}

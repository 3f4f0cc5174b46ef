/*
 * Creates ButtonCell instances by inflating the button cell layout against the given parent
 * without attaching it, then wrapping the view in a new ButtonCell.
 */
package app.section.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

public class ButtonCellFactory extends SectionCellFactory {

	@Override
	public Class getCellClass() {
		return ButtonCell.class;
	}

	@Override
	public ButtonCell createCell(BkActivity context, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.section_cell_button, parent, false);
		return new ButtonCell(context, view);
	}
}

/*
 * Creates InputCell instances; the inflated input layout is not attached to parent, because
 * InputCell, as an InteractiveCell, adds the view as its own child.
 */
package app.section.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

public class InputCellFactory extends SectionCellFactory {

	@Override
	public Class getCellClass() {
		return InputCell.class;
	}

	@Override
	public InputCell createCell(BkActivity context, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.section_cell_input, parent, false);
		return new InputCell(context, view);
	}
}

/*
 * Supplies ArtifactCell instances: getCellClass reports the cell type, and createCell inflates the
 * artifact slot layout and wraps it in a new ArtifactCell.
 */
package app.section.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import app.ui.section.ArtifactCell;

public class ArtifactSlotCellFactory extends SectionCellFactory {

	@Override
	public Class getCellClass() {
		return ArtifactCell.class;
	}

	@Override
	public ArtifactCell createCell(BkActivity context, ViewGroup parent) {
		// Passing parent with attachToRoot false gives the root view its layout params without
		// adding it to parent.
		View view = LayoutInflater.from(context).inflate(R.layout.artifact_slot_view, parent, false);
		return new ArtifactCell(context, view);
	}
}

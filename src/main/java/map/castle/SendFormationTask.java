/*
 * Network request that sends the chosen formation from the session's current habitat to the
 * container's habitat, carrying the container's unit and resource counts. onStart dismisses the
 * confirmation dialog and refreshes the parent controller.
 */
package map.castle;

import android.content.DialogInterface;
import android.util.Pair;
import android.util.SparseIntArray;

import app.formation.LastFormation;
import com.dorrefen.engine.net.NetworkException;
import network.NetworkRequest;

class SendFormationTask extends NetworkRequest {

	/*package*/ final SendFormationClickListener clickListener;
	/*package*/ final DialogInterface dialog;

	/*package*/ SendFormationTask(SendFormationClickListener clickListener, DialogInterface dialog){
		this.clickListener = clickListener;
		this.dialog = dialog;
	}

	@Override
	public void execute() throws NetworkException {
		try {
			int sourceH = this.clickListener.listener.context.session.getHabitat().getId();
			int targetH = this.clickListener.container.habitat.getId();

			// The raw pair is read as units first and resources second, the same layout bindView
			// displays.
			@SuppressWarnings("unchecked")
			Pair<SparseIntArray, SparseIntArray> unitsAndResources =
					this.clickListener.container.resources;

			this.clickListener.formation.send(
					this.clickListener.listener.context,
					LastFormation.DispatchBuilder.create(sourceH, targetH, false)
							.withUnits(unitsAndResources.first)
							.withResources(unitsAndResources.second).build());
		} finally {
			// Runs whether the send succeeds or throws NetworkException, so the click listener
			// accepts a new submit in either case.
			SendFormationClickListener.setSubmitted(this.clickListener, false);
		}
	}

	@Override
	public void onStart() {
		this.dialog.dismiss();
		this.clickListener.listener.controller.getParentController().refresh();
	}
}

/*
 * Handles the OK button of the formation confirmation by submitting a SendFormationTask for the
 * stored container and formation. The submitted flag keeps repeated clicks from queuing more tasks
 * until setSubmitted clears it, which SendFormationTask does when its execute ends.
 */
package map.castle;

import android.content.DialogInterface;

import app.formation.LastFormation;
import map.castle.MapCastleActionSection.MapLastFormationContainer;

/*package*/ class SendFormationClickListener implements DialogInterface.OnClickListener {

	private boolean submitted;
	final /*package*/ MapCastleActionListener listener;
	final /*package*/ MapLastFormationContainer container;
	final /*package*/ LastFormation formation;

	/*package*/ SendFormationClickListener(MapCastleActionListener listener,
										   MapLastFormationContainer container, LastFormation formation){
		this.listener = listener;
		this.container = container;
		this.formation = formation;
		this.submitted = false;
	}

	/*package*/ static void setSubmitted(SendFormationClickListener clickListener, boolean submitted) {
		clickListener.submitted = submitted;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which) {
		if (!this.submitted) {

			this.listener.controller.submitRequest(new SendFormationTask(this, dialog));

			this.submitted = true;
		}
	}
}

/*
 * Handles the confirm button of a claim dialog by submitting one ClaimHabitatTask that carries
 * this listener's habitat and type. The submitted flag is only ever set to true, so each instance
 * sends at most one claim however often it is clicked.
 */
package map.castle;

import android.content.DialogInterface;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType;

class ClaimClickListener implements DialogInterface.OnClickListener {

	private boolean submitted;
	final /*package*/ MapCastleActionListener listener;
	final /*package*/ PublicHabitat habitat;
	final /*package*/ PublicType type;

	/*package*/ ClaimClickListener(MapCastleActionListener listener, PublicHabitat habitat, PublicType type) {
		this.listener = listener;
		this.habitat = habitat;
		this.type = type;
		this.submitted = false;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!this.submitted) {
			this.submitted = true;
			this.listener.controller.submitRequest(new ClaimHabitatTask(this, dialog));
		}
	}
}

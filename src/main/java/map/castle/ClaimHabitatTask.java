/*
 * Network request that claims a free habitat through the session. execute stores the date returned
 * by buyFreeHabitat. onStart dismisses the dialog, then shows the siege notice if a date was
 * stored, or refreshes the parent controller if the date is null.
 */
package map.castle;

import android.content.DialogInterface;

import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.engine.net.NetworkException;
import network.NetworkRequest;

class ClaimHabitatTask extends NetworkRequest {

	private BkDeviceDate date;
	/*package*/ final ClaimClickListener clickListener;
	/*package*/ final DialogInterface dialog;

	/*package*/ ClaimHabitatTask(ClaimClickListener clickListener,
								 DialogInterface dialog){
		this.clickListener = clickListener;
		this.dialog = dialog;
	}

	@Override
	public void execute() throws NetworkException {
		this.date =
				this.clickListener.listener.context.session.buyFreeHabitat(this.clickListener.habitat.getId(), this.clickListener.type);
	}

	@Override
	public void onStart() {
		this.dialog.dismiss();
		if (this.date != null) {
			MapCastleActionListener.notifySiege(
					this.clickListener.listener,
					this.date, this.clickListener.type);
		} else {
			this.clickListener.listener.controller.getParentController()
					.refresh();
		}
	}
}

package com.dorrefen.bk.controller.modal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;

/**
 * Chooses which kinds of reports the player gets: one check box per report category, each
 * standing for the bits of its report types in the player's report setup.
 */
public class ReportsettingsController extends TitleModalController {

	private final CheckBox[] boxes = new CheckBox[Report.Category.values().length];

	@Override
	public void onCreate() {
		super.onCreate();
		setTitle(R.string.reports);
		setRightButton(R.drawable.button_submit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSave(getSettings());
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = super.onCreateView(inflater, container);
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		int settings = Session.current.player.getReportSettings();
		for (Report.Category category : Report.Category.values()) {
			CheckBox box = new CheckBox(inflater.getContext());
			box.setText(category.getName());
			box.setChecked((settings & bits(category)) != 0);
			boxes[category.ordinal()] = box;
			layout.addView(box);
		}
		((FrameLayout) v.findViewById(R.id.content)).addView(layout);
		return v;
	}

	private static int bits(Report.Category category) {
		int bits = 0;
		for (Report.Type type : Report.Type.values()) {
			if (type.category == category) {
				bits |= 1 << type.id;
			}
		}
		return bits;
	}

	/** The report setup the check boxes stand for. */
	public int getSettings() {
		int settings = 0;
		for (Report.Category category : Report.Category.values()) {
			if (boxes[category.ordinal()].isChecked()) {
				settings |= bits(category);
			}
		}
		return settings;
	}

	public void onSave(final int settings) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.changeReportSetup(settings);
			}

			@Override
			public void onPostExecute() {
				close();
			}
		});
	}
}
